/*
 * Shows a swipeable pager of image files and lets the user share the visible one or replace it
 * with an edited copy. onCreate reads the file paths from the launching intent into the static
 * imagePaths list, wires the share buttons and builds the pager. Every button and menu action
 * reads viewPager.getCurrentItem() at click time to choose the file. The edit action starts
 * FilterActivity with request code 0, and onActivityResult copies the edited file's bytes over the
 * original at the current position. onResume then rebuilds the pager and returns to currentIndex.
 */
package com.minebex.overlay.emotions;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.minebex.overlay.emotions.edit.FilterActivity;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.AppConstants;
import unnamed.ImagePagerAdapter;

public class ShareActivity extends AppCompatActivity {

    Toolbar toolbar;
    /**
     * Page to show when the pager is built or rebuilt. It is set from the "current" extra in
     * onCreate and refreshed from the pager before each share or edit, so onResume can return to
     * it.
     */
    Integer currentIndex;
    ImageView backgroundView;
    ViewPager viewPager;
    ImagePagerAdapter pagerAdapter;
    ImageView facebookButton;
    ImageView whatsappButton;
    /**
     * Static, so these are shared by every instance of the activity and replaced each time
     * onCreate runs.
     */
    static String[] fileNames;
    static List<String> imagePaths;
    ImageView instagramButton, moreButton;
    LinearLayout bannerAdLayout;
    private
    AdView adView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature has to run before any content is added, so it comes ahead of
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);

        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        toolbar.setTitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Photo Share");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        backgroundView = (ImageView) findViewById(R.id.BackgroundBlurLayer);
        facebookButton = (ImageView) findViewById(R.id.facebook);
        instagramButton = (ImageView) findViewById(R.id.instagram);
        whatsappButton = (ImageView) findViewById(R.id.whatsapp);
        moreButton = (ImageView) findViewById(R.id.more);
        bannerAdLayout = (LinearLayout) findViewById(R.id.BannerAd);

        //Admob Banner ad
        AdRequest adRequest = new AdRequest.Builder().build();
        // The banner view is built in code and added to the BannerAd layout; its unit id comes
        // from the ad_banner string resource.
        adView = new AdView(this);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(getResources().getString(R.string.ad_banner));
        bannerAdLayout.addView(adView);
        adView.loadAd(adRequest);

        backgroundView = (ImageView) findViewById(R.id.BackgroundBlurLayer);
        backgroundView.setImageResource(AppConstants.defaultBlurBackground);
        currentIndex = getIntent().getIntExtra("current", 0);

        if (getIntent().hasExtra("ImagePath")) {
            String imagePath = getIntent().getStringExtra("ImagePath");
            // Arrays.asList returns a fixed-size list whose add throws
            // UnsupportedOperationException, so the paths are copied into an ArrayList before the
            // extra image is appended. With three FilePathStrings and an ImagePath, the list holds
            // four entries and the new image sits at index 3.
            imagePaths = new ArrayList<>(Arrays.asList(getIntent().getStringArrayExtra("FilePathStrings")));
            imagePaths.add(imagePath);
            fileNames = getIntent().getStringArrayExtra("FileNameStrings");
        } else {
            // Without an extra image the list stays a fixed-size view of the intent's array;
            // nothing in this class adds to it later.
            imagePaths = Arrays.asList(getIntent().getStringArrayExtra("FilePathStrings"));
            fileNames = getIntent().getStringArrayExtra("FileNameStrings");
        }

        facebookButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                currentIndex = viewPager.getCurrentItem();
                // viewPager is only assigned near the end of onCreate, but this code runs on a
                // click, after onCreate has finished, so the field is set by then.
                Uri imageUri = Uri.fromFile(new File(imagePaths.get(viewPager.getCurrentItem())));
                String attribution = "#" + getResources().getString(R.string.app_name);
                shareToFacebook("image/*", imageUri, attribution);
            }
        });

        instagramButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                currentIndex = viewPager.getCurrentItem();
                currentIndex = viewPager.getCurrentItem();
                Uri imageUri = Uri.fromFile(new File(imagePaths.get(viewPager.getCurrentItem())));
                String attribution = "Made with #" + getResources().getString(R.string.app_name) + " android app";
                shareToInstagram("image/*", imageUri, attribution);
            }
        });

        whatsappButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                currentIndex = viewPager.getCurrentItem();
                Uri imageUri = Uri.fromFile(new File(imagePaths.get(viewPager.getCurrentItem())));
                String attribution = "Made with #" + getResources().getString(R.string.app_name) + " android app";
                shareToWhatsapp("image/*", imageUri, attribution);

            }
        });

        moreButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                currentIndex = viewPager.getCurrentItem();
                Uri imageUri = Uri.fromFile(new File(imagePaths.get(viewPager.getCurrentItem())));
                // Unlike the other buttons, no target package is set, so the chooser offers every
                // app that accepts an image send.
                final Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("image/*");
                intent.putExtra(Intent.EXTRA_STREAM, imageUri);
                intent.putExtra(Intent.EXTRA_TEXT, "Made with #" + getResources().getString(R.string.app_name) + " android app");
                startActivity(Intent.createChooser(intent, "Share photo"));
            }
        });

        pagerAdapter = new ImagePagerAdapter(this, imagePaths);
        viewPager = (ViewPager) findViewById(R.id.pager);
        viewPager.setAdapter(pagerAdapter);

        viewPager.setCurrentItem(currentIndex, true);

    }//onCreate(Bundle)

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.share, menu);
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or failed result leaves the files untouched.
        if (resultCode != RESULT_OK)
            return;

        //Result code is RESULT_OK only
        if (requestCode == 0 && resultCode == RESULT_OK) {
            // Reads the edited image location from the "ImageUri" string extra. Only the path part
            // of the parsed URI is used, so it must name a local file.
            final String imageUri = data.getStringExtra("ImageUri");
            String filePath = Uri.parse(imageUri).getPath();

            BufferedInputStream iStream = null;
            BufferedOutputStream oStream = null;

            try {
                iStream = new BufferedInputStream(new FileInputStream(filePath));
                // Passing false opens the target for overwrite rather than append. The file at the
                // current page is truncated and refilled with the edited bytes, and its path stays
                // the same.
                oStream = new BufferedOutputStream(new FileOutputStream(imagePaths.get(viewPager.getCurrentItem()), false));

                byte[] buffer = new byte[1024];
                // Copies in 1024-byte chunks. read returns the number of bytes it filled, possibly
                // fewer than 1024, and -1 at end of file, which ends the loop. A 2500-byte file
                // takes three writes: 1024, 1024 and 452.
                int count = iStream.read(buffer);
                while (count != -1) {
                    oStream.write(buffer, 0, count);
                    count = iStream.read(buffer);
                }

            } catch (IOException e) {
                // On a read or write error the user sees a toast, and the target may be left
                // partly written.
                Toast.makeText(this, "Image could not be saved", Toast.LENGTH_LONG).show();
            } finally {
                // Both streams are closed whether or not the copy failed. Closing the output also
                // flushes its buffer, and errors during close are ignored.
                try {
                    if (iStream != null)
                        iStream.close();
                    if (oStream != null)
                        oStream.close();
                } catch (IOException e) {

                }
            }
        }
        return;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final Intent intent;
        Uri imageUri;

        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;

            case R.id.action_edit:
                intent = new Intent(this, FilterActivity.class);
                // Passes the plain file path of the visible page under "image"; request code 0 is
                // the value onActivityResult checks for.
                imageUri = Uri.fromFile(new File(imagePaths.get(viewPager.getCurrentItem())));
                Log.e("ImageUri", "" + imageUri.toString());
                intent.putExtra("image", imageUri.getPath());
                startActivityForResult(intent, 0);
                // Saved so onResume, which runs on return from the editor, reopens the same page.
                currentIndex = viewPager.getCurrentItem();

        }
        // Every item, handled or not, is also passed to the superclass.
        return super.onOptionsItemSelected(item);
    }

    // Instagram
    private void shareToInstagram(String mimeType, Uri imageUri, String caption) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(mimeType);
        intent.putExtra(Intent.EXTRA_STREAM, imageUri);
        intent.putExtra(Intent.EXTRA_TEXT, "Made with #" + getResources().getString(R.string.app_name) + " android app");
        // setPackage limits the send to the one app with that package name, and createChooser
        // still shows a picker over the matching targets.
        intent.setPackage("com.instagram.android");
        startActivity(Intent.createChooser(intent, "Share to"));
    }

    // Facebook
    private void shareToFacebook(String mimeType, Uri imageUri, String caption) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(mimeType);
        intent.putExtra(Intent.EXTRA_STREAM, imageUri);
        intent.putExtra(Intent.EXTRA_TEXT, "Made with #" + getResources().getString(R.string.app_name) + " android app");
        intent.setPackage("com.facebook.katana");
        startActivity(Intent.createChooser(intent, "Share to"));
    }

    // Whatsapp
    private void shareToWhatsapp(String mimeType, Uri imageUri, String caption) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(mimeType);
        intent.putExtra(Intent.EXTRA_STREAM, imageUri);
        // This method sends its caption argument as the text.
        intent.putExtra(Intent.EXTRA_TEXT, caption);
        intent.setPackage("com.whatsapp");
        startActivity(Intent.createChooser(intent, "Share to"));
    }

    @Override
    public void onResume() {
        super.onResume();
        // The adapter is notified and then reattached so the pager rebuilds its pages and shows
        // any image rewritten by onActivityResult. It then scrolls back to currentIndex.
        pagerAdapter.notifyDataSetChanged();
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(currentIndex, true);
    }

}
