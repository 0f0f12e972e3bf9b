/*
 * Runs a four-photo collage editor. It copies the photos named in the launching intent into
 * working JPEG files, shows each in a zoomable slot of one of eight frame layouts, and lets the
 * user layer a background, an overlay, image stickers and text stickers over them. Four card
 * buttons switch between background, overlay, sticker and text modes. The first three modes share
 * one category grid and one item grid, and each show*Categories call rebinds both grids' click
 * listeners to its own lists. Per-slot actions come from a long-press menu and return through
 * gallery callbacks or onActivityResult, which rewrite the slot's working file and reload its
 * view. Saving hides every sticker's handles and then draws the whole frame view into a
 * timestamped JPEG.
 */
package com.minebex.overlay.emotions.collage;

import android.app.DialogFragment;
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
import com.minebex.overlay.emotions.libs.colorpickerview.dialog.ColorPickerDialogFragment;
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

import unnamed.BitmapSourceUtil;
import unnamed.CacheOptions;
import unnamed.CategoryAdapter;
import unnamed.ConfirmDialog;
import unnamed.AppConstants;
import unnamed.DisplayOptions;
import unnamed.FileCopier;
import unnamed.GalleryConfig;
import unnamed.GalleryManager;
import unnamed.ItemAdapter;

/**
 * Represents the activity for four collage frame.
 * It provides user capabilities like
 * Add an image,change an image, delete an image,, rotate image, set image as background, edit image
 * Add overlay to collage
 * Add stickers to collage
 * Add text to collage
 * Save collage
 * Share collage
 * */

public class FourCollageFrame extends AppCompatActivity implements ColorPickerDialogFragment.ColorPickerDialogListener {

    /**
     * Gear images that CopyImagesTask spins in opposite directions while the working copies are
     * made. They stop when the last filled slot's image has loaded.
     */
    ImageView smallGear;
    ImageView bigGear;
    Toolbar toolbar;
    TextView idText;
    /**
     * Container from the layout that receives the banner AdView built in onCreate.
     */
    LinearLayout bannerAdLayout;
    private AdView bannerAdView;
    /**
     * Loaded once the collage images have loaded. Each path that finishes the activity after
     * saving or exiting shows it, but only if it has finished loading by then.
     */
    private InterstitialAd interstitialAd;
    /**
     * One request built in onCreate and reused for both the banner and the interstitial.
     */
    private AdRequest adRequest;
    /**
     * Gallery request code for choosing a background picture. Only backgroundImageCallback matches
     * it; requestId1 to requestId4 go to frameImageCallback instead.
     */
    private static int blurRequestId = 150;
    /**
     * Scratch list shared by both gallery callbacks. Each callback clears it and refills it with
     * the latest selection before reading the first entry.
     */
    private List<PhotoInfo> photoList;

    /**
     * The Position extra of the launching intent picks one of these eight layouts by index, so it
     * must be 0 to 7. Every layout must define all the view ids that bindViews looks up.
     */
    public Integer[] frameLayouts = {R.layout.four_collage_frame1, R.layout.four_collage_frame2,
            R.layout.four_collage_frame3, R.layout.four_collage_frame4, R.layout.four_collage_frame5,
            R.layout.four_collage_frame6, R.layout.four_collage_frame7, R.layout.four_collage_frame8};

    /**
     * fullImageLayout is the view drawn into the saved bitmap, so whatever it contains ends up in
     * the saved image. processLayout is the loading overlay that hides once the last slot image
     * loads.
     */
    RelativeLayout fullImageLayout, processLayout;
    /**
     * The four zoomable photo slots. Index n in showImageMenu, outputPaths and rotateImage refers
     * to mainImage(n+1).
     */
    SubsamplingScaleImageView mainImage1, mainImage2, mainImage3, mainImage4;
    /**
     * These fields are rebound on each bindViews.
     */
    private ImageView blurImage, overlayImage, backButton;
    /**
     * Placeholder buttons that open the gallery for an empty slot. CopyImagesTask, the gallery
     * callback and the Delete menu option toggle each one in a pair with its mainImage.
     */
    private ImageView selectImage1, selectImage2, selectImage3, selectImage4;
    /**
     * textLayout receives the text stickers made from editor results, and stickerLayout the image
     * stickers added from the sticker item grid.
     */
    FrameLayout textLayout, stickerLayout;
    /**
     * Shared by the background, overlay and sticker modes. Their adapters and click listeners are
     * whatever the most recent show*Categories call installed.
     */
    private TwoWayGridView categoryGrid, itemGrid;
    /**
     * Gallery request codes for the four slots, set to 1000 through 4000 in onCreate.
     * frameImageCallback compares the returned requestCode against them to pick which working file
     * and view to update.
     */
    Integer requestId1, requestId2, requestId3, requestId4;
    /**
     * Selected and unselected states of the four mode cards (background, overlay, sticker, text).
     * The handlers toggle each pair. The back button reads which select card is visible to know
     * the active mode.
     */
    LinearLayout cardSelect1, cardSelect2, cardSelect3, cardSelect4;
    LinearLayout cardUnselect1, cardUnselect2, cardUnselect3, cardUnselect4;
    /**
     * Gallery setup pieces. Before every openGallery call a fresh imageLoaderConfig is built from
     * imageLoader, themeConfig and galleryOptions and passed to GalleryManager.init.
     */
    GalleryConfig imageLoaderConfig;
    ImageLoader imageLoader;
    CacheOptions cacheOptions;
    ThemeConfig themeConfig;
    DisplayOptions galleryOptions;
    /**
     * Source photo paths from the Path extra. Their count is the number of slots filled at start,
     * and must not exceed four, the size of outputPaths.
     */
    String[] inputPaths;
    /**
     * Given the default blur background drawable in onCreate, before any working copy exists.
     */
    ImageView backgroundBlurLayer;
    /**
     * Last color picked in the color picker. hasBlurColor is true after a color is picked and
     * false after a gallery picture is loaded as the background.
     */
    int selectedColor = 0;
    Boolean hasBlurColor = false;
    /**
     * onBackPressed shows its save-or-exit dialog only while this is false. While it is true, the
     * back key does nothing, because the override never calls super.
     */
    Boolean isLocked = false;
    /**
     * Icons on the mode cards that play the jump animation as modes are entered and left.
     */
    ImageView imageWithoutTextSticker, imageWithTextSticker, imageWithoutTextBackground, imageWithTextBackground, imageWithoutTextOverlay, imageWithTextOverlay;
    /**
     * Last values returned by the text editor. A color of 0 or a null font leaves the new
     * StickerTextView with its own default.
     */
    String textContent = null, textFont = null;
    int textColor = 0;

    /**
     * Lists backing the category and item grid adapters. Each show*Categories call rebuilds its
     * category list, and each category tap refills the matching item list. onResume, onPause and a
     * text result clear them all.
     */
    private ArrayList<ArrayListForCheckBOSTCatagory> backgroundCategories = new ArrayList<>();
    private ArrayList<ArrayListForCheckBOSTItem> backgroundItems = new ArrayList<>();
    private ArrayList<ArrayListForCheckBOSTCatagory> overlayCategories = new ArrayList<>();
    private ArrayList<ArrayListForCheckBOSTItem> overlayItems = new ArrayList<>();
    private ArrayList<ArrayListForCheckBOSTCatagory> stickerCategories = new ArrayList<>();
    private ArrayList<ArrayListForCheckBOSTItem> stickerItems = new ArrayList<>();

    /**
     * Scratch holders, reassigned for each entry as the lists above are built.
     */
    ArrayListForCheckBOSTCatagory backgroundCategory;
    ArrayListForCheckBOSTItem backgroundItem;
    ArrayListForCheckBOSTCatagory overlayCategory;
    ArrayListForCheckBOSTItem overlayItem;
    ArrayListForCheckBOSTCatagory stickerCategory;
    ArrayListForCheckBOSTItem stickerItem;

    private ArrayList<String> fontNames1 = new ArrayList<>();
    private ArrayList<String> fontNames2 = new ArrayList<>();
    private ArrayList<String> fontNames3 = new ArrayList<>();
    private ArrayList<String> fontNames4 = new ArrayList<>();
    private ArrayList<String> fontNames5 = new ArrayList<>();
    private ArrayList<String> fontNames6 = new ArrayList<>();
    private ArrayList<String> fontNames7 = new ArrayList<>();
    private ArrayList<String> fontNames8 = new ArrayList<>();
    private ArrayList<String> fontNames9 = new ArrayList<>();
    private ArrayList<String> fontNames10 = new ArrayList<>();
    private ArrayList<String> fontNames11 = new ArrayList<>();
    private ArrayList<String> fontNames12 = new ArrayList<>();
    private ArrayList<String> fontNames13 = new ArrayList<>();
    private ArrayList<String> fontNames14 = new ArrayList<>();
    private ArrayList<String> fontNames15 = new ArrayList<>();
    private ArrayList<String> fontNames16 = new ArrayList<>();
    private ArrayList<String> fontNames17 = new ArrayList<>();
    private ArrayList<String> fontNames18 = new ArrayList<>();
    private ArrayList<String> fontNames19 = new ArrayList<>();
    private ArrayList<String> fontNames20 = new ArrayList<>();
    private ArrayList<String> fontNames21 = new ArrayList<>();

