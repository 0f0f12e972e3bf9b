/*
 * Builds a native-style ad banner entirely in code and fills it with ads fetched over HTTP. The
 * constructor configures the shared ImageLoader and measures the screen from the passed context,
 * which must be an Activity because computeScreenSize casts it. createView then builds a root
 * layout with a top bar (icon, title, "Ads" label), a middle content area and a bottom bar
 * (description, download label), starts a LoadAdsTask and attaches an AdClickListener. loadAds
 * appends parsed ads to adItems, and requestStatusCode queries the server for the package of the
 * current adItem, so setAdItem has to run before it.
 */
package com.sdk.ads.network;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AesCipher;
import unnamed.AdClickListener;
import unnamed.AdItem;
import unnamed.LoadAdsTask;
import unnamed.NetworkUtils;
import unnamed.StringUtils;

public class MyNativeExpressAdView extends Activity {
    /**
     * Used to create every view, read resources and compare package names; computeScreenSize casts
     * it to Activity.
     */
    private Context context;

    private ImageView iconView;
    private TextView titleView, descriptionView;
    private RelativeLayout contentLayout, rootLayout;
    /**
     * Process-wide ImageLoader singleton configured in initImageLoader; it stays null if building
     * the configuration throws before the assignment.
     */
    private ImageLoader imageLoader;

    //dimension
    private int screenHeight = 0;
    /**
     * Portrait-normalised size set by computeScreenSize: screenHeight is the longer side, and 0
     * means not measured.
     */
    private int screenWidth = 0;

    //color
    private int backgroundColor = Color.WHITE;
    private int topBarColor = Color.WHITE;
    private int bottomBarColor = Color.WHITE;
    private int titleColor = Color.BLACK;
    /**
     * Black with alpha 0xCC, about 80% opaque (204 of 255).
     */
    private int descriptionColor = 0xCC000000;
    private int downloadColor = 0xFF04AAF7;

    /**
     * Current ad. requestStatusCode reads its package name, so a null here throws inside the try
     * and the method returns 505.
     */
    private AdItem adItem;
    /**
     * Grows with each loadAds call and is never cleared in this class.
     */
    private ArrayList<AdItem> adItems = new ArrayList<AdItem>();

    /**
     * The context is assigned first because both following setup steps read it.
     */
    public MyNativeExpressAdView(Context context) {
        this.context = context;

        initImageLoader();

        computeScreenSize();
    }

    /**
     * These static accessors let code that receives the instance reach private fields and the
     * private network methods.
     */
    public static Context getContext(MyNativeExpressAdView view) {
        return view.context;
    }

    public static void setAdItem(MyNativeExpressAdView view, AdItem adItem) {
        view.adItem = adItem;
    }

    /**
     * Performs a blocking HTTP request on the calling thread and returns the server code, or 505
     * on any failure.
     */
    public static int fetchStatusCode(MyNativeExpressAdView view) {
        return view.requestStatusCode();
    }

    public static AdItem getAdItem(MyNativeExpressAdView view) {
        return view.adItem;
    }

    /**
     * Performs a blocking HTTP request on the calling thread and appends the results to adItems.
     */
    public static void fetchAds(MyNativeExpressAdView view) {
        view.loadAds();
    }

    /**
     * Returns the live list, so callers see later additions and can modify it.
     */
    public static ArrayList<AdItem> getAdItems(MyNativeExpressAdView view) {
        return view.adItems;
    }

    public static ImageLoader getImageLoader(MyNativeExpressAdView view) {
        return view.imageLoader;
    }

    public static ImageView getIconView(MyNativeExpressAdView view) {
        return view.iconView;
    }

    public static TextView getTitleView(MyNativeExpressAdView view) {
        return view.titleView;
    }

    public static TextView getDescriptionView(MyNativeExpressAdView view) {
        return view.descriptionView;
    }

    public static RelativeLayout getContentLayout(MyNativeExpressAdView view) {
        return view.contentLayout;
    }

    public static RelativeLayout getRootLayout(MyNativeExpressAdView view) {
        return view.rootLayout;
    }

