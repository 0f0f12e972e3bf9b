/*
 * Loads one photo, named by the "Path" intent extra, into one of ten frame layouts chosen by the
 * "position" extra. It shows the photo sharp in a zoomable view with a blurred copy behind it,
 * lets the user add image stickers from category grids and text stickers from a text editor
 * screen, and saves the framed layout as a JPEG. onCreate binds views and starts PhotoCopyTask,
 * which copies the photo to tempImagePath; that single working file is then read by the main view,
 * the blur layer and the Edit option, and is overwritten by the edit and gallery results.
 * imageStickers and textStickers hold every sticker so that selection and saving can hide their
 * control items. saveCollage and the confirm dialog in onBackPressed both capture fullImageLayout
 * and hand the file to ShareActivitySingle.
 */
package com.minebex.overlay.emotions.pip;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.minebex.overlay.emotions.R;
import com.minebex.overlay.emotions.ShareActivitySingle;
import com.minebex.overlay.emotions.TextFormatActivity;
import com.minebex.overlay.emotions.bost.ArrayListForCheckBOSTCatagory;
import com.minebex.overlay.emotions.bost.ArrayListForCheckBOSTItem;
import com.minebex.overlay.emotions.edit.FilterActivity;
import com.minebex.overlay.emotions.gellery_action.GlideImageLoader;
import com.minebex.overlay.emotions.libs.galleryfinal.ImageLoader;
import com.minebex.overlay.emotions.libs.galleryfinal.ThemeConfig;
import com.minebex.overlay.emotions.libs.galleryfinal.model.PhotoInfo;
import com.minebex.overlay.emotions.libs.twowaygrid.TwoWayAdapterView;
import com.minebex.overlay.emotions.libs.twowaygrid.TwoWayGridView;
import com.minebex.overlay.emotions.sticker_view.StickerImageView;
import com.minebex.overlay.emotions.sticker_view.StickerTextView;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jp.wasabeef.picasso.transformations.BlurTransformation;

import unnamed.AppConstants;
import unnamed.BitmapSourceUtil;
import unnamed.CacheOptions;
import unnamed.CategoryAdapter;
import unnamed.ConfirmDialog;
import unnamed.DisplayOptions;
import unnamed.FileCopier;
import unnamed.GalleryConfig;
import unnamed.GalleryManager;
import unnamed.ItemAdapter;

public class PIPFrame extends AppCompatActivity {
    /**
     * Indexed by the "position" intent extra in onCreate, so valid positions are 0 to 9 and a
     * missing extra picks the first layout; a value of 10 or more throws
     * ArrayIndexOutOfBoundsException before any view exists.
     */
    public Integer[] frameLayouts = new Integer[]
            {R.layout.pip_frame1, R.layout.pip_frame2, R.layout.pip_frame3,
                    R.layout.pip_frame4, R.layout.pip_frame5, R.layout.pip_frame6,
                    R.layout.pip_frame7, R.layout.pip_frame8, R.layout.pip_frame9,
                    R.layout.pip_frame10};
    FrameLayout textLayout, stickerLayout;
    RelativeLayout fullImageLayout, processLayout;
    SubsamplingScaleImageView mainImageView;
    ImageView blurImageView, bigGearView, smallGearView, imageWithoutTextView, imageWithTextView;
    ImageView backgroundBlurView;
    LinearLayout cardSelect1Layout, cardSelect2Layout;
    LinearLayout cardUnselect1Layout, cardUnselect2Layout;
    Animation jumpAnimation, secondJumpAnimation;
    Integer requestCode;
    GalleryConfig galleryConfig;
    ImageLoader imageLoader;
    CacheOptions cacheOptions;
    ThemeConfig themeConfig;
    DisplayOptions displayOptions;
    /**
     * Becomes true only in saveCollage after the JPEG is written; onBackPressed shows its confirm
     * dialog only while this is false.
     */
    Boolean saved = false;
    /**
     * Last text, font and color returned by the text editor. A color of 0 means keep the sticker's
     * default color, and a null font keeps its default family.
     */
    String stickerText = null, stickerFont = null;
    int stickerColor = 0;
    private AdRequest adRequest;
    private InterstitialAd interstitialAd;
    private List<PhotoInfo> photoList;
    Toolbar toolbar;
    private TwoWayGridView categoryGrid, itemGrid;
    ArrayListForCheckBOSTCatagory category;
    ArrayListForCheckBOSTItem item;
    private ArrayList<ArrayListForCheckBOSTCatagory> categories = new ArrayList<>();
    private ArrayList<ArrayListForCheckBOSTItem> items = new ArrayList<>();
    private ArrayList<String> pathList = new ArrayList<>();
    private ImageView backButton;
    LinearLayout bannerAdLayout;
    private AdView bannerAdView;
    TextView idText;
    String sourcePath;
    /**
     * The one working copy of the photo. PhotoCopyTask, the Edit result and the gallery callback
     * all write to this path, and the main view and the blur layer both read from it, so every
     * change of photo goes through this file.
     */
    String tempImagePath = Environment.getExternalStorageDirectory() +
            File.separator + ".collagetemp" + File.separator + "IMG1.jpeg";
    /**
     * Both counters start at 0 and are pre-incremented, so the first sticker of each kind gets id
     * 1. The two counts are independent, so an image sticker and a text sticker may share an id;
     * each click handler compares ids only within its own list.
     */
    int imageStickerId = 0, textStickerId = 0;
    /**
     * Every sticker added is kept here, so saving and selection can reach all of them, including
     * ones behind others.
     */
    private ArrayList<StickerImageView> imageStickers = new ArrayList<>();
    private ArrayList<StickerTextView> textStickers = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is added, so these calls come before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        Log.e("PIP", "" + frameLayouts[getIntent().getIntExtra("position", 0)]);
        // The same "position" extra picks the layout; every later findViewById depends on that
        // layout defining the expected ids.
        setContentView(frameLayouts[getIntent().getIntExtra("position", 0)]);
        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("PIP Photo");