    // Working copies of the four collage images
    String[] outputPaths = {Environment.getExternalStorageDirectory() + File.separator + ".collagetemp" + File.separator + "IMG1" + ".jpeg",
            Environment.getExternalStorageDirectory() + File.separator + ".collagetemp" + File.separator + "IMG2" + ".jpeg",
            Environment.getExternalStorageDirectory() + File.separator + ".collagetemp" + File.separator + "IMG3" + ".jpeg",
            Environment.getExternalStorageDirectory() + File.separator + ".collagetemp" + File.separator + "IMG4" + ".jpeg"};

    /**
     * Four jump animations loaded from the same resource, one per card, so each card's animation
     * and listener stay separate. jumpAnimCard gets a fresh listener on every tap of the text
     * card.
     */
    Animation jumpAnimBackground, jumpAnimOverlay, jumpAnimSticker, jumpAnimCard;


    /**
     * Counters that give each new sticker its view id. Image and text stickers count separately,
     * so the same id can occur once in each kind; each click handler compares ids only within its
     * own list.
     */
    int imageStickerId = 0, textStickerId = 0;
    /**
     * Every sticker added so far, in creation order. The click handlers use these lists to show
     * handles on one sticker only, and saving uses them to hide all handles before the capture.
     */
    private ArrayList<StickerImageView> stickerImages = new ArrayList<>();
    private ArrayList<StickerTextView> stickerTexts = new ArrayList<>();

