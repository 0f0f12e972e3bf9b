/*
 * doInBackground makes the network calls through MyNativeExpressAdView's static accessors and
 * returns the server's status code. onPostExecute runs on the main thread and fills the views only
 * when that code is 200.
 */
package unnamed;

import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.sdk.ads.network.MyNativeExpressAdView;

import java.util.ArrayList;
import java.util.Random;

/**
 * In the background, fetches the ad list, picks one ad at random and asks the server for its
 * status. When that is 200, shows the ad's icon, title, description and first thumb, and makes
 * the view visible.
 */
public class LoadAdsTask extends AsyncTask<Void, Void, Integer> {
    private final MyNativeExpressAdView adView;

    public LoadAdsTask(MyNativeExpressAdView adView) {
        this.adView = adView;
    }

    @Override
    protected Integer doInBackground(Void... params) {
        MyNativeExpressAdView.fetchAds(adView);
        ArrayList<AdItem> adItems = MyNativeExpressAdView.getAdItems(adView);
        // With an empty list no ad is picked, and whatever ad item the view already held stays.
        if (!adItems.isEmpty()) {
            // Uniform pick, for example an index from 0 to 2 when there are three ads.
            MyNativeExpressAdView.setAdItem(adView, adItems.get(new Random().nextInt(adItems.size())));
        }
        return MyNativeExpressAdView.fetchStatusCode(adView);
    }

    @Override
    protected void onPostExecute(Integer statusCode) {
        // Any other code leaves the views as they were.
        if (statusCode != 200) {
            return;
        }
        AdItem adItem = MyNativeExpressAdView.getAdItem(adView);
        ImageLoader imageLoader = MyNativeExpressAdView.getImageLoader(adView);
        imageLoader.displayImage(adItem.getLogo(), MyNativeExpressAdView.getIconView(adView));
        MyNativeExpressAdView.getTitleView(adView).setText(adItem.getTitle());
        MyNativeExpressAdView.getDescriptionView(adView).setText(adItem.getDescription());

        // A new thumb view is made and added to the content layout on each successful run, filling
        // it.
        ImageView thumbView = new ImageView(MyNativeExpressAdView.getContext(adView));
        thumbView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        thumbView.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        MyNativeExpressAdView.getContentLayout(adView).addView(thumbView);
        // Only the first thumb URL is shown.
        imageLoader.displayImage(adItem.getThumbs().get(0), thumbView);

        MyNativeExpressAdView.getRootLayout(adView).setVisibility(View.VISIBLE);
    }
}