        // bindViews must run before setClickListeners, because the listeners are attached to the
        // views it looks up.
        bindViews();
        setClickListeners();

        // One request object is reused for both the banner and the interstitial loads, which start
        // only once the first image has loaded.
        adRequest = new AdRequest.
                Builder().
                build();
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getResources().getString(R.string.ad_interstial));
        bannerAdView = new AdView(this);
        bannerAdView.setAdSize(AdSize.BANNER);
        bannerAdView.setAdUnitId(getResources().getString(R.string.ad_banner));
        // The banner view is placed now, but it stays empty until onImageLoaded calls loadAd.
        bannerAdLayout.addView(bannerAdView);



        // Must be set before PhotoCopyTask starts, since its background step reads sourcePath.
        sourcePath = getIntent().getStringExtra("Path");


        backgroundBlurView = (ImageView) findViewById(R.id.BackgroundBlurLayer);
        backgroundBlurView.setImageResource(AppConstants.defaultBlurBackground);

        // The selected versions of both cards start hidden, so only the unselected cards show;
        // onResume applies the same state again.
        cardSelect1Layout.setVisibility(View.GONE);
        cardSelect2Layout.setVisibility(View.GONE);

        // The copy runs off the main thread while the gear overlay turns; the photo appears only
        // after the copy ends.
        new PhotoCopyTask().execute();

        photoList = new ArrayList<>();
        photoList.clear();
        // Matched against the request code in photoSelectListener. Inside onActivityResult the
        // parameter of the same name hides this field.
        requestCode = 1000; // Photo selection Request Code
        // Used only when the Change option opens the gallery picker.
        themeConfig = new ThemeConfig.Builder().setEditPhotoBackground(getApplicationContext().getResources().
                getDrawable(R.drawable.background_image)).setPreviewBackground(getApplicationContext().getResources().
                getDrawable(R.drawable.background_image)).setTitleBarColor(R.color.transpent).setCheckNormalColor(R.color.transpent)
                .setTitleTextColor(R.color.transpent).setTitleBarColor(R.color.white)
                .setButtonColor(R.color.transpent).setIconColor(Color.BLACK).build();

        imageLoader = new GlideImageLoader();
        cacheOptions = new CacheOptions(false, true);

        displayOptions = new DisplayOptions.GalleryOptionsBuilder()
                .setEnableCamera(true)
                .setMultiSelect(true)
                .setEnableCrop(true)
                .setEnableRotate(true)
                .setEnableEdit(true)
                .setForceCrop(false)
                .setCropSquare(false)
                .setForceCropEdit(false)
                .build();

        // Only a long press is handled. It passes position 0, and showPhotoOptions acts on Edit,
        // Change and blur only for that position.
        final GestureDetector gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onLongPress(MotionEvent e) {
                showPhotoOptions(0);
            }
        });
        mainImageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
        });
        // Two separate Animation objects are needed because secondJumpAnimation carries a listener
        // that opens the text editor; sharing one instance would let the first card's jump open
        // the editor too.
        jumpAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_jump);
        secondJumpAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_jump);

    }

    /**
     * The first card pair (select1/unselect1) toggles the sticker grids, and the second pair opens
     * the text editor. Each handler swaps the visibility of a selected and an unselected layout
     * and sets which grid, if any, shows.
     */
    private void setClickListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns from the item grid to the category grid. setupGrids rebuilds the
                // category list, which is empty after onResume or onPause.
                itemGrid.setVisibility(View.GONE);
                backButton.setVisibility(View.GONE);
                categoryGrid.setVisibility(View.VISIBLE);
                setupGrids();
            }
        });
        // Tapping the selected first card closes all grids and restores both unselected cards.
        cardSelect1Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageWithoutTextView.startAnimation(jumpAnimation);
                cardSelect1Layout.setVisibility(View.GONE);
                cardUnselect1Layout.setVisibility(View.VISIBLE);

                cardUnselect2Layout.setVisibility(View.VISIBLE);
                itemGrid.setVisibility(View.GONE);
                backButton.setVisibility(View.GONE);
                categoryGrid.setVisibility(View.GONE);
            }
        });
        // Tapping the unselected first card shows the category grid, rebuilt by setupGrids, and
        // resets the second card to its unselected form.
        cardUnselect1Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageWithTextView.startAnimation(jumpAnimation);
                cardUnselect1Layout.setVisibility(View.GONE);
                cardSelect1Layout.setVisibility(View.VISIBLE);

                itemGrid.setVisibility(View.GONE);
                backButton.setVisibility(View.GONE);
                categoryGrid.setVisibility(View.VISIBLE);
                setupGrids();
                cardUnselect2Layout.setVisibility(View.VISIBLE);

                cardSelect2Layout.setVisibility(View.GONE);
            }
        });
        cardUnselect2Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is set on every tap. setAnimationListener replaces any earlier
                // listener, so repeated taps do not pile up editor launches, and the editor opens
                // only when the jump ends.
                cardUnselect2Layout.startAnimation(secondJumpAnimation);
                secondJumpAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        openTextEditor();
                        itemGrid.setVisibility(View.GONE);
                        backButton.setVisibility(View.GONE);
                        categoryGrid.setVisibility(View.GONE);

                        cardSelect1Layout.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
            }
        });
    }

    /**
     * The interstitial is shown only later, when saving or leaving, and only if isLoaded reports
     * that this load has finished.
     */
    private void loadInterstitialAd() {
        interstitialAd.loadAd(adRequest);
    }

    /**
     * Every id looked up here must exist in each of the ten frame layouts; a missing one leaves
     * its field null, and the first call on it throws.
     */
    private void bindViews() {
        mainImageView = (SubsamplingScaleImageView) findViewById(R.id.img_main);
        blurImageView = (ImageView) findViewById(R.id.img_blur);
        fullImageLayout = (RelativeLayout) findViewById(R.id.rlout_full_img);
        categoryGrid = (TwoWayGridView) findViewById(R.id.gridviewForBOSTCatagory);
        itemGrid = (TwoWayGridView) findViewById(R.id.gridviewForBOSTItem);
        backButton = (ImageView) findViewById(R.id.back);
        cardSelect1Layout = (LinearLayout) findViewById(R.id.card_view_select1);
        cardSelect2Layout = (LinearLayout) findViewById(R.id.card_view_select2);
        cardUnselect1Layout = (LinearLayout) findViewById(R.id.card_view_unselect1);
        cardUnselect2Layout = (LinearLayout) findViewById(R.id.card_view_unselect2);
        backgroundBlurView = (ImageView) findViewById(R.id.BackgroundBlurLayer);
        textLayout = (FrameLayout) findViewById(R.id.TextLayout);
        stickerLayout = (FrameLayout) findViewById(R.id.StickerLayout);
        processLayout = (RelativeLayout) findViewById(R.id.processLout);
        bigGearView = (ImageView) findViewById(R.id.bigGear);
        smallGearView = (ImageView) findViewById(R.id.smallGear);
        imageWithoutTextView = (ImageView) findViewById(R.id.ImageWithoutTextSticker);
        imageWithTextView = (ImageView) findViewById(R.id.ImageWithTextSticker);
        bannerAdLayout = (LinearLayout) findViewById(R.id.BannerAd);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.save, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Save is handled here directly. Any other item goes to the superclass.
        if (id == R.id.save) {
            saveCollage();
            return false;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Hides sticker handles first so they are not drawn into the capture. It then draws
     * fullImageLayout into a bitmap, writes it as a JPEG named by the current time to the nearest
     * second, announces it to the media scanner, and moves to the share screen. Two saves in the
     * same second use the same name, and FileOutputStream overwrites the first file.
     */
    private void saveCollage() {
        // The null checks let the loops skip empty list slots; each kind of sticker is handled in
        // its own loop.
        for (int i = 0; i < imageStickers.size(); i++) {
            StickerImageView stickerImageView = imageStickers.get(i);
            if (stickerImageView != null) {
                stickerImageView.setControlItemsHidden(true);
            }
        }

        for (int j = 0; j < textStickers.size(); j++) {
            StickerTextView stickerTextView = textStickers.get(j);
            if (stickerTextView != null) {
                stickerTextView.setControlItemsHidden(true);
            }
        }
        try {
            Bitmap captureBmp = captureView(fullImageLayout);
            Date now = new Date();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
            String date = sdf.format(now);
            String fileName = date + ".jpeg";
            // saveFolderPath is appended straight to the storage root, so it must begin with a
            // separator and the folder must exist. Otherwise FileNotFoundException is caught below
            // and saved stays false.
            String imagePath = Environment.getExternalStorageDirectory() + AppConstants.saveFolderPath + "/" + fileName;
            FileOutputStream outputStream = new FileOutputStream(imagePath);
            // Quality 100 is the top JPEG quality, so the file keeps as much detail of the capture
            // as the format allows.
            captureBmp.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
            outputStream.close();
            File savedFile = new File(imagePath);

            // The scan broadcast lets gallery apps list the new file without waiting for a full
            // media scan.
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri uri = Uri.fromFile(savedFile);
            intent.setData(uri);
            sendBroadcast(intent);

            Toast.makeText(getApplicationContext(), "Image Saved in " + savedFile.getAbsolutePath(), Toast.LENGTH_LONG).show();
            // Set before the activity finishes, so a later back press does not ask again.
            saved = true;
            Intent shareIntent = new Intent(getApplicationContext(), ShareActivitySingle.class);
            shareIntent.putExtra("ImagePath", imagePath);
            shareIntent.putExtra("FileName", fileName);
            startActivity(shareIntent);
            finish();
            // finish is called first, and the interstitial, if loaded, then shows over the share
            // screen just started.
            if (interstitialAd.isLoaded())
                interstitialAd.show();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "Image could not be saved", Toast.LENGTH_LONG).show();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The bitmap takes the view's current size, so the view must already be laid out; a width or
     * height of 0 makes createBitmap throw IllegalArgumentException. ARGB_8888 uses 4 bytes per
     * pixel, so a 1080 by 1080 layout needs 1080 × 1080 × 4 = 4,665,600 bytes.
     */
    public Bitmap captureView(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        // Wrapping in a BitmapDrawable and calling getBitmap returns the same bitmap that was
        // drawn into.
        return new BitmapDrawable(getResources(), bitmap).getBitmap();
    }

    /**
     * Any result other than RESULT_OK returns at once, so the inner resultCode checks always hold.
     * Code 10 replaces the blur layer, code 11 takes an edited photo, and code 1 takes a new text
     * sticker.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != RESULT_OK)
            return;
        switch (requestCode) {
            case 10:
                if (resultCode == RESULT_OK) {
                    Uri imageUri = Uri.parse(data.getStringExtra("ImageUri"));
                    // ImageView skips reloading when setImageURI gets the same URI it already
                    // holds; clearing the drawable first also clears that URI, so the same URI
                    // loads again.
                    blurImageView.setImageDrawable(null);
                    blurImageView.setImageURI(imageUri);
                }
                break;
            case 11:
                if (resultCode == RESULT_OK) {
                    Uri imageUri = Uri.parse(data.getStringExtra("ImageUri"));
                    // Uri.getPath gives a file system path only for file URIs, so the editor is
                    // expected to return one of those.
                    File sourceFile = new File(imageUri.getPath());
                    File tempFile = new File(tempImagePath);
                    try {
                        // Copies the edited file over the working copy, so later blur, Edit and
                        // rotate steps all act on the edited version.
                        FileCopier.copyFile(sourceFile, tempFile);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    mainImageView.setImage(BitmapSourceUtil.fromPath(tempImagePath));
                }
                break;
            case 1:
                if (resultCode == RESULT_OK) {
                    stickerText = data.getStringExtra("Text");
                    stickerColor = data.getIntExtra("Color", 0);
                    stickerFont = data.getStringExtra("Font");
                    final StickerTextView sticker = new StickerTextView(getApplicationContext());

                    // Pre-incremented, so ids run 1, 2, 3 and each text sticker has a distinct id
                    // within textStickers.
                    textStickerId++;
                    sticker.setId(textStickerId);
                    sticker.setText(stickerText);

                    if (stickerColor != 0)
                        sticker.setTextColor(stickerColor);

                    if (stickerFont != null)
                        sticker.setTextFamily(stickerFont);

                    textStickers.add(sticker);
                    // New stickers start with their controls hidden; a tap on the sticker shows
                    // them.
                    sticker.setControlItemsHidden(true);

                    // A tap on a sticker whose controls show hides them. Otherwise it shows
                    // controls only on the sticker whose id matches the tapped view, brings it to
                    // the front, and hides controls on every other text and image sticker, so at
                    // most one sticker is selected at a time.
                    sticker.setOnStickerClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (sticker.isControlItemsVisible()) {
                                sticker.setControlItemsHidden(true);
                            } else {
                                for (int i = 0; i < textStickers.size(); i++) {
                                    if (textStickers.get(i).getId() == view.getId()) {
                                        textStickers.get(i).setControlItemsHidden(false);
                                        textStickers.get(i).bringToFront();
                                    } else {
                                        textStickers.get(i).setControlItemsHidden(true);
                                    }
                                }
                                for (int i = 0; i < imageStickers.size(); i++) {
                                    StickerImageView stickerImageView = imageStickers.get(i);
                                    if (stickerImageView != null) {
                                        stickerImageView.setControlItemsHidden(true);
                                    }
                                }
                            }
                        }
                    });
                    // Text stickers go into textLayout and image stickers into stickerLayout; both
                    // lie inside fullImageLayout, so both appear in the saved capture.
                    textLayout.addView(sticker);
                    // Returns the cards and grids to their resting state and empties the grid
                    // lists; setupGrids must run again before the category grid has entries.
                    cardUnselect1Layout.setVisibility(View.VISIBLE);
                    cardUnselect2Layout.setVisibility(View.VISIBLE);
                    items.clear();
                    categories.clear();
                    itemGrid.setVisibility(View.GONE);
                    backButton.setVisibility(View.GONE);
                    categoryGrid.setVisibility(View.GONE);

                }
                break;
        }
    }

    /**
     * With no save yet, a confirm dialog offers Save or Exit. When saved is true, nothing happens
     * here and the superclass is not called; saved only becomes true in saveCollage, which has
     * already finished the activity.
     */
    @Override
    public void onBackPressed() {
        if (!saved)
            new ConfirmDialog(this, 3)
                    .setTitleText("Are you sure?")
                    .setContentText("Won't be able to recover this file!")
                    .setConfirmText("Save")
                    .setConfirmClickListener(new ConfirmDialog.DialogListener() {
                        @Override
                        public void onClick(final ConfirmDialog dialog) {
                            // The same hiding as in saveCollage, so the capture below has no
                            // sticker handles.
                            for (int i = 0; i < imageStickers.size(); i++) {
                                StickerImageView stickerImageView = imageStickers.get(i);
                                if (stickerImageView != null) {
                                    stickerImageView.setControlItemsHidden(true);
                                }
                            }

                            for (int j = 0; j < textStickers.size(); j++) {
                                StickerTextView stickerTextView = textStickers.get(j);
                                if (stickerTextView != null) {
                                    stickerTextView.setControlItemsHidden(true);
                                }
                            }
                            Bitmap captureBmp = captureView(fullImageLayout);
                            Date now = new Date();
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
                            String date = sdf.format(now);
                            // Same path scheme as saveCollage. The value is final because the
                            // share listener below reads it.
                            final String filePath = Environment.getExternalStorageDirectory() + AppConstants.saveFolderPath + "/" + date + ".jpeg";
                            FileOutputStream outputStream = null;
                            try {
                                outputStream = new FileOutputStream(filePath);
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                                Toast.makeText(getApplicationContext(), "Image could not be saved", Toast.LENGTH_LONG).show();
                                // On an open failure the dialog stays as it is, so the user can
                                // still choose Exit.
                                return;
                            }
                            captureBmp.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                            // A failed close is only logged, and the dialog still reports the file
                            // as saved.
                            try {
                                outputStream.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            File savedFile = new File(filePath);

                            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                            Uri uri = Uri.fromFile(savedFile);
                            intent.setData(uri);
                            sendBroadcast(intent);

                            Toast.makeText(getApplicationContext(), "Image Saved in " + savedFile.getAbsolutePath(), Toast.LENGTH_LONG).show();

                            // The same dialog object is reused: its texts and both listeners are
                            // replaced, and changeAlertType switches its look, so no second dialog
                            // opens over the first.
                            dialog.setTitleText("Image Saved")
                                    .setContentText("Share Image?")
                                    .setConfirmText("Share")
                                    .setConfirmClickListener(new ConfirmDialog.DialogListener() {
                                        @Override
                                        public void onClick(ConfirmDialog clickedDialog) {
                                            dialog.cancel();
                                            // Only ImagePath is passed here, while saveCollage
                                            // also passes FileName.
                                            Intent shareIntent = new Intent(getApplicationContext(), ShareActivitySingle.class);
                                            shareIntent.putExtra("ImagePath", filePath);
                                            startActivity(shareIntent);
                                            finish();
                                            if (interstitialAd.isLoaded())
                                                interstitialAd.show();
                                        }
                                    })
                                    .setCancelText("Not now")
                                    .setCancelClickListener(new ConfirmDialog.DialogListener() {
                                        @Override
                                        public void onClick(ConfirmDialog clickedDialog) {
                                            finish();
                                            if (interstitialAd.isLoaded())
                                                interstitialAd.show();
                                        }
                                    }).changeAlertType(2);
                        }
                    })
                    .setCancelText("Exit")
                    .setCancelClickListener(new ConfirmDialog.DialogListener() {
                        @Override
                        public void onClick(ConfirmDialog dialog) {
                            finish();
                            if (interstitialAd.isLoaded())
                                interstitialAd.show();
                        }
                    })
                    .show();
    }

    /**
     * The order of actionList sets the case numbers below: 0 Edit, 1 Change, 2 blur, 3 Rotate.
     * Edit, Change and blur act only for position 0, while Rotate acts for any position.
     */
    public void showPhotoOptions(final int position) {
        List<String> actionList = new ArrayList<>();
        actionList.add("Edit");
        actionList.add("Change");
        actionList.add("Set as blur background");
        actionList.add("Rotate");
        CharSequence[] list = actionList.toArray(new String[actionList.size()]);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Choose Option");
        builder.setItems(list, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                switch (which) {
                    case 0:
                        if (position == 0) {
                            Intent editIntent = new Intent(getApplicationContext(), FilterActivity.class);
                            editIntent.putExtra("image", tempImagePath);
                            // Request code 11; the edited image comes back through
                            // onActivityResult, which copies it over tempImagePath.
                            startActivityForResult(editIntent, 11);
                        }
                        break;
                    case 1:
                        if (position == 0) {
                            // The gallery config is rebuilt and passed to GalleryManager.init
                            // before each openGallery. The chosen photos come back through
                            // photoSelectListener with requestCode 1000.
                            galleryConfig = new GalleryConfig
                                    .ImageLoaderConfigBuilder(getApplicationContext(), imageLoader, themeConfig)
                                    .setDisplayOptions(displayOptions)
                                    .setCacheOptions(new CacheOptions(false, true))
                                    .build();
                            GalleryManager.init(galleryConfig);
                            GalleryManager.openGallery(requestCode, displayOptions, photoSelectListener);
                        }
                        break;
                    case 2:
                        if (position == 0) {
                            // Clears the old blur so it does not stay visible while Picasso loads
                            // the new one.
                            blurImageView.setImageDrawable(null);
                            // Blur radius 5 and sampling 5. NO_CACHE makes Picasso read the file
                            // again, since the same path is rewritten whenever the photo changes
                            // and a cached copy would show the previous photo.
                            Picasso.with(getApplicationContext())
                                    .load(new File(tempImagePath))
                                    .transform(new BlurTransformation(getApplicationContext(), 5, 5))
                                    .memoryPolicy(MemoryPolicy.NO_CACHE)
                                    .into(blurImageView);
                        }
                        break;
                    case 3:
                        // Steps clockwise by 90 degrees and wraps: from 270, (270 + 90) % 360
                        // gives 0, so the value cycles through 0, 90, 180 and 270.
                        mainImageView.setOrientation((mainImageView.getOrientation() + 90) % 360);
                        break;
                    default:
                        break;
                }
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Request code 1; the text, color and font come back through onActivityResult and become a new
     * text sticker.
     */
    public void openTextEditor() {
        Intent intent = new Intent(getApplicationContext(), TextFormatActivity.class);
        startActivityForResult(intent, 1);
    }

    /**
     * Builds one category per entry in stickerCategoryThumbs, with ids "0", "1" and so on, and
     * sets both grid click handlers. Picking a category fills items from that category's array and
     * swaps to the item grid. Picking an item adds an image sticker.
     */
    private void setupGrids() {
        categories.clear();
        items.clear();

        for (int i = 0; i < AppConstants.stickerCategoryThumbs.length; i++) {
            category = new ArrayListForCheckBOSTCatagory();
            category.setDrawableThumb(AppConstants.stickerCategoryThumbs[i]);
            category.setType(true);
            category.setID("" + i);
            categories.add(category);
        }
        categoryGrid.setAdapter(new CategoryAdapter(getApplicationContext(), categories));
        categoryGrid.setOnItemClickListener(new TwoWayAdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(TwoWayAdapterView<?> parent, View view, int position, long id) {
                idText = (TextView) view.findViewById(R.id.IDText);
                items.clear();

                // Category positions 0 to 3 map to stickerCategory0Items to stickerCategory3Items. Any other
                // position leaves items empty and shows an empty item grid.
                if (position == 0) {
                    for (int j = 0; j < AppConstants.stickerCategory0Items.length; j++) {

                        item = new ArrayListForCheckBOSTItem();
                        item.setID("0");
                        item.setType(true);
                        item.setDrawableThumb(AppConstants.stickerCategory0Items[j]);
                        item.setDrawableOrignal(AppConstants.stickerCategory0Items[j]);
                        items.add(item);
                    }
                } else if (position == 1) {
                    for (int j = 0; j < AppConstants.stickerCategory1Items.length; j++) {

                        item = new ArrayListForCheckBOSTItem();
                        item.setID("1");
                        item.setType(true);
                        item.setDrawableThumb(AppConstants.stickerCategory1Items[j]);
                        item.setDrawableOrignal(AppConstants.stickerCategory1Items[j]);
                        items.add(item);
                    }
                } else if (position == 2) {
                    for (int j = 0; j < AppConstants.stickerCategory2Items.length; j++) {

                        item = new ArrayListForCheckBOSTItem();
                        item.setID("1");
                        item.setType(true);
                        item.setDrawableThumb(AppConstants.stickerCategory2Items[j]);
                        item.setDrawableOrignal(AppConstants.stickerCategory2Items[j]);
                        items.add(item);
                        Log.e("3", "3");
                    }
                } else if (position == 3) {
                    for (int j = 0; j < AppConstants.stickerCategory3Items.length; j++) {

                        item = new ArrayListForCheckBOSTItem();
                        item.setID("1");
                        item.setType(true);
                        item.setDrawableThumb(AppConstants.stickerCategory3Items[j]);
                        item.setDrawableOrignal(AppConstants.stickerCategory3Items[j]);
                        items.add(item);
                        Log.e("4", "4");
                    }
                }

                // Hides the category grid and shows the item grid with the back button, which
                // leads back to the categories.
                categoryGrid.setVisibility(View.GONE);
                itemGrid.setAdapter(new ItemAdapter(getApplicationContext(), items));
                itemGrid.setVisibility(View.VISIBLE);
                backButton.setVisibility(View.VISIBLE);


            }
        });
        itemGrid.setOnItemClickListener(new TwoWayAdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(TwoWayAdapterView<?> parent, View view, int position, long id) {
                // The id is incremented before the type check. Every item built above has its type
                // set to true, so each tap creates a sticker.
                imageStickerId++;
                if (items.get(position).getType()) {
                    final StickerImageView sticker = new StickerImageView(getApplicationContext());
                    sticker.setId(imageStickerId);
                    sticker.setControlItemsHidden(true);
                    // The item loads its own bitmap, and the full image is placed on the sticker
                    // rather than the grid thumbnail.
                    Bitmap bitmap = items.get(position).getBitmapFromAsset(getApplicationContext());
                    sticker.setImageBitmap(bitmap);

                    // Mirrors the text sticker handler: a tap toggles this sticker's controls, and
                    // showing them hides controls on every other image sticker and on all text
                    // stickers.
                    sticker.setOnStickerClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (sticker.isControlItemsVisible()) {
                                sticker.setControlItemsHidden(true);
                            } else {
                                for (int i = 0; i < imageStickers.size(); i++) {
                                    if (imageStickers.get(i).getId() == view.getId()) {
                                        imageStickers.get(i).setControlItemsHidden(false);
                                        imageStickers.get(i).bringToFront();
                                    } else
                                        imageStickers.get(i).setControlItemsHidden(true);
                                }
                                for (int i = 0; i < textStickers.size(); i++) {
                                    StickerTextView stickerTextView = textStickers.get(i);
                                    if (stickerTextView != null) {
                                        stickerTextView.setControlItemsHidden(true);
                                    }
                                }
                            }
                        }
                    });

                    // Kept in imageStickers so saving can hide its handles, then added to
                    // stickerLayout to be drawn.
                    imageStickers.add(sticker);
                    stickerLayout.addView(sticker);
                }
            }
        });
    }

    /**
     * Runs on each return to this screen, including after the text editor, filter and gallery
     * screens. It sets both cards to unselected, empties the grid lists and hides every grid, so
     * no grid stays open across another screen.
     */
    @Override
    public void onResume() {
        cardUnselect1Layout.setVisibility(View.VISIBLE);
        cardUnselect2Layout.setVisibility(View.VISIBLE);
        cardSelect1Layout.setVisibility(View.GONE);
        cardSelect2Layout.setVisibility(View.GONE);
        items.clear();
        categories.clear();
        itemGrid.setVisibility(View.GONE);
        backButton.setVisibility(View.GONE);
        categoryGrid.setVisibility(View.GONE);
        super.onResume();
    }

    /**
     * Applies the same resting state as onResume before the screen is left.
     */
    @Override
    public void onPause() {
        cardUnselect1Layout.setVisibility(View.VISIBLE);
        cardUnselect2Layout.setVisibility(View.VISIBLE);
        cardSelect1Layout.setVisibility(View.GONE);
        cardSelect2Layout.setVisibility(View.GONE);
        items.clear();
        categories.clear();
        itemGrid.setVisibility(View.GONE);
        backButton.setVisibility(View.GONE);
        categoryGrid.setVisibility(View.GONE);
        super.onPause();
    }

    /**
     * Uses only the first selected photo, though multi-select is enabled. The photo is decoded in
     * full, written as a quality 100 JPEG to the same file as tempImagePath (creating the
     * .collagetemp folder one level deep if needed), and then reloaded into the main view.
     */
    private GalleryManager.PhotoSelectCallback photoSelectListener = new GalleryManager.PhotoSelectCallback() {
        @Override
        public void onPhotosSelected(int reqCode, List<PhotoInfo> photoInfoList) {
            photoList.clear();
            photoList.addAll(photoInfoList);

            String path = photoList.get(0).getPhotoPath();
            if (reqCode == requestCode && photoInfoList != null) {
                // decodeFile reads the whole image into memory at full size before it is written
                // out again.
                Bitmap myBitmap = BitmapFactory.decodeFile(path);

                String externalDirectoryPath = Environment.getExternalStorageDirectory() + File.separator + ".collagetemp";
                File mediaFolder = new File(externalDirectoryPath);
                if (!mediaFolder.exists())
                    mediaFolder.mkdir();
                File file = new File(externalDirectoryPath + File.separator + "IMG1.jpeg");
                FileOutputStream fOut = null;
                try {
                    fOut = new FileOutputStream(file);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Photo could not be loaded", Toast.LENGTH_SHORT).show();
                    return;
                }
                myBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);

                try {
                    fOut.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                mainImageView.setVisibility(View.VISIBLE);
                // recycle frees the current image and its tiles before the new file is set on the
                // view.
                mainImageView.recycle();
                mainImageView.setImage(BitmapSourceUtil.fromPath(tempImagePath));
            }
        }

        @Override
        public void onSelectFailed(int reqCode, String errMsg) {
            Toast.makeText(getApplicationContext(), errMsg, Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Shows the turning gear overlay on the main thread, copies sourcePath to tempImagePath off
     * it, then loads the copy into the main view. A failed copy ends in onCancelled, which closes
     * the activity.
     */
    public class PhotoCopyTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            processLayout.setVisibility(View.VISIBLE);
            Animation rotateClockwiseAnim = AnimationUtils.loadAnimation(PIPFrame.this.getApplicationContext()
                    , R.anim.rotate_clockwise); // load an animation

            Animation rotateAntiClockwiseAnim = AnimationUtils.loadAnimation(PIPFrame.this.getApplicationContext()
                    , R.anim.rotate_anticlockwise);

            bigGearView.startAnimation(rotateClockwiseAnim);
            smallGearView.startAnimation(rotateAntiClockwiseAnim);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Both paths are read on the background thread; sourcePath was set in onCreate before
            // this task started.
            File sourceFile = new File(sourcePath);
            File tempFile = new File(tempImagePath);
            try {
                FileCopier.copyFile(sourceFile, tempFile);
            } catch (IOException e) {
                // A failed copy is logged and cancels the task, so onCancelled runs in place of
                // onPostExecute and no missing or stale tempImagePath is shown.
                e.printStackTrace();
                cancel(false);
            }
            return null;
        }

        @Override
        protected void onCancelled() {
            // With no working copy there is nothing to show, so the activity closes after the
            // message.
            Toast.makeText(getApplicationContext(), "Photo could not be loaded", Toast.LENGTH_SHORT).show();
            finish();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The listener below stays on the view, so later setImage calls from the Edit result
            // and the gallery callback also reach onImageLoaded, which blurs the new file again
            // and reloads the ads.
            mainImageView.setImage(BitmapSourceUtil.fromPath(tempImagePath));
            // Only onImageLoaded() hides the gears, sets the blur layer and starts ad loading; the other
            // callbacks do nothing.
            mainImageView.setOnImageEventListener(new SubsamplingScaleImageView.OnImageEventListener() {
                @Override
                public void onImageLoaded() {
                    // The blur is built from the same file the main view loaded, so background and
                    // photo match; NO_CACHE keeps a rewritten file from showing a cached blur of
                    // the old one.
                    Picasso.with(getApplicationContext())
                            .load(new File(tempImagePath))
                            .transform(new BlurTransformation(getApplicationContext(), 5, 5))
                            .memoryPolicy(MemoryPolicy.NO_CACHE)
                            .into(blurImageView);
                    bigGearView.clearAnimation();
                    smallGearView.clearAnimation();
                    processLayout.setVisibility(View.GONE);
                    // Ads start loading only after the photo shows, so the banner and interstitial
                    // never load while the gear overlay is up.
                    bannerAdView.loadAd(adRequest);
                    loadInterstitialAd();
                }

                @Override
                public void onReady() {

                }

                @Override
                public void onPreviewLoadError(Exception e) {

                }

                @Override
                public void onImageLoadError(Exception e) {

                }

                @Override
                public void onTileLoadError(Exception e) {

                }
            });


        }
    }
}