    /**
     * Sets up the frame, ads and listeners, then starts copying the input photos. The order
     * matters. The window feature is requested before any content is set. bindViews runs before
     * setupClickListeners and before CopyImagesTask is constructed, because the task copies the
     * view fields into arrays when it is created. inputPaths is read before the task is executed.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // A missing Position extra falls back to layout 0. A value outside 0 to 7 throws
        // ArrayIndexOutOfBoundsException on the next statement.
        int frameIndex = intent.getIntExtra("Position", 0);
        setContentView(frameLayouts[frameIndex]);

        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        toolbar.setTitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Photo Collage");
        bindViews();
        setupClickListeners();
        // The ad objects are built here but loaded only after the last slot image has loaded in
        // CopyImagesTask.
        adRequest = new AdRequest.Builder().build();
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getResources().getString(R.string.ad_interstial));
        bannerAdView = new AdView(this);
        bannerAdView.setAdSize(AdSize.BANNER);
        bannerAdView.setAdUnitId(getResources().getString(R.string.ad_banner));
        bannerAdLayout.addView(bannerAdView);

        // getStringArrayExtra returns null when Path is absent, and the copy task then fails on
        // inputPaths.length, so callers must always supply the extra.
        inputPaths = intent.getStringArrayExtra("Path");
        backgroundBlurLayer.setImageResource(AppConstants.defaultBlurBackground);
        // Copies the photos off the main thread. onPreExecute shows the gear overlay, and
        // onPostExecute points each filled slot at its working copy.
        new CopyImagesTask().execute();
        // The request codes are assigned after the task starts. They are read only when a gallery
        // opens, which needs a user tap, so they are set by the time any callback compares them.
        requestId1 = 1000;
        requestId2 = 2000;
        requestId3 = 3000;
        requestId4 = 4000;
        photoList = new ArrayList<>();
        photoList.clear();
        // Every mode starts closed, with all selected card states hidden.
        cardSelect1.setVisibility(View.GONE);
        cardSelect2.setVisibility(View.GONE);
        cardSelect3.setVisibility(View.GONE);
        cardSelect4.setVisibility(View.GONE);
        // Gallery theme built once and reused by every GalleryConfig built later in this activity.
        themeConfig = new ThemeConfig.Builder().setEditPhotoBackground(getApplicationContext().getResources().getDrawable(R.drawable.background_image)).setPreviewBackground(getApplicationContext().getResources().getDrawable(R.drawable.background_image)).
                setTitleBarColor(R.color.transpent).setCheckNormalColor(R.color.transpent).setTitleTextColor(R.color.transpent).setTitleBarColor(R.color.white).setButtonColor(R.color.transpent).setIconColor(Color.BLACK).build();
        imageLoader = new GlideImageLoader();
        cacheOptions = new CacheOptions(false, true);
        // Single-select gallery with camera, edit, crop, rotate and preview enabled. With
        // multi-select off, both callbacks take the first PhotoInfo of the result.
        galleryOptions = new DisplayOptions.GalleryOptionsBuilder().setEnableCamera(true).setEnableEdit(true).setEnableCrop(true).setEnableRotate(true).setEnablePreview(true).
                setForceCrop(false).setCropSquare(false).setMultiSelect(false).build();
        jumpAnimSticker = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_jump);
        jumpAnimCard = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_jump);
        jumpAnimBackground = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_jump);
        jumpAnimOverlay = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_jump);

        // Each empty-slot button reinitialises GalleryManager with a fresh config and opens the
        // gallery under its own slot's request code. The picked photo then lands in the matching
        // working file through frameImageCallback.
        selectImage1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                imageLoaderConfig = new GalleryConfig.ImageLoaderConfigBuilder(
                        getApplicationContext(), imageLoader, themeConfig).setDisplayOptions(galleryOptions).setCacheOptions(new CacheOptions(false,
                        true)).build();
                GalleryManager.init(imageLoaderConfig);
                GalleryManager.openGallery(requestId1, galleryOptions, frameImageCallback);
            }
        });
        selectImage2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                imageLoaderConfig = new GalleryConfig.ImageLoaderConfigBuilder(
                        getApplicationContext(), imageLoader, themeConfig).setDisplayOptions(galleryOptions).setCacheOptions(new CacheOptions(false,
                        true)).build();
                GalleryManager.init(imageLoaderConfig);
                GalleryManager.openGallery(requestId2, galleryOptions, frameImageCallback);
            }
        });
        selectImage3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                imageLoaderConfig = new GalleryConfig.ImageLoaderConfigBuilder(
                        getApplicationContext(), imageLoader, themeConfig).setDisplayOptions(galleryOptions).setCacheOptions(new CacheOptions(false,
                        true)).build();
                GalleryManager.init(imageLoaderConfig);
                GalleryManager.openGallery(requestId3, galleryOptions, frameImageCallback);

            }
        });
        selectImage4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                imageLoaderConfig = new GalleryConfig.ImageLoaderConfigBuilder(
                        getApplicationContext(), imageLoader, themeConfig).setDisplayOptions(galleryOptions).setCacheOptions(new CacheOptions(false,
                        true)).build();
                GalleryManager.init(imageLoaderConfig);
                GalleryManager.openGallery(requestId4, galleryOptions, frameImageCallback);
            }
        });

        // One detector per slot. A long press opens the option menu with that slot's zero-based
        // index, 0 for mainImage1 up to 3 for mainImage4.
        final GestureDetector gestureDetector1 = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onLongPress(MotionEvent e) {
                showImageMenu(0);
            }
        });
        final GestureDetector gestureDetector2 = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onLongPress(MotionEvent e) {
                showImageMenu(1);
            }
        });
        final GestureDetector gestureDetector3 = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onLongPress(MotionEvent e) {
                showImageMenu(2);
            }
        });
        final GestureDetector gestureDetector4 = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onLongPress(MotionEvent e) {
                showImageMenu(3);
            }
        });
        // The detector's result tells the framework whether the touch was consumed. When it is
        // false, the view's own touch handling still runs, which keeps panning and zooming
        // working.
        mainImage1.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector1.onTouchEvent(event);
            }
        });
        mainImage2.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector2.onTouchEvent(event);
            }
        });
        mainImage3.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector3.onTouchEvent(event);
            }
        });
        mainImage4.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector4.onTouchEvent(event);
            }
        });
        // Replaces the back listener installed by setupClickListeners with one that behaves the
        // same way. It leaves the item grid for the category grid of whichever mode's select card
        // is visible, and re-runs that mode's show method so its lists and grid listeners are
        // rebuilt.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (cardSelect1.getVisibility() == View.VISIBLE) {
                    itemGrid.setVisibility(View.GONE);
                    backButton.setVisibility(View.GONE);
                    categoryGrid.setVisibility(View.VISIBLE);
                    showBackgroundCategories();
                } else if (cardSelect2.getVisibility() == View.VISIBLE) {
                    itemGrid.setVisibility(View.GONE);
                    backButton.setVisibility(View.GONE);
                    categoryGrid.setVisibility(View.VISIBLE);
                    showOverlayCategories();
                } else if (cardSelect3.getVisibility() == View.VISIBLE) {
                    itemGrid.setVisibility(View.GONE);
                    backButton.setVisibility(View.GONE);
                    categoryGrid.setVisibility(View.VISIBLE);
                    showStickerCategories();
                }
            }
        });
    }

    /**
     * Wires the back button and the mode cards. Tapping an unselected card opens its mode and
     * resets the other cards. Tapping a selected card closes its mode and hides both grids. The
     * text card never stays selected: once its animation ends, it resets the other cards and opens
     * the text editor.
     */
    private void setupClickListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (cardSelect1.getVisibility() == View.VISIBLE) {
                    itemGrid.setVisibility(View.GONE);
                    backButton.setVisibility(View.GONE);
                    categoryGrid.setVisibility(View.VISIBLE);
                    showBackgroundCategories();
                } else if (cardSelect2.getVisibility() == View.VISIBLE) {
                    itemGrid.setVisibility(View.GONE);
                    backButton.setVisibility(View.GONE);
                    categoryGrid.setVisibility(View.VISIBLE);
                    showOverlayCategories();
                } else if (cardSelect3.getVisibility() == View.VISIBLE) {
                    itemGrid.setVisibility(View.GONE);
                    backButton.setVisibility(View.GONE);
                    categoryGrid.setVisibility(View.VISIBLE);
                    showStickerCategories();
                }
            }
        });

        // Closes background mode. The card returns to its unselected state, the grids and back
        // button hide, and the other cards become tappable.
        cardSelect1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                imageWithoutTextBackground.startAnimation(jumpAnimBackground);
                cardSelect1.setVisibility(View.GONE);
                cardUnselect1.setVisibility(View.VISIBLE);
                cardUnselect2.setVisibility(View.VISIBLE);
                cardUnselect3.setVisibility(View.VISIBLE);
                cardUnselect4.setVisibility(View.VISIBLE);
                itemGrid.setVisibility(View.GONE);
                backButton.setVisibility(View.GONE);
                categoryGrid.setVisibility(View.GONE);

            }
        });

        // Closes overlay mode by hiding the grids and back button and returning the card to its
        // unselected state.
        cardSelect2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                imageWithoutTextOverlay.startAnimation(jumpAnimOverlay);
                cardSelect2.setVisibility(View.GONE);
                cardUnselect2.setVisibility(View.VISIBLE);
                cardUnselect2.setVisibility(View.VISIBLE);
                cardUnselect3.setVisibility(View.VISIBLE);
                cardUnselect4.setVisibility(View.VISIBLE);
                itemGrid.setVisibility(View.GONE);
                backButton.setVisibility(View.GONE);
                categoryGrid.setVisibility(View.GONE);
            }
        });

        // Closes sticker mode in the same way. Stickers already placed stay where they are.
        cardSelect3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                imageWithoutTextSticker.startAnimation(jumpAnimSticker);
                cardSelect3.setVisibility(View.GONE);
                cardUnselect3.setVisibility(View.VISIBLE);
                cardUnselect2.setVisibility(View.VISIBLE);
                cardUnselect3.setVisibility(View.VISIBLE);
                cardUnselect4.setVisibility(View.VISIBLE);
                itemGrid.setVisibility(View.GONE);
                backButton.setVisibility(View.GONE);
                categoryGrid.setVisibility(View.GONE);
            }
        });

        // Opens background mode. Cards that are selected now play their leaving animation before
        // the resets below hide them. showBackgroundCategories then fills categoryGrid and rebinds
        // both grid listeners for this mode.
        cardUnselect1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (cardSelect2.getVisibility() == View.VISIBLE) {
                    imageWithoutTextOverlay.startAnimation(jumpAnimOverlay);
                }
                if (cardSelect3.getVisibility() == View.VISIBLE) {
                    imageWithoutTextSticker.startAnimation(jumpAnimSticker);
                }

                imageWithTextBackground.startAnimation(jumpAnimBackground);

                cardUnselect1.setVisibility(View.GONE);
                cardSelect1.setVisibility(View.VISIBLE);
                itemGrid.setVisibility(View.GONE);
                backButton.setVisibility(View.GONE);
                categoryGrid.setVisibility(View.VISIBLE);
                showBackgroundCategories();
                cardUnselect2.setVisibility(View.VISIBLE);
                cardUnselect3.setVisibility(View.VISIBLE);
                cardUnselect4.setVisibility(View.VISIBLE);
                cardSelect2.setVisibility(View.GONE);
                cardSelect3.setVisibility(View.GONE);
                cardSelect4.setVisibility(View.GONE);
            }
        });

        // Opens the overlay mode. Its category grid is filled by showOverlayCategories.
        cardUnselect2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                imageWithoutTextOverlay.startAnimation(jumpAnimOverlay);

                if (cardSelect1.getVisibility() == View.VISIBLE) {
                    imageWithoutTextBackground.startAnimation(jumpAnimBackground);
                }
                if (cardSelect3.getVisibility() == View.VISIBLE) {
                    imageWithoutTextSticker.startAnimation(jumpAnimSticker);
                }

                imageWithTextOverlay.startAnimation(jumpAnimOverlay);

                cardUnselect2.setVisibility(View.GONE);
                cardSelect2.setVisibility(View.VISIBLE);
                itemGrid.setVisibility(View.GONE);
                backButton.setVisibility(View.GONE);
                categoryGrid.setVisibility(View.VISIBLE);
                showOverlayCategories();
                cardUnselect1.setVisibility(View.VISIBLE);
                cardUnselect3.setVisibility(View.VISIBLE);
                cardUnselect4.setVisibility(View.VISIBLE);
                cardSelect1.setVisibility(View.GONE);
                cardSelect3.setVisibility(View.GONE);
                cardSelect4.setVisibility(View.GONE);
            }
        });

        // Opens sticker mode. While it is active, item taps add image stickers to stickerLayout.
        cardUnselect3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                imageWithTextSticker.startAnimation(jumpAnimSticker);

                if (cardSelect1.getVisibility() == View.VISIBLE) {
                    imageWithoutTextBackground.startAnimation(jumpAnimBackground);
                }
                if (cardSelect2.getVisibility() == View.VISIBLE) {
                    imageWithoutTextOverlay.startAnimation(jumpAnimOverlay);
                }

                cardUnselect3.setVisibility(View.GONE);
                cardSelect3.setVisibility(View.VISIBLE);
                itemGrid.setVisibility(View.GONE);
                backButton.setVisibility(View.GONE);
                categoryGrid.setVisibility(View.VISIBLE);
                showStickerCategories();
                cardUnselect2.setVisibility(View.VISIBLE);
                cardUnselect1.setVisibility(View.VISIBLE);
                cardUnselect4.setVisibility(View.VISIBLE);
                cardSelect1.setVisibility(View.GONE);
                cardSelect2.setVisibility(View.GONE);
                cardSelect4.setVisibility(View.GONE);
            }
        });

        // Text card. The card resets and the openTextEditor call wait until its jump animation has
        // ended.
        cardUnselect4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cardUnselect4.startAnimation(jumpAnimCard);

                // The listener is attached just after startAnimation and still receives
                // onAnimationEnd, because that event arrives later on the main thread. Each tap
                // replaces the previous listener on the shared jumpAnimCard, so one animation end
                // launches the editor once.
                jumpAnimCard.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // The item grid is hidden here only when both grids show at the same time.
                        // Otherwise grid visibility is left unchanged.
                        if ((itemGrid.getVisibility() == View.VISIBLE) && (categoryGrid.getVisibility() == View.VISIBLE)) {
                            itemGrid.setVisibility(View.GONE);
                            backButton.setVisibility(View.GONE);
                            categoryGrid.setVisibility(View.VISIBLE);
                        }

                        cardUnselect2.setVisibility(View.VISIBLE);
                        cardUnselect3.setVisibility(View.VISIBLE);
                        cardUnselect1.setVisibility(View.VISIBLE);
                        cardSelect2.setVisibility(View.GONE);
                        cardSelect3.setVisibility(View.GONE);
                        cardSelect1.setVisibility(View.GONE);
                        // The editor returns through onActivityResult with request code 50, where
                        // the text sticker is created.
                        openTextEditor();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });


            }
        });
    }

    /**
     * Looks up every view in the layout chosen in onCreate. Each frame layout must contain all
     * these ids: a missing id leaves its field null, and the first use then throws
     * NullPointerException.
     */
    private void bindViews() {
        mainImage1 = (SubsamplingScaleImageView) findViewById(R.id.img_main1);
        mainImage2 = (SubsamplingScaleImageView) findViewById(R.id.img_main2);
        mainImage3 = (SubsamplingScaleImageView) findViewById(R.id.img_main3);
        mainImage4 = (SubsamplingScaleImageView) findViewById(R.id.img_main4);
        blurImage = (ImageView) findViewById(R.id.img_blur);
        selectImage1 = (ImageView) findViewById(R.id.img_main_select1);
        selectImage2 = (ImageView) findViewById(R.id.img_main_select2);
        selectImage3 = (ImageView) findViewById(R.id.img_main_select3);
        selectImage4 = (ImageView) findViewById(R.id.img_main_select4);
        overlayImage = (ImageView) findViewById(R.id.Overlay);
        categoryGrid = (TwoWayGridView) findViewById(R.id.gridviewForBOSTCatagory);
        itemGrid = (TwoWayGridView) findViewById(R.id.gridviewForBOSTItem);
        backButton = (ImageView) findViewById(R.id.back);
        fullImageLayout = (RelativeLayout) findViewById(R.id.rlout_full_img);
        cardSelect1 = (LinearLayout) findViewById(R.id.card_view_select1);
        cardSelect2 = (LinearLayout) findViewById(R.id.card_view_select2);
        cardSelect3 = (LinearLayout) findViewById(R.id.card_view_select3);
        cardSelect4 = (LinearLayout) findViewById(R.id.card_view_select4);
        cardUnselect1 = (LinearLayout) findViewById(R.id.card_view_unselect1);
        cardUnselect2 = (LinearLayout) findViewById(R.id.card_view_unselect2);
        cardUnselect3 = (LinearLayout) findViewById(R.id.card_view_unselect3);
        cardUnselect4 = (LinearLayout) findViewById(R.id.card_view_unselect4);
        backgroundBlurLayer = (ImageView) findViewById(R.id.BackgroundBlurLayer);
        textLayout = (FrameLayout) findViewById(R.id.TextLayout);
        stickerLayout = (FrameLayout) findViewById(R.id.StickerLayout);
        processLayout = (RelativeLayout) findViewById(R.id.processLout);
        bigGear = (ImageView) findViewById(R.id.bigGear);
        smallGear = (ImageView) findViewById(R.id.smallGear);
        bannerAdLayout = (LinearLayout) findViewById(R.id.BannerAd);
        imageWithoutTextSticker = (ImageView) findViewById(R.id.ImageWithoutTextSticker);
        imageWithTextSticker = (ImageView) findViewById(R.id.ImageWithTextSticker);
        imageWithoutTextBackground = (ImageView) findViewById(R.id.ImageWithoutTextBackground);
        imageWithTextBackground = (ImageView) findViewById(R.id.ImageWithTextBackground);
        imageWithoutTextOverlay = (ImageView) findViewById(R.id.ImageWithoutTextOverlay);
        imageWithTextOverlay = (ImageView) findViewById(R.id.ImageWithTextOverlay);
    }

    /**
     * Loads the interstitial with the shared adRequest. It is called once the last filled slot's
     * image has loaded.
     */
    private void loadInterstitialAd() {
        interstitialAd.loadAd(adRequest);
    }

    /**
     * Copies each input photo to its working file in the background, then shows the copies in
     * their slots. The two arrays below are filled when the task object is created, so it must be
     * constructed after bindViews.
     */
    public class CopyImagesTask extends AsyncTask<Void, Void, Void> {
        SubsamplingScaleImageView[] imageViews = {mainImage1, mainImage2, mainImage3, mainImage4};
        ImageView[] selectViews = {selectImage1, selectImage2, selectImage3, selectImage4};

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            processLayout.setVisibility(View.VISIBLE);

            Animation clockwiseAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate_clockwise);
            Animation anticlockwiseAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate_anticlockwise);
            bigGear.startAnimation(clockwiseAnimation);
            smallGear.startAnimation(anticlockwiseAnimation);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            for (int i = 0; i < inputPaths.length; i++) {
                File sourceImageFile = new File(inputPaths[i]);
                File destinationImageFile = new File(outputPaths[i]);
                try {
                    FileCopier.copyFile(sourceImageFile, destinationImageFile);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            for (int i = 0; i < selectViews.length; i++) {
                if (i < inputPaths.length) {
                    imageViews[i].setImage(BitmapSourceUtil.fromPath(outputPaths[i]));
                    imageViews[i].setVisibility(View.VISIBLE);
                    selectViews[i].setVisibility(View.GONE);
                    if (i == inputPaths.length - 1) {
                        // When this image finishes loading, the gears stop, the overlay hides, and
                        // both the banner and the interstitial start loading.
                        imageViews[i].setOnImageEventListener(new SubsamplingScaleImageView.OnImageEventListener() {
                            @Override
                            public void onImageLoaded() {
                                bigGear.clearAnimation();
                                smallGear.clearAnimation();
                                processLayout.setVisibility(View.GONE);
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
        }
    }

    /**
     * Handles the gallery result for one slot. It decodes the chosen file, re-encodes it at JPEG
     * quality 100 over that slot's working file, and reloads the slot view. The four branches
     * differ only in slot index, chosen by requestId1 to requestId4. Any other request code
     * changes nothing.
     */
    private GalleryManager.PhotoSelectCallback frameImageCallback = new GalleryManager.PhotoSelectCallback() {
        @Override
        public void onPhotosSelected(int requestCode, List<PhotoInfo> resultList) {
            photoList.clear();
            photoList.addAll(resultList);
            // Reads the first photo only, matching the single-select gallery options.
            PhotoInfo info = photoList.get(0);

            String path = info.getPhotoPath();
            if (requestCode == requestId1) {
                if (resultList != null) {
                    Bitmap myBitmap = BitmapFactory.decodeFile(path);
                    // Creates the working folder if it is absent. mkdir makes only this one level
                    // under the external storage root.
                    File tempFolder = new File(Environment.getExternalStorageDirectory()
                            + File.separator + ".collagetemp");
                    if (!tempFolder.exists()) {
                        tempFolder.mkdir();
                    }

                    File file = new File(Environment.getExternalStorageDirectory()
                            + File.separator + ".collagetemp" + File.separator + "IMG1" + ".jpeg");
                    FileOutputStream out = null;
                    // If the working file cannot be opened, a toast is shown and the slot keeps
                    // its current image.
                    try {
                        out = new FileOutputStream(file);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), "Photo could not be loaded", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Writes over the same path the copy task used, so a later Edit or blur reads
                    // this new picture.
                    myBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    try {
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    selectImage1.setVisibility(View.GONE);
                    mainImage1.setVisibility(View.VISIBLE);
                    // recycle discards the previous image so that setImage loads the new file,
                    // even though the path has not changed.
                    mainImage1.recycle();
                    mainImage1.setImage(BitmapSourceUtil.fromPath(outputPaths[0]));
                }

            } else if (requestCode == requestId2) {
                if (resultList != null) {
                    Bitmap myBitmap = BitmapFactory.decodeFile(path);
                    File tempFolder = new File(Environment.getExternalStorageDirectory()
                            + File.separator + ".collagetemp");
                    if (!tempFolder.exists()) {
                        tempFolder.mkdir();
                    }

                    File file = new File(Environment.getExternalStorageDirectory()
                            + File.separator + ".collagetemp" + File.separator + "IMG2" + ".jpeg");
                    FileOutputStream out = null;
                    try {
                        out = new FileOutputStream(file);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), "Photo could not be loaded", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    myBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    try {
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    selectImage2.setVisibility(View.GONE);
                    mainImage2.setVisibility(View.VISIBLE);
                    mainImage2.recycle();
                    mainImage2.setImage(BitmapSourceUtil.fromPath(outputPaths[1]));
                }

            } else if (requestCode == requestId3) {
                if (resultList != null) {
                    Bitmap myBitmap = BitmapFactory.decodeFile(path);
                    File tempFolder = new File(Environment.getExternalStorageDirectory()
                            + File.separator + ".collagetemp");
                    if (!tempFolder.exists()) {
                        tempFolder.mkdir();
                    }

                    File file = new File(Environment.getExternalStorageDirectory()
                            + File.separator + ".collagetemp" + File.separator + "IMG3" + ".jpeg");
                    FileOutputStream out = null;
                    try {
                        out = new FileOutputStream(file);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), "Photo could not be loaded", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    myBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    try {
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    selectImage3.setVisibility(View.GONE);
                    mainImage3.setVisibility(View.VISIBLE);
                    mainImage3.recycle();
                    mainImage3.setImage(BitmapSourceUtil.fromPath(outputPaths[2]));
                }

            } else if (requestCode == requestId4) {
                if (resultList != null) {
                    Bitmap myBitmap = BitmapFactory.decodeFile(path);
                    File tempFolder = new File(Environment.getExternalStorageDirectory()
                            + File.separator + ".collagetemp");
                    if (!tempFolder.exists()) {
                        tempFolder.mkdir();
                    }

                    File file = new File(Environment.getExternalStorageDirectory()
                            + File.separator + ".collagetemp" + File.separator + "IMG4" + ".jpeg");
                    FileOutputStream out = null;
                    try {
                        out = new FileOutputStream(file);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), "Photo could not be loaded", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    myBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    try {
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    selectImage4.setVisibility(View.GONE);
                    mainImage4.setVisibility(View.VISIBLE);
                    mainImage4.recycle();
                    mainImage4.setImage(BitmapSourceUtil.fromPath(outputPaths[3]));
                }

            }
        }

        @Override
        public void onSelectFailed(int requestCode, String errorMsg) {
            Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Handles the gallery result for the background picture. Picasso loads the chosen file into
     * blurImage without memory caching, with no blur applied, and hasBlurColor is cleared.
     */
    private GalleryManager.PhotoSelectCallback backgroundImageCallback = new GalleryManager.PhotoSelectCallback() {
        @Override
        public void onPhotosSelected(int requestCode, List<PhotoInfo> resultList) {
            photoList.clear();
            photoList.addAll(resultList);
            PhotoInfo info = photoList.get(0);

            String path = info.getPhotoPath();
            if (requestCode == blurRequestId) {
                if (resultList != null) {
                    Picasso.with(getApplicationContext())
                            .load(new File(path))
                            .memoryPolicy(MemoryPolicy.NO_CACHE)
                            .into(blurImage);
                    hasBlurColor = false;
                }

            }
        }

        @Override
        public void onSelectFailed(int requestCode, String errorMsg) {
            Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Handles results from the activities this screen starts. 50 comes from the text editor; 11 to
     * 14 come from FilterActivity for slots 0 to 3; 10 puts the returned image URI into blurImage.
     * Any result other than RESULT_OK is dropped by the first check, so a cancelled editor changes
     * nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (resultCode != RESULT_OK) return;

        if (requestCode == 50) {
            if (resultCode == RESULT_OK) {
                // textColor falls back to 0 when the Color extra is missing. A returned 0 is
                // treated the same as no color.
                textContent = data.getStringExtra("Text");
                textColor = data.getIntExtra("Color", 0);
                textFont = data.getStringExtra("Font");

                final StickerTextView sticker = new StickerTextView(getApplicationContext());
                // The pre-increment gives ids 1, 2, 3 and so on, distinct among text stickers,
                // which the click handler below needs in order to find the tapped one.
                textStickerId++;
                sticker.setId(textStickerId);
                sticker.setText(textContent);

                if (textColor != 0) {
                    sticker.setTextColor(textColor);
                }

                if (textFont != null) {
                    sticker.setTextFamily(textFont);
                }

                stickerTexts.add(sticker);
                // New stickers start with their handles hidden.
                sticker.setControlItemsHidden(true);
                // Tapping a sticker whose handles show hides them. Otherwise only this sticker's
                // handles show and it is raised above its siblings, while all image sticker
                // handles hide, so the tapped sticker is the only one showing controls.
                sticker.setOnStickerClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (sticker.isControlItemsVisible()) {
                            sticker.setControlItemsHidden(true);
                        } else {
                            for (int i = 0; i < stickerTexts.size(); i++) {
                                // Matching by view id finds the tapped sticker in the list, since
                                // each id came from textStickerId.
                                if (stickerTexts.get(i).getId() == view.getId()) {
                                    stickerTexts.get(i).setControlItemsHidden(false);
                                    stickerTexts.get(i).bringToFront();
                                } else {
                                    stickerTexts.get(i).setControlItemsHidden(true);
                                }
                            }
                            for (int i = 0; i < stickerImages.size(); i++) {
                                StickerImageView imageSticker = stickerImages.get(i);
                                if (imageSticker != null) {
                                    imageSticker.setControlItemsHidden(true);
                                }
                            }
                        }
                    }
                });


                // After the text sticker is added, every mode card returns to unselected and all
                // grid lists are cleared, leaving no mode open.
                textLayout.addView(sticker);
                cardUnselect1.setVisibility(View.VISIBLE);
                cardUnselect2.setVisibility(View.VISIBLE);
                cardUnselect3.setVisibility(View.VISIBLE);
                cardUnselect4.setVisibility(View.VISIBLE);
                backgroundCategories.clear();
                backgroundItems.clear();
                stickerItems.clear();
                overlayCategories.clear();
                overlayItems.clear();
                stickerCategories.clear();
                itemGrid.setVisibility(View.GONE);
                backButton.setVisibility(View.GONE);
                categoryGrid.setVisibility(View.GONE);
            }

        } else if (requestCode == 10) {
            if (resultCode == RESULT_OK) {
                // The result carries the image as a URI string extra.
                Uri selectedImage = Uri.parse(data.getStringExtra("ImageUri"));
                blurImage.setImageDrawable(null);
                blurImage.setImageURI(selectedImage);
            }

        } else if (requestCode == 11) {
            if (resultCode == RESULT_OK) {
                // getPath reads the URI's path component as a file path, so the editor must return
                // a file URI for the copy to find the image.
                Uri selectedImage = Uri.parse(data.getStringExtra("ImageUri"));
                String imagePath = selectedImage.getPath();
                File sourceImageFile = new File(imagePath);

                // The edited image overwrites slot 0's working copy, so later edits and the blur
                // option start from it. A copy failure is only printed, and the slot reloads the
                // old copy.
                File destinationImageFile = new File(outputPaths[0]);
                try {
                    FileCopier.copyFile(sourceImageFile, destinationImageFile);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                mainImage1.setImage(BitmapSourceUtil.fromPath(outputPaths[0]));

            }

        } else if (requestCode == 12) {
            if (resultCode == RESULT_OK) {
                Uri selectedImage = Uri.parse(data.getStringExtra("ImageUri"));
                String imagePath = selectedImage.getPath();
                File sourceImageFile = new File(imagePath);

                File destinationImageFile = new File(outputPaths[1]);
                try {
                    FileCopier.copyFile(sourceImageFile, destinationImageFile);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                mainImage2.setImage(BitmapSourceUtil.fromPath(outputPaths[1]));

            }

        } else if (requestCode == 13) {
            if (resultCode == RESULT_OK) {
                Uri selectedImage = Uri.parse(data.getStringExtra("ImageUri"));
                String imagePath = selectedImage.getPath();
                File sourceImageFile = new File(imagePath);

                File destinationImageFile = new File(outputPaths[2]);
                try {
                    FileCopier.copyFile(sourceImageFile, destinationImageFile);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                mainImage3.setImage(BitmapSourceUtil.fromPath(outputPaths[2]));

            }
        } else if (requestCode == 14) {
            if (resultCode == RESULT_OK) {
                Uri selectedImage = Uri.parse(data.getStringExtra("ImageUri"));
                String imagePath = selectedImage.getPath();
                File sourceImageFile = new File(imagePath);

                File destinationImageFile = new File(outputPaths[3]);
                try {
                    FileCopier.copyFile(sourceImageFile, destinationImageFile);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                mainImage4.setImage(BitmapSourceUtil.fromPath(outputPaths[3]));

            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.save, menu);
        return true;
    }

    /**
     * The save item runs saveCollage and returns false. Other items go to the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        if (id == R.id.save) {
            saveCollage();
            return false;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Draws fullImageLayout into a JPEG in the save folder, tells the media scanner about the
     * file, then opens the share screen and finishes. Sticker handles are hidden first so they are
     * not drawn into the capture.
     */
    private void saveCollage() {

        for (int i = 0; i < stickerImages.size(); i++) {
            StickerImageView imageSticker = stickerImages.get(i);
            if (imageSticker != null) {
                imageSticker.setControlItemsHidden(true);
            }
        }

        for (int i = 0; i < stickerTexts.size(); i++) {
            StickerTextView textSticker = stickerTexts.get(i);
            if (textSticker != null) {
                textSticker.setControlItemsHidden(true);
            }
        }
        try {
            // Captures at the view's current on-screen size, so the output resolution equals the
            // frame layout's pixel size, not that of the source photos.
            Bitmap bitmap = captureView(fullImageLayout);
            Date d = new Date();
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
            // saveFolderPath is appended directly to the storage root, so it must start with a
            // separator and the folder must already exist; otherwise FileOutputStream throws
            // FileNotFoundException and the toast below shows. File names have one-second
            // resolution, so two saves within the same second write the same file.
            String fpath = Environment.getExternalStorageDirectory() + AppConstants.saveFolderPath + "/" + format.format(d) + ".jpeg";
            FileOutputStream out = new FileOutputStream(fpath);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.close();
            File file = new File(fpath);
            // The scan request makes the new file appear in gallery apps.
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            intent.setData(Uri.fromFile(file));
            sendBroadcast(intent);
            Toast.makeText(getApplicationContext(), "Image Saved in " + file.getAbsolutePath(), Toast.LENGTH_LONG).show();

            Intent shareIntent = new Intent(getApplicationContext(), ShareActivitySingle.class);
            shareIntent.putExtra("ImagePath", fpath);
            startActivity(shareIntent);
            // The activity finishes before the interstitial is shown, and the ad is shown only if
            // it has finished loading by now.
            finish();
            if (interstitialAd.isLoaded()) {
                interstitialAd.show();
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "Image could not be saved", Toast.LENGTH_LONG).show();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        if (!isLocked) {
            ConfirmDialog dialog = new ConfirmDialog(FourCollageFrame.this, 3);
            dialog.setTitleText("Are you sure?")
                    .setContentText("Won't be able to recover this file!")
                    .setConfirmText("Save")
                    .setConfirmClickListener(new ConfirmDialog.DialogListener() {
                        @Override
                        public void onClick(final ConfirmDialog confirmDialog) {
                            // Handles are hidden before the capture, as in saveCollage.
                            for (int i = 0; i < stickerImages.size(); i++) {
                                StickerImageView imageSticker = stickerImages.get(i);
                                if (imageSticker != null) {
                                    imageSticker.setControlItemsHidden(true);
                                }
                            }

                            for (int i = 0; i < stickerTexts.size(); i++) {
                                StickerTextView textSticker = stickerTexts.get(i);
                                if (textSticker != null) {
                                    textSticker.setControlItemsHidden(true);
                                }
                            }

                            // Same capture-and-save steps as saveCollage. A file that cannot be
                            // opened ends them with a toast; otherwise the dialog then changes to a
                            // share prompt.
                            Bitmap bitmap = captureView(fullImageLayout);
                            Date d = new Date();
                            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
                            // Declared final so the share listener below can pass the saved path
                            // on.
                            final String fpath = Environment.getExternalStorageDirectory() + AppConstants.saveFolderPath + "/" + format.format(d) + ".jpeg";
                            FileOutputStream out = null;
                            try {
                                out = new FileOutputStream(fpath);
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                                Toast.makeText(getApplicationContext(), "Image could not be saved", Toast.LENGTH_LONG).show();
                                return;
                            }
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                            try {
                                out.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                            File file = new File(fpath);
                            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                            intent.setData(Uri.fromFile(file));
                            sendBroadcast(intent);
                            Toast.makeText(getApplicationContext(), "Image Saved in " + file.getAbsolutePath(), Toast.LENGTH_LONG).show();
                            // The same dialog is reused, with its text and buttons changed to a
                            // share prompt. Share opens the share screen with the saved file; Not
                            // now just finishes. Both show the interstitial if it has loaded.
                            confirmDialog.setTitleText("Image Saved")
                                    .setContentText("Share Image?")
                                    .setConfirmText("Share")
                                    .setConfirmClickListener(new ConfirmDialog.DialogListener() {
                                        @Override
                                        public void onClick(ConfirmDialog clickedDialog) {
                                            // Dismisses the dialog before the share screen starts
                                            // and the activity finishes.
                                            confirmDialog.cancel();
                                            Intent shareIntent = new Intent(getApplicationContext(), ShareActivitySingle.class);
                                            shareIntent.putExtra("ImagePath", fpath);
                                            startActivity(shareIntent);
                                            finish();
                                            if (interstitialAd.isLoaded()) {
                                                interstitialAd.show();
                                            }
                                        }
                                    })
                                    .setCancelText("Not now")
                                    .setCancelClickListener(new ConfirmDialog.DialogListener() {
                                        @Override
                                        public void onClick(ConfirmDialog clickedDialog) {
                                            finish();
                                            if (interstitialAd.isLoaded()) {
                                                interstitialAd.show();
                                            }
                                        }
                                    }).changeAlertType(2);

                        }
                    })
                    .setCancelText("Exit")
                    .setCancelClickListener(new ConfirmDialog.DialogListener() {
                        @Override
                        public void onClick(ConfirmDialog clickedDialog) {
                            // Exit finishes without writing any collage file.
                            finish();
                            if (interstitialAd.isLoaded()) {
                                interstitialAd.show();
                            }
                        }
                    }).show();
        }
    }

    /**
     * Draws the view into a new ARGB_8888 bitmap of its current width and height. The view must be
     * laid out: a zero width or height makes createBitmap throw IllegalArgumentException.
     * getBitmap returns the bitmap handed to the BitmapDrawable, so the result is the drawn bitmap
     * itself.
     */
    public Bitmap captureView(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return new BitmapDrawable(getResources(), bitmap).getBitmap();
    }


    /**
     * Builds the long-press menu for slot imageIndex, 0 to 3. The dialog passes the tapped item's
     * position, mapping to Edit 0, Change 1, Set as blur background 2, Delete 3 and Rotate 4. The
     * order of this list must therefore match the switch cases below.
     */
    public void showImageMenu(final int imageIndex) {
        final List<String> menuList = new ArrayList<>();
        menuList.add("Edit");
        menuList.add("Change");
        menuList.add("Set as blur background");
        menuList.add("Delete");
        menuList.add("Rotate");
        final CharSequence[] options = menuList.toArray(new String[menuList.size()]);
        AlertDialog.Builder builder = new AlertDialog.Builder(FourCollageFrame.this);
        builder.setTitle("Choose Option");
        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                switch (i) {
                    case 0:
                        // Edit opens FilterActivity on the slot's working file with request code
                        // 11 plus the slot index. A slot-2 edit therefore returns as 13, and
                        // onActivityResult copies the result back over outputPaths[2].
                        if (imageIndex == 0) {
                            Intent intent = new Intent(getApplicationContext(), FilterActivity.class);
                            intent.putExtra("image", outputPaths[0]);
                            startActivityForResult(intent, 11);
                        } else if (imageIndex == 1) {
                            Intent intent = new Intent(getApplicationContext(), FilterActivity.class);
                            intent.putExtra("image", outputPaths[1]);
                            startActivityForResult(intent, 12);
                        } else if (imageIndex == 2) {
                            Intent intent = new Intent(getApplicationContext(), FilterActivity.class);
                            intent.putExtra("image", outputPaths[2]);
                            startActivityForResult(intent, 13);
                        } else if (imageIndex == 3) {
                            Intent intent = new Intent(getApplicationContext(), FilterActivity.class);
                            intent.putExtra("image", outputPaths[3]);
                            startActivityForResult(intent, 14);
                        }
                        break;

                    case 1:
                        // Change reopens the gallery with the slot's request code, reaching the
                        // same frameImageCallback branch as the empty-slot button.
                        if (imageIndex == 0) {
                            imageLoaderConfig = new GalleryConfig.ImageLoaderConfigBuilder(
                                    getApplicationContext(), imageLoader, themeConfig).setDisplayOptions(galleryOptions).setCacheOptions(new CacheOptions(false,
                                    true)).build();
                            GalleryManager.init(imageLoaderConfig);
                            GalleryManager.openGallery(requestId1, galleryOptions, frameImageCallback);

                        } else if (imageIndex == 1) {
                            imageLoaderConfig = new GalleryConfig.ImageLoaderConfigBuilder(
                                    getApplicationContext(), imageLoader, themeConfig).setDisplayOptions(galleryOptions).setCacheOptions(new CacheOptions(false,
                                    true)).build();
                            GalleryManager.init(imageLoaderConfig);
                            GalleryManager.openGallery(requestId2, galleryOptions, frameImageCallback);

                        } else if (imageIndex == 2) {
                            imageLoaderConfig = new GalleryConfig.ImageLoaderConfigBuilder(
                                    getApplicationContext(), imageLoader, themeConfig).setDisplayOptions(galleryOptions).setCacheOptions(new CacheOptions(false,
                                    true)).build();
                            GalleryManager.init(imageLoaderConfig);
                            GalleryManager.openGallery(requestId3, galleryOptions, frameImageCallback);

                        } else if (imageIndex == 3) {
                            imageLoaderConfig = new GalleryConfig.ImageLoaderConfigBuilder(
                                    getApplicationContext(), imageLoader, themeConfig).setDisplayOptions(galleryOptions).setCacheOptions(new CacheOptions(false,
                                    true)).build();
                            GalleryManager.init(imageLoaderConfig);
                            GalleryManager.openGallery(requestId4, galleryOptions, frameImageCallback);
                        }
                        break;

                    case 2:
                        // Blurs the slot's working file into blurImage with a radius of 5 and a
                        // sampling of 5. NO_CACHE forces a fresh read, so a file rewritten under
                        // the same path is not served from memory.
                        blurImage.setImageDrawable(null);
                        Picasso.with(getApplicationContext())
                                .load(new File(outputPaths[imageIndex]))
                                .transform(new BlurTransformation(getApplicationContext(), 5, 5))
                                .memoryPolicy(MemoryPolicy.NO_CACHE)
                                .into(blurImage);
                        break;

                    case 3:
                        // Delete only swaps the slot back to its select button. The working file
                        // on disk is left as it was.
                        if (imageIndex == 0) {
                            mainImage1.setVisibility(View.GONE);
                            selectImage1.setVisibility(View.VISIBLE);

                        } else if (imageIndex == 1) {
                            mainImage2.setVisibility(View.GONE);
                            selectImage2.setVisibility(View.VISIBLE);

                        } else if (imageIndex == 2) {
                            mainImage3.setVisibility(View.GONE);
                            selectImage3.setVisibility(View.VISIBLE);

                        } else if (imageIndex == 3) {
                            mainImage4.setVisibility(View.GONE);
                            selectImage4.setVisibility(View.VISIBLE);
                        }
                        break;

                    case 4:
                        rotateImage(imageIndex);
                        break;
                    default:
                        break;
                }
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Starts the text editor with request code 50. Its result becomes a StickerTextView in
     * onActivityResult.
     */
    public void openTextEditor() {
        Intent intent = new Intent(getApplicationContext(), TextFormatActivity.class);
        startActivityForResult(intent, 50);
    }

    /**
     * Rebuilds the background category list, installs it in categoryGrid and rebinds both grid
     * listeners for background mode. Category 0 opens the gallery for a picture, 1 opens the color
     * picker, and 2 and 3 fill the item grid from asset lists. Any other position only clears the
     * item list.
     */
    private void showBackgroundCategories() {
        backgroundCategories.clear();
        backgroundItems.clear();
        for (int j = 0; j < AppConstants.backgroundCategoryThumbs.length; j++) {
            backgroundCategory = new ArrayListForCheckBOSTCatagory();
            backgroundCategory.setDrawableThumb(AppConstants.backgroundCategoryThumbs[j]);
            backgroundCategory.setType(true);
            backgroundCategory.setID(j + "");
            backgroundCategories.add(backgroundCategory);
        }
        CategoryAdapter catagoryBOSTAdapter = new CategoryAdapter(getApplicationContext(), backgroundCategories);
        categoryGrid.setAdapter(catagoryBOSTAdapter);
        categoryGrid.setOnItemClickListener(new TwoWayAdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(TwoWayAdapterView<?> parent, View v, int position, long id) {

                idText = (TextView) v.findViewById(R.id.IDText);

                // Clearing first means a repeated tap replaces the item list rather than appending
                // to it.
                backgroundItems.clear();

                if (position == 0) {
                    imageLoaderConfig = new GalleryConfig.ImageLoaderConfigBuilder(
                            getApplicationContext(), imageLoader, themeConfig).setDisplayOptions(galleryOptions).setCacheOptions(new CacheOptions(false,
                            true)).build();
                    GalleryManager.init(imageLoaderConfig);
                    GalleryManager.openGallery(blurRequestId, galleryOptions, backgroundImageCallback);

                } else if (position == 1) {
                    // The chosen color arrives in onColorSelected, which paints blurImage's
                    // background.
                    ColorPickerDialogFragment dialog = ColorPickerDialogFragment.newInstance(0,
                            null, null, Color.BLACK, true);
                    dialog.setStyle(DialogFragment.STYLE_NORMAL,
                            R.style.Theme_AppCompat_Light_Dialog);
                    dialog.show(getFragmentManager(), "d");

                } else if (position == 2) {
                    // Items here get id 0 and category 3 items get id 1. setType(true) is what
                    // lets the item listener below apply them.
                    for (int i = 0; i < AppConstants.backgroundCategory2Items.length; i++) {
                        backgroundItem = new ArrayListForCheckBOSTItem();
                        backgroundItem.setID("0");
                        backgroundItem.setType(true);
                        backgroundItem.setDrawableThumb(AppConstants.backgroundCategory2Items[i]);
                        backgroundItem.setDrawableOrignal(AppConstants.backgroundCategory2Items[i]);
                        backgroundItems.add(backgroundItem);
                    }
                    // The item grid takes the category grid's place, and the back button shows so
                    // the user can return to the categories.
                    categoryGrid.setVisibility(View.GONE);
                    ItemAdapter catagoryBOSTItemAdapter = new ItemAdapter(getApplicationContext(), backgroundItems);
                    itemGrid.setAdapter(catagoryBOSTItemAdapter);
                    itemGrid.setVisibility(View.VISIBLE);
                    backButton.setVisibility(View.VISIBLE);

                } else if (position == 3) {
                    for (int i = 0; i < AppConstants.backgroundCategory3Items.length; i++) {
                        backgroundItem = new ArrayListForCheckBOSTItem();
                        backgroundItem.setID("1");
                        backgroundItem.setType(true);
                        backgroundItem.setType(true);
                        backgroundItem.setDrawableThumb(AppConstants.backgroundCategory3Items[i]);
                        backgroundItem.setDrawableOrignal(AppConstants.backgroundCategory3Items[i]);
                        backgroundItems.add(backgroundItem);
                        categoryGrid.setVisibility(View.GONE);
                        ItemAdapter catagoryBOSTItemAdapter = new ItemAdapter(getApplicationContext(), backgroundItems);

                        itemGrid.setAdapter(catagoryBOSTItemAdapter);
                        itemGrid.setVisibility(View.VISIBLE);
                        backButton.setVisibility(View.VISIBLE);
                    }
                }
            }

        });
        // Item taps index backgroundItems. This holds only while itemGrid's adapter was built from
        // that list, which showBackgroundCategories guarantees by installing this listener in the
        // same call.
        itemGrid.setOnItemClickListener(new TwoWayAdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(TwoWayAdapterView<?> parent, View v, int position, long id) {
                // Only items typed true are applied. blurImage is cleared first and then given the
                // item's asset bitmap.
                if (backgroundItems.get(position).getType()) {
                    blurImage.setImageDrawable(null);
                    blurImage.setImageBitmap(backgroundItems.get(position).getBitmapFromAsset(getApplicationContext()));
                }
            }
        });
    }

    /**
     * Overlay counterpart of showBackgroundCategories. Category 0 sets the overlay to the none
     * drawable, and 1 and 2 open item grids from asset lists. An item tap puts the chosen asset
     * bitmap into overlayImage.
     */
    private void showOverlayCategories() {
        overlayCategories.clear();
        overlayItems.clear();
        for (int j = 0; j < AppConstants.overlayCategoryThumbs.length; j++) {
            overlayCategory = new ArrayListForCheckBOSTCatagory();
            overlayCategory.setDrawableThumb(AppConstants.overlayCategoryThumbs[j]);
            overlayCategory.setType(true);
            overlayCategory.setID(j + "");
            overlayCategories.add(overlayCategory);
        }
        CategoryAdapter catagoryBOSTAdapter = new CategoryAdapter(getApplicationContext(), overlayCategories);
        categoryGrid.setAdapter(catagoryBOSTAdapter);
        categoryGrid.setOnItemClickListener(new TwoWayAdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(TwoWayAdapterView<?> parent, View v, int position, long id) {
                idText = (TextView) v.findViewById(R.id.IDText);

                // Clearing first makes each category tap replace the items. Position 0 leaves the
                // list empty and does not touch grid visibility.
                overlayItems.clear();
                if (position == 0) {
                    overlayImage.setImageResource(R.drawable.none);

                } else if (position == 1) {
                    for (int i = 0; i < AppConstants.overlayCategory1Items.length; i++) {
                        overlayItem = new ArrayListForCheckBOSTItem();
                        overlayItem.setID("0");
                        overlayItem.setType(true);
                        overlayItem.setDrawableThumb(AppConstants.overlayCategory1Items[i]);
                        overlayItem.setDrawableOrignal(AppConstants.overlayCategory1Items[i]);
                        overlayItems.add(overlayItem);
                        categoryGrid.setVisibility(View.GONE);
                        ItemAdapter catagoryBOSTItemAdapter = new ItemAdapter(getApplicationContext(), overlayItems);
                        itemGrid.setAdapter(catagoryBOSTItemAdapter);
                        itemGrid.setVisibility(View.VISIBLE);
                        backButton.setVisibility(View.VISIBLE);
                    }
                } else if (position == 2) {
                    for (int i = 0; i < AppConstants.overlayCategory2Items.length; i++) {
                        overlayItem = new ArrayListForCheckBOSTItem();
                        overlayItem.setID("1");
                        overlayItem.setType(true);
                        overlayItem.setType(true);
                        overlayItem.setDrawableThumb(AppConstants.overlayCategory2Items[i]);
                        overlayItem.setDrawableOrignal(AppConstants.overlayCategory2Items[i]);
                        overlayItems.add(overlayItem);
                        categoryGrid.setVisibility(View.GONE);
                        ItemAdapter catagoryBOSTItemAdapter = new ItemAdapter(getApplicationContext(), overlayItems);
                        itemGrid.setAdapter(catagoryBOSTItemAdapter);
                        itemGrid.setVisibility(View.VISIBLE);
                        backButton.setVisibility(View.VISIBLE);
                    }
                }
            }

        });
        // Item taps index overlayItems, the list the overlay category handler gives to itemGrid's
        // adapter.
        itemGrid.setOnItemClickListener(new TwoWayAdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(TwoWayAdapterView<?> parent, View v, int position, long id) {
                if (overlayItems.get(position).getType()) {

                    overlayImage.setImageBitmap(overlayItems.get(position).getBitmapFromAsset(getApplicationContext()));
                }
            }
        });
    }

    /**
     * Sticker counterpart with four item categories. Unlike the other modes, the grid swap below
     * runs after the if chain on every tap, and each item tap creates a new StickerImageView
     * rather than replacing an image.
     */
    private void showStickerCategories() {
        stickerCategories.clear();
        stickerItems.clear();
        for (int j = 0; j < AppConstants.stickerCategoryThumbs.length; j++) {
            stickerCategory = new ArrayListForCheckBOSTCatagory();
            stickerCategory.setDrawableThumb(AppConstants.stickerCategoryThumbs[j]);
            stickerCategory.setType(true);
            stickerCategory.setID(j + "");
            stickerCategories.add(stickerCategory);
        }
        CategoryAdapter catagoryBOSTAdapter = new CategoryAdapter(getApplicationContext(), stickerCategories);
        categoryGrid.setAdapter(catagoryBOSTAdapter);

        categoryGrid.setOnItemClickListener(new TwoWayAdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(TwoWayAdapterView<?> parent, View v, int position, long id) {
                idText = (TextView) v.findViewById(R.id.IDText);

                stickerItems.clear();

                if (position == 0) {
                    for (int i = 0; i < AppConstants.stickerCategory0Items.length; i++) {
                        stickerItem = new ArrayListForCheckBOSTItem();
                        stickerItem.setID("0");
                        stickerItem.setType(true);
                        stickerItem.setDrawableThumb(AppConstants.stickerCategory0Items[i]);
                        stickerItem.setDrawableOrignal(AppConstants.stickerCategory0Items[i]);
                        stickerItems.add(stickerItem);
                    }
                } else if (position == 1) {
                    for (int i = 0; i < AppConstants.stickerCategory1Items.length; i++) {
                        stickerItem = new ArrayListForCheckBOSTItem();
                        stickerItem.setID("1");
                        stickerItem.setType(true);
                        stickerItem.setDrawableThumb(AppConstants.stickerCategory1Items[i]);
                        stickerItem.setDrawableOrignal(AppConstants.stickerCategory1Items[i]);
                        stickerItems.add(stickerItem);
                    }
                } else if (position == 2) {
                    for (int i = 0; i < AppConstants.stickerCategory2Items.length; i++) {
                        stickerItem = new ArrayListForCheckBOSTItem();
                        stickerItem.setID("1");
                        stickerItem.setType(true);
                        stickerItem.setDrawableThumb(AppConstants.stickerCategory2Items[i]);
                        stickerItem.setDrawableOrignal(AppConstants.stickerCategory2Items[i]);
                        stickerItems.add(stickerItem);
                        Log.e("3", "3");
                    }
                } else if (position == 3) {
                    for (int i = 0; i < AppConstants.stickerCategory3Items.length; i++) {
                        stickerItem = new ArrayListForCheckBOSTItem();
                        stickerItem.setID("1");
                        stickerItem.setType(true);
                        stickerItem.setDrawableThumb(AppConstants.stickerCategory3Items[i]);
                        stickerItem.setDrawableOrignal(AppConstants.stickerCategory3Items[i]);
                        stickerItems.add(stickerItem);
                        Log.e("4", "4");
                    }
                }
                // This runs for every category tap. A position above 3 opens an empty item grid,
                // because stickerItems was cleared above.
                categoryGrid.setVisibility(View.GONE);
                ItemAdapter catagoryBOSTItemAdapter = new ItemAdapter(getApplicationContext(), stickerItems);
                itemGrid.setAdapter(catagoryBOSTItemAdapter);
                itemGrid.setVisibility(View.VISIBLE);
                backButton.setVisibility(View.VISIBLE);
            }
        });
        // The three show*Categories methods share one itemGrid, so each call replaces the item
        // click listener. Whichever method ran last decides what an item tap does, and its
        // position indexes that method's own list (here stickerItems). Any new mode that fills
        // itemGrid must set its own listener the same way.
        itemGrid.setOnItemClickListener(new TwoWayAdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(TwoWayAdapterView<?> parent, View v, int position, long id) {
                // The counter advances on every tap, even for an item not typed true, so sticker
                // ids can skip numbers. They stay distinct, which the click handler relies on.
                imageStickerId++;
                if (stickerItems.get(position).getType()) {
                    // Each tap adds a new sticker with hidden handles, so tapping the same asset
                    // twice gives two independent stickers.
                    final StickerImageView sticker = new StickerImageView(getApplicationContext());
                    sticker.setId(imageStickerId);
                    sticker.setControlItemsHidden(true);
                    sticker.setImageBitmap(stickerItems.get(position).getBitmapFromAsset(getApplicationContext()));
                    // The same toggle as for text stickers: only the tapped image sticker shows
                    // handles and comes to the front, while all text sticker handles hide.
                    sticker.setOnStickerClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (sticker.isControlItemsVisible()) {
                                sticker.setControlItemsHidden(true);
                            } else {
                                for (int i = 0; i < stickerImages.size(); i++) {
                                    if (stickerImages.get(i).getId() == view.getId()) {
                                        stickerImages.get(i).setControlItemsHidden(false);
                                        stickerImages.get(i).bringToFront();
                                    } else {
                                        stickerImages.get(i).setControlItemsHidden(true);
                                    }
                                }

                                for (int i = 0; i < stickerTexts.size(); i++) {
                                    StickerTextView textSticker = stickerTexts.get(i);
                                    if (textSticker != null) {
                                        textSticker.setControlItemsHidden(true);
                                    }
                                }
                            }
                        }
                    });
                    // Recorded in stickerImages so that saving and the tap toggles can reach its
                    // handles.
                    stickerImages.add(sticker);
                    stickerLayout.addView(sticker);
                }
            }
        });
    }

    @Override
    public void onResume() {
        cardUnselect1.setVisibility(View.VISIBLE);
        cardUnselect2.setVisibility(View.VISIBLE);
        cardUnselect3.setVisibility(View.VISIBLE);
        cardUnselect4.setVisibility(View.VISIBLE);
        cardSelect1.setVisibility(View.GONE);
        cardSelect2.setVisibility(View.GONE);
        cardSelect3.setVisibility(View.GONE);
        cardSelect4.setVisibility(View.GONE);
        backgroundItems.clear();
        backgroundCategories.clear();
        overlayItems.clear();
        overlayCategories.clear();
        stickerItems.clear();
        stickerCategories.clear();
        itemGrid.setVisibility(View.GONE);
        backButton.setVisibility(View.GONE);
        categoryGrid.setVisibility(View.GONE);
        super.onResume();
    }

    @Override
    public void onPause() {
        cardUnselect1.setVisibility(View.VISIBLE);
        cardUnselect2.setVisibility(View.VISIBLE);
        cardUnselect3.setVisibility(View.VISIBLE);
        cardUnselect4.setVisibility(View.VISIBLE);
        cardSelect1.setVisibility(View.GONE);
        cardSelect2.setVisibility(View.GONE);
        cardSelect3.setVisibility(View.GONE);
        cardSelect4.setVisibility(View.GONE);
        backgroundItems.clear();
        backgroundCategories.clear();
        overlayItems.clear();
        overlayCategories.clear();
        stickerItems.clear();
        stickerCategories.clear();
        itemGrid.setVisibility(View.GONE);
        backButton.setVisibility(View.GONE);
        categoryGrid.setVisibility(View.GONE);

        super.onPause();
    }

    @Override
    public void onDialogDismissed(int dialogId) {

    }

    @Override
    public void onColorSelected(int dialogId, int color) {
        blurImage.setImageDrawable(null);
        blurImage.setBackgroundColor(color);
        selectedColor = color;
        hasBlurColor = true;
    }

    /**
     * Turns only the slot's view; the working file is unchanged, so Edit and the blur option still
     * read the unrotated picture.
     */
    private void rotateImage(int index) {
        SubsamplingScaleImageView[] mainImages = {mainImage1, mainImage2, mainImage3, mainImage4};
        int curOrientation = mainImages[index].getOrientation();
        // Adds 90 degrees and wraps at 360, so repeated rotations go 0, 90, 180, 270 and back to
        // 0, since (270 + 90) % 360 is 0.
        mainImages[index].setOrientation((curOrientation + 90) % 360);
    }


}