    /*
        Requests the status code for the current ad's package from the server.
        On any error the status code is 505.
     */
    private int requestStatusCode() {
        // A fresh client per call; the finally block shuts its connection manager down on every
        // path, including errors.
        HttpClient httpClient = new DefaultHttpClient();
        try {
            // The endpoint is stored encrypted and passed through AesCipher.decrypt at run time.
            HttpPost httpPost = new HttpPost(AesCipher.decrypt("RUNDNTRCM0NEMThDNkNENEVFNkM1Nzk5MEU0MTgyREYzREEyMUU5M0MwNUEwQUJDNjY3NkEwNDQ0MTNGMjNBQUY1MUIyMjI4NzU4MjM4NUUwMTI2NjRGNUQxQ0E5NzU4QTE1MjE1M0NEODAwRUEwODVERUE4MUUwODNBRjQ3MkY="));
            List<NameValuePair> params = new ArrayList<NameValuePair>(3);
            // The name and pass form fields carry the stored strings exactly as written, without
            // decryption.
            params.add(new BasicNameValuePair("name", "NTk3RUYyNDdFN0FFMzc1MTBGQzdFN0M1RkZCOTY4RDA="));
            params.add(new BasicNameValuePair("pass",
                    "QkE5RDU4QzdBODNCOEZEMkUxOUU3MzNCODU0QTc2NDU1QUYzRjkxQUZCOUJEOTJGRDUxMzYzMjVCRkRFODVCRA=="));
            // Identifies which ad the server should report on.
            params.add(new BasicNameValuePair("packet", adItem.getPackageName()));
            httpPost.setEntity(new UrlEncodedFormEntity(params));
            httpPost.addHeader("Content-Type", "application/x-www-form-urlencoded");

            // Network errors throw here and end in the catch below, giving 505.
            HttpResponse httpResponse = httpClient.execute(httpPost);
            StatusLine statusLine = httpResponse.getStatusLine();

            // The body is read only for HTTP 200; any other status is logged and the method falls
            // through to 505.
            if (statusLine.getStatusCode() == 200) {
                HttpEntity httpEntity = httpResponse.getEntity();
                InputStream inputStream = httpEntity.getContent();

                if (inputStream != null) {
                    String responseStr = StringUtils.readStream(inputStream);

                    try {
                        // Expects a JSON array whose first object has a "code" value, e.g.
                        // [{"code":"200"}] returns 200. An empty array throws JSONException, and a
                        // non-numeric code throws NumberFormatException, which the outer catch
                        // handles; both yield 505.
                        JSONArray jsonArray = new JSONArray(responseStr);
                        JSONObject jsonObject = jsonArray.getJSONObject(0);
                        return Integer.parseInt(jsonObject.getString("code"));

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            } else {
                Log.e("", "statusLine : " + statusLine);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            httpClient.getConnectionManager().shutdown();
        }

        // 505 is the fallback for every failure, so callers cannot tell it apart from a genuine
        // 505 sent by the server.
        return 505;
    }

    /*
        Loads the ad list from the server, skipping this app's own package.
     */
    private void loadAds() {
        HttpClient httpClient = new DefaultHttpClient();
        try {
            HttpPost httpPost = new HttpPost(AesCipher.decrypt("RUNDNTRCM0NEMThDNkNENEVFNkM1Nzk5MEU0MTgyREYzREEyMUU5M0MwNUEwQUJDNjY3NkEwNDQ0MTNGMjNBQUNBMEY4QjFDQTk3QTM4MENFMjYyQTQ2NUZFMkNFMTY3REIyNDNCMzFFNDVBRUQzNDlBNjA3Nzk1MTAxQzgzNTI="));
            // Same credentials as the status request but without a package, so the server returns
            // its whole list.
            List<NameValuePair> params = new ArrayList<NameValuePair>(2);
            params.add(new BasicNameValuePair("name", "NTk3RUYyNDdFN0FFMzc1MTBGQzdFN0M1RkZCOTY4RDA="));
            params.add(new BasicNameValuePair("pass",
                    "QkE5RDU4QzdBODNCOEZEMkUxOUU3MzNCODU0QTc2NDU1QUYzRjkxQUZCOUJEOTJGRDUxMzYzMjVCRkRFODVCRA=="));
            httpPost.setEntity(new UrlEncodedFormEntity(params));
            httpPost.addHeader("Content-Type", "application/x-www-form-urlencoded");

            HttpResponse httpResponse = httpClient.execute(httpPost);
            StatusLine statusLine = httpResponse.getStatusLine();

            if (statusLine.getStatusCode() == 200) {
                HttpEntity httpEntity = httpResponse.getEntity();
                InputStream inputStream = httpEntity.getContent();

                if (inputStream != null) {
                    String responseStr = StringUtils.readStream(inputStream);

                    try {
                        JSONArray jsonArray = new JSONArray(responseStr);
                        JSONObject jsonObject = jsonArray.getJSONObject(0);
                        // This code comes from the payload and is separate from the HTTP status;
                        // only 200 leads to parsing the results.
                        int statusCode = Integer.parseInt(jsonObject.getString("code"));

                        if (statusCode == 200) {
                            // getString converts any value to text, so "results" may arrive either
                            // as a nested array or as a string holding one.
                            JSONArray appArray = new JSONArray(jsonObject.getString("results"));
                            for (int i = 0; i < appArray.length(); i++) {
                                JSONObject aResult = appArray.getJSONObject(i);

                                // Each field is decoded with decodeReversedBase64; a missing field
                                // throws JSONException, which stops the loop but keeps the items
                                // already added.
                                String title = StringUtils.decodeReversedBase64(aResult.getString("title"));
                                String description = StringUtils.decodeReversedBase64(aResult.getString("description"));
                                String packet = StringUtils.decodeReversedBase64(aResult.getString("packet"));
                                String logo = StringUtils.decodeReversedBase64(aResult.getString("logo"));
                                String thumbs = StringUtils.decodeReversedBase64(aResult.getString("thumbs"));

                                AdItem adItem = new AdItem();
                                adItem.setDescription(description);
                                adItem.setTitle(title);
                                adItem.setPackageName(packet);
                                // The thumbs string is split on semicolons into a list of entries.
                                adItem.setThumbs(StringUtils.splitSemicolons(thumbs));
                                adItem.setLogo(logo);

                                // Ads for the host app's own package are dropped, compared
                                // case-insensitively.
                                if (!packet.equalsIgnoreCase(context.getPackageName())) {
                                    adItems.add(adItem);
                                }
                            }
                        }

                    } catch (JSONException e) {
                        // Items parsed before the error remain in adItems.
                        e.printStackTrace();
                    }
                }

            } else {
                Log.e("", "statusLine : " + statusLine);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            httpClient.getConnectionManager().shutdown();
        }
    }

    private void initImageLoader() {
        // Any exception during setup is swallowed, so the view still builds, only without a
        // configured loader.
        try {
            // RGB_565 uses 2 bytes per pixel instead of 4, halving bitmap memory, and EXACTLY
            // scales images to the target view size.
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .imageScaleType(ImageScaleType.EXACTLY)
                    .bitmapConfig(Bitmap.Config.RGB_565).build();

            // The memory cache is capped at 2 * 1024 * 1024 = 2,097,152 bytes.
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                    .defaultDisplayImageOptions(options).memoryCache(new LruMemoryCache(2 * 1024 * 1024))
                    .build();

            imageLoader = ImageLoader.getInstance();

            imageLoader.init(config);

        } catch (Exception e) {
        }
    }

    private void computeScreenSize() {
        Activity activity = (Activity) context;
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int realHeight = metrics.heightPixels;
        int realWidth = metrics.widthPixels;

        // In landscape the sides are swapped so height stays the longer one, e.g. 1920x1080 gives
        // height 1920 and width 1080; the status bar is subtracted only in portrait, e.g.
        // 1080x1920 with a 72 px bar gives height 1848.
        if (realWidth > realHeight) {
            screenHeight = realWidth;
            screenWidth = realHeight;
        } else {
            screenHeight = realHeight - getStatusBarHeight();
            screenWidth = realWidth;
        }
    }

    public RelativeLayout createView() {
        rootLayout = new RelativeLayout(context);
        RelativeLayout.LayoutParams rootParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        rootLayout.setLayoutParams(rootParams);
        rootLayout.setBackgroundColor(backgroundColor);
        // The root starts invisible.
        rootLayout.setVisibility(RelativeLayout.INVISIBLE);

        // With no network the method returns an empty, transparent root with no task and no click
        // listener, and all child view fields stay null.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            rootLayout.setBackgroundColor(Color.TRANSPARENT);

        } else {
            // The task is started before the child views below are created.
            new LoadAdsTask(this).execute();

            // 100 px fallback for when the screen size was not measured.
            int topHeight = 100;
            int bottomHeight = 100;
            if (screenHeight > 0) {
                // Integer division, e.g. screenHeight 1848 gives top 115 and bottom 123.
                topHeight = screenHeight / 16;
                bottomHeight = screenHeight / 15;
            }

            // top: icon | title | source
            RelativeLayout.LayoutParams topParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, topHeight);
            topParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);

            LinearLayout topLayout = new LinearLayout(context);
            topLayout.setOrientation(LinearLayout.HORIZONTAL);
            topLayout.setBackgroundColor(topBarColor);
            topLayout.setLayoutParams(topParams);
            rootLayout.addView(topLayout);

            {
                //top content1
                RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(topHeight, RelativeLayout.LayoutParams.MATCH_PARENT);

                iconView = new ImageView(context);
                iconView.setPadding(8, 8, 8, 8);
                // 0xFFFFFF has zero alpha, so this background is fully transparent; the same holds
                // for the other six-digit colours below.
                iconView.setBackgroundColor(0xFFFFFF);
                iconView.setLayoutParams(iconParams);
                topLayout.addView(iconView);

                //top content2
                RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(screenWidth - topHeight * 3, RelativeLayout.LayoutParams.MATCH_PARENT);

                titleView = new TextView(context);
                titleView.setPadding(20, 0, 0, 0);
                titleView.setBackgroundColor(0xFFFFFF);
                titleView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                titleView.setTextColor(titleColor);
                titleView.setTextSize(12);
                titleView.setTypeface(titleView.getTypeface(), Typeface.BOLD);
                titleView.setLayoutParams(titleParams);
                topLayout.addView(titleView);

                //top content3
                RelativeLayout.LayoutParams sourceLayoutParams = new RelativeLayout.LayoutParams(topHeight * 2, RelativeLayout.LayoutParams.MATCH_PARENT);

                LinearLayout sourceLayout = new LinearLayout(context);
                sourceLayout.setBackgroundColor(0xcbbc77);
                sourceLayout.setLayoutParams(sourceLayoutParams);
                sourceLayout.setPadding(0, 0, 15, 0);
                sourceLayout.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
                topLayout.addView(sourceLayout);

                //ad
                RelativeLayout.LayoutParams sourceParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

                TextView sourceView = new TextView(context);
                sourceView.setPadding(5, 5, 5, 5);
                // Unlike its container, this colour carries the 0xff alpha byte and is opaque.
                sourceView.setBackgroundColor(0xffcbbc77);
                sourceView.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
                sourceView.setTextColor(Color.WHITE);
                sourceView.setText("Ads");
                sourceView.setTextSize(12);
                sourceView.setTypeface(sourceView.getTypeface(), Typeface.BOLD);
                sourceView.setLayoutParams(sourceParams);
                sourceLayout.addView(sourceView);
            }

            contentLayout = new RelativeLayout(context);
            RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            // The margins keep the content area between the two bars, which are pinned to the
            // parent's top and bottom.
            contentParams.setMargins(0, topHeight, 0, bottomHeight);
            contentLayout.setLayoutParams(contentParams);
            rootLayout.addView(contentLayout);

            // bottom: description | download
            RelativeLayout.LayoutParams bottomParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, bottomHeight);
            bottomParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);

            LinearLayout bottomLayout = new LinearLayout(context);
            bottomLayout.setOrientation(LinearLayout.HORIZONTAL);
            bottomLayout.setBackgroundColor(bottomBarColor);
            bottomLayout.setLayoutParams(bottomParams);
            rootLayout.addView(bottomLayout);

            {
                //bottom content1
                descriptionView = new TextView(context);
                // Division happens before multiplication, e.g. 1080 / 4 * 3 = 810, leaving 270 for
                // the download label.
                RelativeLayout.LayoutParams descParams = new RelativeLayout.LayoutParams(screenWidth / 4 * 3, RelativeLayout.LayoutParams.MATCH_PARENT);

                descriptionView.setPadding(15, 5, 5, 5);
                descriptionView.setBackgroundColor(0xFFFFFF);
                descriptionView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                descriptionView.setTextColor(descriptionColor);
                descriptionView.setTextSize(11);
                descriptionView.setMaxLines(2);
                descriptionView.setEllipsize(TextUtils.TruncateAt.END);
                descriptionView.setTypeface(descriptionView.getTypeface(), Typeface.NORMAL);
                descriptionView.setLayoutParams(descParams);
                bottomLayout.addView(descriptionView);

                //bottom content2
                RelativeLayout.LayoutParams downloadParams = new RelativeLayout.LayoutParams(screenWidth / 4, RelativeLayout.LayoutParams.MATCH_PARENT);

                TextView downloadView = new TextView(context);
                downloadView.setPadding(5, 5, 5, 5);
                downloadView.setBackgroundColor(0xFFFFFF);
                downloadView.setGravity(Gravity.CENTER);
                downloadView.setText("Download Now!");
                downloadView.setTextColor(downloadColor);
                downloadView.setTextSize(13);
                downloadView.setMaxLines(2);
                downloadView.setEllipsize(TextUtils.TruncateAt.END);
                downloadView.setTypeface(downloadView.getTypeface(), Typeface.NORMAL);
                downloadView.setLayoutParams(downloadParams);
                bottomLayout.addView(downloadView);
            }

            // The whole banner is the click target, not only the download label.
            rootLayout.setOnClickListener(new AdClickListener(this));
        }

        return rootLayout;
    }

    /**
     * Looks up the system status_bar_height dimension and returns 0 when the platform does not
     * define it.
     */
    public int getStatusBarHeight() {
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId <= 0) {
            return 0;
        }

        return context.getResources().getDimensionPixelSize(resourceId);
    }
}
