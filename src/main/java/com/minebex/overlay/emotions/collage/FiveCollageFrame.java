/*
 * Runs a five-slot photo collage editor. The layout comes from the "Position" extra, and
 * ImageCopyTask copies the "Path" photos into the fixed JPEG files in tempPaths, which every later
 * step (edit, blur, replace) reads and rewrites by slot index. Gallery picks return through
 * mainPickListener or blurPickListener, told apart by pick code, while FilterActivity and
 * TextFormatActivity return through onActivityResult, told apart by request code. Four bottom tabs
 * share one category grid and one item grid, so each show*Categories method refills them and
 * rebinds both click listeners. Saving draws fullImageLayout into a bitmap, writes a JPEG and
 * hands its path to ShareActivitySingle.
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
import java.util.Random;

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

public class FiveCollageFrame extends AppCompatActivity implements ColorPickerDialogFragment.ColorPickerDialogListener {
    /**
     * Indexed by the "Position" intent extra in onCreate, so valid positions are 0 to 7, and any
     * other value throws ArrayIndexOutOfBoundsException before the screen is shown. Each of these
     * layouts has to contain every view id that bindViews looks up.
     */
    public Integer[] layoutIds = {R.layout.five_collage_frame1,
            R.layout.five_collage_frame2, R.layout.five_collage_frame3,
            R.layout.five_collage_frame4, R.layout.five_collage_frame5,
            R.layout.five_collage_frame6, R.layout.five_collage_frame7,
            R.layout.five_collage_frame8,
    };
    /**
     * Tab cards come in pairs: a tab's unselect card is shown while the tab is closed, and its
     * select card while it is open. Card 1 is the background tab, 2 the overlay tab, 3 the sticker
     * tab and 4 the text tab.
     */
    LinearLayout unselectCard1, unselectCard2, unselectCard3, unselectCard4;
    LinearLayout selectCard1, selectCard2, selectCard3, selectCard4;
    LinearLayout bannerAdContainer;
    /**
     * Source photo paths from the "Path" extra. Entry i is copied into tempPaths[i] and shown in
     * slot i, so at most five entries fit.
     */
    String[] imagePaths;
    /**
     * Request codes handed to GalleryManager.openGallery. mainPickListener compares the returned
     * code against them to find the slot, so they must stay distinct from each other and from
     * blurPickCode.
     */
    Integer pickCode1, pickCode2, pickCode3, pickCode4, pickCode5;
    ImageView backgroundBlurLayer;
    Animation animSelect1, animUnselect4, animSelect2, animSelect3;
    private ImageView mainSelect1, mainSelect2, mainSelect3, mainSelect4, mainSelect5;
    SubsamplingScaleImageView mainImage1, mainImage2, mainImage3, mainImage4,
            mainImage5;
    RelativeLayout processLayout, fullImageLayout;
    TextView selectedIdText;
    ImageView bigGearImage, smallGearImage, textStickerIcon, noTextStickerIcon,
            textBackgroundIcon, noTextBackgroundIcon, textOverlayIcon,
            noTextOverlayIcon;
    FrameLayout stickerLayout, textLayout;
    private TwoWayGridView gridCategory, gridItem;
    ArrayListForCheckBOSTCatagory firstCategory, secondCategory,
            thirdCategory;
    ArrayListForCheckBOSTItem firstItem, secondItem, thirdItem;
    Toolbar toolbar;
    GalleryConfig coreConfig;
    DisplayOptions featureConfig;
    ImageLoader imageLoader;
    ThemeConfig themeConfig;
    CacheOptions cacheOptions;
    /**
     * Read only by onBackPressed, where false makes the back key open the save-or-exit dialog.
     */
    Boolean isSaved = false;
    /**
     * Last color chosen in the color picker. onColorSelected sets it together with
     * isColorBackground.
     */
    int backgroundColor = 0;
    int textColor;
    Boolean isColorBackground = false;
    String stickerText;
    String fontFamily;
    private List<PhotoInfo> selectedPhotos;
    private ImageView blurImage, backButton, overlayImage;
    /**
     * Pick code of the background-photo gallery. blurPickListener answers it, not
     * mainPickListener.
     */
    private static int blurPickCode = 150;
    /**
     * Backing lists for the shared grids. The "first" lists belong to the background tab, "second"
     * to the overlay tab and "third" to the sticker tab. The item-grid listeners index these lists
     * by click position, so a list must match the adapter currently showing.
     */
    private ArrayList<ArrayListForCheckBOSTCatagory> firstCategories = new ArrayList<ArrayListForCheckBOSTCatagory>();
    private ArrayList<ArrayListForCheckBOSTCatagory> secondCategories = new ArrayList<ArrayListForCheckBOSTCatagory>();
    private ArrayList<ArrayListForCheckBOSTCatagory> thirdCategories = new ArrayList<ArrayListForCheckBOSTCatagory>();
    private ArrayList<ArrayListForCheckBOSTItem> firstItems = new ArrayList<ArrayListForCheckBOSTItem>();
    private ArrayList<ArrayListForCheckBOSTItem> secondItems = new ArrayList<ArrayListForCheckBOSTItem>();
    private ArrayList<ArrayListForCheckBOSTItem> thirdItems = new ArrayList<ArrayListForCheckBOSTItem>();

    private ArrayList<String> unusedStringList1 = new ArrayList<String>();
    private ArrayList<String> unusedStringList2 = new ArrayList<String>();
    private ArrayList<String> unusedStringList3 = new ArrayList<String>();
    private ArrayList<String> unusedStringList4 = new ArrayList<String>();
    private ArrayList<String> unusedStringList5 = new ArrayList<String>();
    private ArrayList<String> unusedStringList6 = new ArrayList<String>();
    private ArrayList<String> unusedStringList7 = new ArrayList<String>();
    private ArrayList<String> unusedStringList8 = new ArrayList<String>();
    private ArrayList<String> unusedStringList9 = new ArrayList<String>();
    private ArrayList<String> unusedStringList10 = new ArrayList<String>();
    private ArrayList<String> unusedStringList11 = new ArrayList<String>();
    private ArrayList<String> unusedStringList12 = new ArrayList<String>();
    private ArrayList<String> unusedStringList13 = new ArrayList<String>();
    private ArrayList<String> unusedStringList14 = new ArrayList<String>();
    private ArrayList<String> unusedStringList15 = new ArrayList<String>();
    private ArrayList<String> unusedStringList16 = new ArrayList<String>();
    private ArrayList<String> unusedStringList17 = new ArrayList<String>();
    private ArrayList<String> unusedStringList18 = new ArrayList<String>();
    private ArrayList<String> unusedStringList19 = new ArrayList<String>();
    private ArrayList<String> unusedStringList20 = new ArrayList<String>();
    private ArrayList<String> unusedStringList21 = new ArrayList<String>();
    /**
     * One fixed temp file per slot under .collagetemp on external storage. Index i belongs to slot
     * i+1, pickCode(i+1) and edit request code 11+i. Every pick or edit overwrites these files,
     * and the slot views always reload from them.
     */
    String[] tempPaths = {Environment.getExternalStorageDirectory()
            + File.separator + ".collagetemp" + File.separator + "IMG1.jpeg",
            Environment.getExternalStorageDirectory() + File.separator
                    + ".collagetemp" + File.separator + "IMG2.jpeg",
            Environment.getExternalStorageDirectory() + File.separator
                    + ".collagetemp" + File.separator + "IMG3.jpeg",
            Environment.getExternalStorageDirectory() + File.separator
                    + ".collagetemp" + File.separator + "IMG4.jpeg",
            Environment.getExternalStorageDirectory() + File.separator
                    + ".collagetemp" + File.separator + "IMG5.jpeg"};
    private AdView bannerAd;
    private InterstitialAd interstitialAd;
    private AdRequest adRequest;
    /**
     * Id counters for new stickers. The click handlers find a tapped sticker in its list by this
     * id. Text and image stickers use separate counters and separate lists, so an id only needs to
     * be unique inside one list.
     */
    int stickerImageId = 0;
    int stickerTextId = 0;
    /**
     * Every sticker created here is kept in one of these lists, so selection changes and saving
     * can hide the control handles of all of them.
     */
    private ArrayList<StickerImageView> stickerImages = new ArrayList<StickerImageView>();
    private ArrayList<StickerTextView> stickerTexts = new ArrayList<StickerTextView>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The window feature must be requested before the content view is set. The fullscreen flag
        // hides the status bar for the collage screen.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);

        // If the extra is missing, the default 0 selects the first frame layout.
        int pos = getIntent().getIntExtra("Position", 0);
        setContentView(layoutIds[pos]);

        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        toolbar.setTitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Photo Collage");

        // bindViews has to run before bindCardListeners, which attaches listeners to the views it
        // found. It must also run before ImageCopyTask is built, because that task captures the
        // slot views in its field initializers.
        bindViews();
        bindCardListeners();

        // One AdRequest serves both the banner and the interstitial. Neither loads here; both load
        // in ImageCopyTask once the last slot image has loaded.
        adRequest = new AdRequest.Builder().build();
        interstitialAd = new InterstitialAd(this);
        Random randomGenerator1 = new Random();
        int index1 = randomGenerator1.nextInt(2);
        if (index1 == 1) {
            interstitialAd.setAdUnitId(getResources().getString(R.string.ad_interstial));
        } else {
            interstitialAd.setAdUnitId(getResources().getString(R.string.ad_interstial));
        }
        // The banner view is created in code and placed into the BannerAd container from the
        // layout.
        bannerAd = new AdView(this);
        bannerAd.setAdSize(AdSize.BANNER);
        bannerAd.setAdUnitId(getResources().getString(R.string.ad_banner));
        bannerAdContainer.addView(bannerAd);

        imagePaths = getIntent().getStringArrayExtra("Path");
        // The blur layer shows a default background image until the user picks one.
        backgroundBlurLayer.setImageResource(AppConstants.defaultBlurBackground);

        // The task copies the files off the main thread. Its onPostExecute is posted to the main
        // thread, so it can only run after onCreate returns and every listener below is attached.
        new ImageCopyTask().execute();

        pickCode1 = 1000;
        pickCode2 = 2000;
        pickCode3 = 3000;
        pickCode4 = 4000;
        pickCode5 = 5000;
        // Each gallery callback replaces the contents of this list and reads only its first entry.
        selectedPhotos = new ArrayList<>();
        selectedPhotos.clear();
        // All tabs start closed, with every select card hidden.
        selectCard1.setVisibility(View.GONE);
        selectCard2.setVisibility(View.GONE);
        selectCard3.setVisibility(View.GONE);
        selectCard4.setVisibility(View.GONE);

        // Theme shared by every gallery opened from this screen.
        themeConfig = new ThemeConfig.Builder()
                .setEditPhotoBackground(getApplicationContext().getResources().getDrawable(R.drawable.background_image))
                .setPreviewBackground(getApplicationContext().getResources().getDrawable(R.drawable.background_image))
                .setTitleBarColor(R.color.transpent).setCheckNormalColor(R.color.transpent)
                .setTitleTextColor(R.color.transpent).setTitleBarColor(R.color.white)
                .setButtonColor(R.color.transpent).setIconColor(Color.BLACK).build();
        // Four separate Animation objects are loaded from the same resource. animUnselect4 gets
        // its own listener in bindCardListeners, and because it is a separate object that listener
        // fires only for the text tab.
        animSelect3 = AnimationUtils.loadAnimation(
                getApplicationContext(),
                R.anim.anim_jump);
        animUnselect4 = AnimationUtils.loadAnimation(
                getApplicationContext(),
                R.anim.anim_jump);
        animSelect1 = AnimationUtils.loadAnimation(
                getApplicationContext(),
                R.anim.anim_jump);
        animSelect2 = AnimationUtils.loadAnimation(
                getApplicationContext(),
                R.anim.anim_jump);

        // The loader, cache options and display options are built once and reused each time a
        // gallery config is rebuilt below.
        imageLoader = new GlideImageLoader();
        cacheOptions = new CacheOptions(false, true);
        featureConfig = new DisplayOptions.GalleryOptionsBuilder().setEnableCamera(true)
                .setEnableEdit(true).setEnableCrop(true).setEnableRotate(true).setEnablePreview(true)
                .setForceCrop(false).setCropSquare(false)
                .setForceCropEdit(false).build();

        // Each tap rebuilds the gallery config and re-initialises GalleryManager before opening
        // it, so the gallery always runs with this screen's loader and theme. pickCode1 tells
        // mainPickListener to fill slot 1, and the other four slot buttons do the same with their
        // own pick codes.
        mainSelect1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                coreConfig = new GalleryConfig.ImageLoaderConfigBuilder(
                        getApplicationContext(), imageLoader, themeConfig)
                        .setDisplayOptions(featureConfig)
                        .setCacheOptions(new CacheOptions(false, true)).build();
                GalleryManager.init(coreConfig);
                GalleryManager.openGallery(pickCode1, featureConfig, mainPickListener);
            }
        });
        // Same steps as slot 1. pickCode2 routes the result to mainImage2 and tempPaths[1].
        mainSelect2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                coreConfig = new GalleryConfig.ImageLoaderConfigBuilder(
                        getApplicationContext(), imageLoader, themeConfig)
                        .setDisplayOptions(featureConfig)
                        .setCacheOptions(new CacheOptions(false, true)).build();
                GalleryManager.init(coreConfig);
                GalleryManager.openGallery(pickCode2, featureConfig, mainPickListener);

            }
        });
        // Same steps. pickCode3 routes the result to mainImage3 and tempPaths[2].
        mainSelect3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                coreConfig = new GalleryConfig.ImageLoaderConfigBuilder(
                        getApplicationContext(), imageLoader, themeConfig)
                        .setDisplayOptions(featureConfig)
                        .setCacheOptions(new CacheOptions(false, true)).build();
                GalleryManager.init(coreConfig);
                GalleryManager.openGallery(pickCode3, featureConfig, mainPickListener);
            }
        });
        // Same steps. pickCode4 routes the result to mainImage4 and tempPaths[3].
        mainSelect4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                coreConfig = new GalleryConfig.ImageLoaderConfigBuilder(
                        getApplicationContext(), imageLoader, themeConfig)
                        .setDisplayOptions(featureConfig)
                        .setCacheOptions(new CacheOptions(false, true)).build();
                GalleryManager.init(coreConfig);
                GalleryManager.openGallery(pickCode4, featureConfig, mainPickListener);
            }
        });
        // Same steps. pickCode5 routes the result to mainImage5 and tempPaths[4].
        mainSelect5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                coreConfig = new GalleryConfig.ImageLoaderConfigBuilder(
                        getApplicationContext(), imageLoader, themeConfig)
                        .setDisplayOptions(featureConfig)
                        .setCacheOptions(new CacheOptions(false, true)).build();
                GalleryManager.init(coreConfig);
                GalleryManager.openGallery(pickCode5, featureConfig, mainPickListener);
            }
        });

        // A long press on a photo opens its option menu
        final GestureDetector mainGestureDetector1 = new GestureDetector(this,
                new GestureDetector.SimpleOnGestureListener() {
                    // Detector 1 is wired to mainImage1 below and passes 0, its index into
                    // tempPaths. Detector n likewise passes n-1.
                    public void onLongPress(MotionEvent e) {
                        showImageOptions(0);
                    }
                });
        final GestureDetector mainGestureDetector2 = new GestureDetector(this,
                new GestureDetector.SimpleOnGestureListener() {
                    public void onLongPress(MotionEvent e) {
                        showImageOptions(1);
                    }
                });
        final GestureDetector mainGestureDetector3 = new GestureDetector(this,
                new GestureDetector.SimpleOnGestureListener() {
                    public void onLongPress(MotionEvent e) {
                        showImageOptions(2);
                    }
                });
        final GestureDetector mainGestureDetector4 = new GestureDetector(this,
                new GestureDetector.SimpleOnGestureListener() {
                    public void onLongPress(MotionEvent e) {
                        showImageOptions(3);
                    }
                });
        final GestureDetector mainGestureDetector5 = new GestureDetector(this,
                new GestureDetector.SimpleOnGestureListener() {
                    public void onLongPress(MotionEvent e) {
                        showImageOptions(4);
                    }
                });
        // When the detector does not consume an event, onTouch returns false and the event goes on
        // to the image view's own touch handling, so panning and zooming still work while a long
        // press is being detected. The other four slots are wired the same way.
        mainImage1.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return mainGestureDetector1.onTouchEvent(event);

            }
        });
        mainImage2.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return mainGestureDetector2.onTouchEvent(event);

            }
        });
        mainImage3.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return mainGestureDetector3.onTouchEvent(event);

            }
        });
        mainImage4.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return mainGestureDetector4.onTouchEvent(event);

            }
        });
        mainImage5.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return mainGestureDetector5.onTouchEvent(event);

            }
        });
    }

    /**
     * Only the last slot's onImageLoaded calls this, so the interstitial is not requested until
     * the collage images are on screen. It is shown later only if isLoaded() reports true.
     */
    private void loadInterstitialAd() {
        interstitialAd.loadAd(adRequest);
    }

    /**
     * The tab bar works as four toggles. Opening a tab shows its select card, hides the other
     * select cards and fills the shared grids; tapping an open tab's select card closes it. The
     * text tab never stays open and launches the text editor instead.
     */
    private void bindCardListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The open tab is read from which select card is visible. Rebuilding that tab's
                // category list also rebinds both grid listeners to it. If no select card is
                // visible, the tap does nothing.
                if (selectCard1.getVisibility() == View.VISIBLE) {
                    gridItem.setVisibility(View.GONE);
                    backButton.setVisibility(View.GONE);
                    gridCategory.setVisibility(View.VISIBLE);
                    showBackgroundCategories();
                } else if (selectCard2.getVisibility() == View.VISIBLE) {
                    gridItem.setVisibility(View.GONE);
                    backButton.setVisibility(View.GONE);
                    gridCategory.setVisibility(View.VISIBLE);
                    showOverlayCategories();
                } else if (selectCard3.getVisibility() == View.VISIBLE) {
                    gridItem.setVisibility(View.GONE);
                    backButton.setVisibility(View.GONE);
                    gridCategory.setVisibility(View.VISIBLE);
                    showStickerCategories();
                }
            }
        });
        selectCard1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Plays the closing icon animation, then closes the background tab: all unselect
                // cards return and both grids are hidden.
                noTextBackgroundIcon.startAnimation(animSelect1);
                selectCard1.setVisibility(View.GONE);
                unselectCard1.setVisibility(View.VISIBLE);
                unselectCard2.setVisibility(View.VISIBLE);
                unselectCard3.setVisibility(View.VISIBLE);
                unselectCard4.setVisibility(View.VISIBLE);
                gridItem.setVisibility(View.GONE);
                backButton.setVisibility(View.GONE);
                gridCategory.setVisibility(View.GONE);
            }
        });
        selectCard2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the overlay tab with the same steps as the background tab above.
                noTextOverlayIcon.startAnimation(animSelect2);
                selectCard2.setVisibility(View.GONE);
                unselectCard2.setVisibility(View.VISIBLE);
                unselectCard2.setVisibility(View.VISIBLE);
                unselectCard3.setVisibility(View.VISIBLE);
                unselectCard4.setVisibility(View.VISIBLE);
                gridItem.setVisibility(View.GONE);
                backButton.setVisibility(View.GONE);
                gridCategory.setVisibility(View.GONE);

            }
        });
        selectCard3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the sticker tab with the same steps.
                noTextStickerIcon.startAnimation(animSelect3);
                selectCard3.setVisibility(View.GONE);
                unselectCard3.setVisibility(View.VISIBLE);
                unselectCard2.setVisibility(View.VISIBLE);
                unselectCard3.setVisibility(View.VISIBLE);
                unselectCard4.setVisibility(View.VISIBLE);
                gridItem.setVisibility(View.GONE);
                backButton.setVisibility(View.GONE);
                gridCategory.setVisibility(View.GONE);

            }
        });
        unselectCard1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any other open tab plays its closing icon animation before the switch, because
                // only one select card stays visible afterwards.
                if (selectCard2.getVisibility() == View.VISIBLE) {
                    noTextOverlayIcon.startAnimation(animSelect2);
                }
                if (selectCard3.getVisibility() == View.VISIBLE) {
                    noTextStickerIcon.startAnimation(animSelect3);
                }
                textBackgroundIcon.startAnimation(animSelect1);
                unselectCard1.setVisibility(View.GONE);
                // Opening the tab shows the category grid, not the item grid.
                // showBackgroundCategories refills that grid and takes over both grid listeners.
                // The remaining lines force the other three tabs closed.
                selectCard1.setVisibility(View.VISIBLE);
                gridItem.setVisibility(View.GONE);
                backButton.setVisibility(View.GONE);
                gridCategory.setVisibility(View.VISIBLE);
                showBackgroundCategories();
                unselectCard2.setVisibility(View.VISIBLE);
                unselectCard3.setVisibility(View.VISIBLE);
                unselectCard4.setVisibility(View.VISIBLE);
                selectCard2.setVisibility(View.GONE);
                selectCard3.setVisibility(View.GONE);
                selectCard4.setVisibility(View.GONE);
            }
        });
        unselectCard2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the overlay tab with the same steps as the background tab, filling the
                // grids through showOverlayCategories.
                noTextOverlayIcon.startAnimation(animSelect2);
                if (selectCard1.getVisibility() == View.VISIBLE) {
                    noTextBackgroundIcon.startAnimation(animSelect1);
                }
                if (selectCard3.getVisibility() == View.VISIBLE) {
                    noTextStickerIcon.startAnimation(animSelect3);
                }
                textOverlayIcon.startAnimation(animSelect2);
                unselectCard2.setVisibility(View.GONE);
                selectCard2.setVisibility(View.VISIBLE);
                gridItem.setVisibility(View.GONE);
                backButton.setVisibility(View.GONE);
                gridCategory.setVisibility(View.VISIBLE);
                showOverlayCategories();
                unselectCard1.setVisibility(View.VISIBLE);
                unselectCard3.setVisibility(View.VISIBLE);
                unselectCard4.setVisibility(View.VISIBLE);

                selectCard1.setVisibility(View.GONE);
                selectCard3.setVisibility(View.GONE);
                selectCard4.setVisibility(View.GONE);

            }
        });
        unselectCard3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the sticker tab with the same steps, filling the grids through
                // showStickerCategories.
                textStickerIcon.startAnimation(animSelect3);
                if (selectCard1.getVisibility() == View.VISIBLE) {
                    noTextBackgroundIcon.startAnimation(animSelect1);
                }
                if (selectCard2.getVisibility() == View.VISIBLE) {
                    noTextOverlayIcon.startAnimation(animSelect2);
                }
                unselectCard3.setVisibility(View.GONE);
                selectCard3.setVisibility(View.VISIBLE);
                gridItem.setVisibility(View.GONE);
                backButton.setVisibility(View.GONE);
                gridCategory.setVisibility(View.VISIBLE);
                showStickerCategories();
                unselectCard2.setVisibility(View.VISIBLE);
                unselectCard1.setVisibility(View.VISIBLE);
                unselectCard4.setVisibility(View.VISIBLE);

                selectCard2.setVisibility(View.GONE);
                selectCard1.setVisibility(View.GONE);
                selectCard4.setVisibility(View.GONE);
            }
        });
        unselectCard4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is attached right after startAnimation and still receives the end,
                // because the animation only advances on later frames. Each tap replaces the
                // single listener on the shared animUnselect4 object, so one tap opens the editor
                // once.
                unselectCard4.startAnimation(animUnselect4);
                animUnselect4.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // If the item grid and the category grid are both visible, the item grid
                        // is dropped back to the category view. Every other tab is then shown
                        // closed before the text editor opens.
                        if (gridItem.getVisibility() == View.VISIBLE
                                && gridCategory.getVisibility() == View.VISIBLE) {
                            gridItem.setVisibility(View.GONE);
                            backButton.setVisibility(View.GONE);
                            gridCategory.setVisibility(View.VISIBLE);

                        }
                        unselectCard2.setVisibility(View.VISIBLE);
                        unselectCard3.setVisibility(View.VISIBLE);
                        unselectCard1.setVisibility(View.VISIBLE);
                        selectCard2.setVisibility(View.GONE);
                        selectCard3.setVisibility(View.GONE);
                        selectCard1.setVisibility(View.GONE);
                        // The editor's result comes back to onActivityResult under request code
                        // 50.
                        openTextEditor();
                    }
                });

            }
        });
    }

    /**
     * Every id looked up here must exist in each of the eight frame layouts. A missing id leaves
     * the field null, and the first call on it throws NullPointerException.
     */
    private void bindViews() {
        mainImage1 = (SubsamplingScaleImageView) findViewById(R.id.img_main1);
        mainImage2 = (SubsamplingScaleImageView) findViewById(R.id.img_main2);
        mainImage3 = (SubsamplingScaleImageView) findViewById(R.id.img_main3);
        mainImage4 = (SubsamplingScaleImageView) findViewById(R.id.img_main4);
        mainImage5 = (SubsamplingScaleImageView) findViewById(R.id.img_main5);
        blurImage = (ImageView) findViewById(R.id.img_blur);
        mainSelect1 = (ImageView) findViewById(R.id.img_main_select1);
        mainSelect2 = (ImageView) findViewById(R.id.img_main_select2);
        mainSelect3 = (ImageView) findViewById(R.id.img_main_select3);
        mainSelect4 = (ImageView) findViewById(R.id.img_main_select4);
        mainSelect5 = (ImageView) findViewById(R.id.img_main_select5);
        overlayImage = (ImageView) findViewById(R.id.Overlay);
        gridCategory = (TwoWayGridView) findViewById(R.id.gridviewForBOSTCatagory);
        gridItem = (TwoWayGridView) findViewById(R.id.gridviewForBOSTItem);
        backButton = (ImageView) findViewById(R.id.back);
        fullImageLayout = (RelativeLayout) findViewById(R.id.rlout_full_img);

        selectCard1 = (LinearLayout) findViewById(R.id.card_view_select1);
        selectCard2 = (LinearLayout) findViewById(R.id.card_view_select2);
        selectCard3 = (LinearLayout) findViewById(R.id.card_view_select3);
        selectCard4 = (LinearLayout) findViewById(R.id.card_view_select4);
        unselectCard1 = (LinearLayout) findViewById(R.id.card_view_unselect1);
        unselectCard2 = (LinearLayout) findViewById(R.id.card_view_unselect2);
        unselectCard3 = (LinearLayout) findViewById(R.id.card_view_unselect3);
        unselectCard4 = (LinearLayout) findViewById(R.id.card_view_unselect4);

        backgroundBlurLayer = (ImageView) findViewById(R.id.BackgroundBlurLayer);
        textLayout = (FrameLayout) findViewById(R.id.TextLayout);
        stickerLayout = (FrameLayout) findViewById(R.id.StickerLayout);
        processLayout = (RelativeLayout) findViewById(R.id.processLout);
        bigGearImage = (ImageView) findViewById(R.id.bigGear);
        smallGearImage = (ImageView) findViewById(R.id.smallGear);
        bannerAdContainer = (LinearLayout) findViewById(R.id.BannerAd);
        noTextStickerIcon = (ImageView) findViewById(R.id.ImageWithoutTextSticker);
        textStickerIcon = (ImageView) findViewById(R.id.ImageWithTextSticker);
        noTextBackgroundIcon = (ImageView) findViewById(R.id.ImageWithoutTextBackground);
        textBackgroundIcon = (ImageView) findViewById(R.id.ImageWithTextBackground);
        noTextOverlayIcon = (ImageView) findViewById(R.id.ImageWithoutTextOverlay);
        textOverlayIcon = (ImageView) findViewById(R.id.ImageWithTextOverlay);
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode,
                                 final Intent intent) {

        // Cancelled or failed results leave the screen unchanged. Code 50 is the text editor, 10
        // replaces the background image from a URI, and 11 to 15 are FilterActivity results for
        // slots 1 to 5.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == 50) {
            if (resultCode == RESULT_OK) {
                // The text editor returns the text in "Text", the color in "Color" and the font in
                // "Font". A color of 0, which is also the default when the extra is absent, keeps
                // the sticker's own color. A null font keeps the sticker's own font.
                stickerText = intent.getStringExtra("Text");
                textColor = intent.getIntExtra("Color", 0);
                fontFamily = intent.getStringExtra("Font");
                final StickerTextView st = new StickerTextView(
                        getApplicationContext());
                // The first text sticker gets id 1. The click handler below uses this id to find
                // the sticker in stickerTexts.
                stickerTextId = stickerTextId + 1;
                st.setId(stickerTextId);
                st.setText(stickerText);
                if (textColor != 0) {
                    st.setTextColor(textColor);
                }
                if (fontFamily != null) {
                    st.setTextFamily(fontFamily);
                }
                stickerTexts.add(st);
                // A new sticker starts with its handles hidden, so it does not look selected next
                // to a sticker that already is.
                st.setControlItemsHidden(true);

                // Tapping a selected sticker deselects it; otherwise it becomes the only selected one
                st.setOnStickerClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (st.isControlItemsVisible()) {
                            st.setControlItemsHidden(true);
                        } else {
                            // bringToFront reorders the sticker only inside textLayout, so text
                            // stickers stay in their own layer, separate from the image stickers
                            // in stickerLayout. The loop over stickerImages then hides every image
                            // sticker's handles, so at most one sticker across both lists shows
                            // handles.
                            for (int loop = 0; loop < stickerTexts.size(); loop++) {
                                if (stickerTexts.get(loop).getId() == v.getId()) {
                                    stickerTexts.get(loop)
                                            .setControlItemsHidden(false);
                                    stickerTexts.get(loop)
                                            .bringToFront();
                                } else {
                                    stickerTexts.get(loop)
                                            .setControlItemsHidden(true);
                                }
                            }
                            for (int loop = 0; loop < stickerImages
                                    .size(); loop++) {
                                StickerImageView voSticker = stickerImages
                                        .get(loop);
                                if (voSticker != null) {
                                    voSticker.setControlItemsHidden(true);
                                }
                            }
                        }
                    }
                });

                // After the sticker is added, the tab bar is reset to all closed, the grid lists
                // are emptied and both grids are hidden. onResume performs the same reset.
                textLayout.addView(st);
                unselectCard1.setVisibility(View.VISIBLE);
                unselectCard2.setVisibility(View.VISIBLE);
                unselectCard3.setVisibility(View.VISIBLE);
                unselectCard4.setVisibility(View.VISIBLE);
                firstItems.clear();
                firstCategories.clear();
                secondItems.clear();
                secondCategories.clear();
                thirdItems.clear();
                thirdCategories.clear();
                gridItem.setVisibility(View.GONE);
                backButton.setVisibility(View.GONE);
                gridCategory.setVisibility(View.GONE);
            }
        } else if (requestCode == 10) {
            if (resultCode == RESULT_OK) {
                // A missing "ImageUri" extra leaves uri null, and Uri.parse then throws
                // NullPointerException.
                String uri = intent.getStringExtra("ImageUri");
                Uri myUri = Uri.parse(uri);
                // Clearing the drawable first makes ImageView forget its current URI, so
                // setImageURI is not skipped when the result has the same URI as the image already
                // shown.
                blurImage.setImageDrawable(null);
                blurImage.setImageURI(myUri);
            }
        } else if (requestCode == 11) {
            if (resultCode == RESULT_OK) {
                String uri = intent.getStringExtra("ImageUri");
                Uri myUri = Uri.parse(uri);
                // The edited file is copied back over tempPaths[0], so later edits, blurs and
                // picks for slot 1 start from the edited version. If the copy fails, it is only
                // logged, and the slot reloads whatever the temp file still holds. Codes 12 to 15
                // do the same for slots 2 to 5.
                String getFilename = myUri.getPath();
                File tempFile = new File(getFilename);
                File targetFile = new File(tempPaths[0]);
                try {
                    FileCopier.copyFile(tempFile, targetFile);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                mainImage1.setImage(BitmapSourceUtil.fromPath(tempPaths[0]));
            }
        } else if (requestCode == 12) {
            if (resultCode == RESULT_OK) {
                String uri = intent.getStringExtra("ImageUri");
                Uri myUri = Uri.parse(uri);
                String getFilename = myUri.getPath();
                File tempFile = new File(getFilename);
                File targetFile = new File(tempPaths[1]);
                try {
                    FileCopier.copyFile(tempFile, targetFile);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Slot 2 reloads from tempPaths[1], the file the copy just replaced.
                mainImage2.setImage(BitmapSourceUtil.fromPath(tempPaths[1]));
            }
        } else if (requestCode == 13) {
            if (resultCode == RESULT_OK) {
                String uri = intent.getStringExtra("ImageUri");
                Uri myUri = Uri.parse(uri);
                String getFilename = myUri.getPath();
                File tempFile = new File(getFilename);
                File targetFile = new File(tempPaths[2]);
                try {
                    FileCopier.copyFile(tempFile, targetFile);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                mainImage3.setImage(BitmapSourceUtil.fromPath(tempPaths[2]));
            }
        } else if (requestCode == 14) {
            if (resultCode == RESULT_OK) {
                String uri = intent.getStringExtra("ImageUri");
                Uri myUri = Uri.parse(uri);
                String getFilename = myUri.getPath();
                File tempFile = new File(getFilename);
                File targetFile = new File(tempPaths[3]);
                try {
                    FileCopier.copyFile(tempFile, targetFile);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                mainImage4.setImage(BitmapSourceUtil.fromPath(tempPaths[3]));
            }
        } else if (requestCode == 15) {
            if (resultCode == RESULT_OK) {
                String uri = intent.getStringExtra("ImageUri");
                Uri myUri = Uri.parse(uri);
                String getFilename = myUri.getPath();
                File tempFile = new File(getFilename);
                File targetFile = new File(tempPaths[4]);
                try {
                    FileCopier.copyFile(tempFile, targetFile);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                mainImage5.setImage(BitmapSourceUtil.fromPath(tempPaths[4]));
            }
        }
    }

    /**
     * One callback serves all five slot pickers. Only the first selected photo is used: it is
     * decoded into a full-size bitmap, written at JPEG quality 100 to the slot's temp file, and
     * then shown from that file. The branches differ only in file name, slot views and tempPaths
     * index; for example, pickCode3 writes IMG3.jpeg and reloads tempPaths[2].
     */
    private GalleryManager.PhotoSelectCallback mainPickListener = new GalleryManager.PhotoSelectCallback() {
        @Override
        public void onPhotosSelected(int reqCode, List<PhotoInfo> photos) {
            FileOutputStream out = null;
            selectedPhotos.clear();
            selectedPhotos.addAll(photos);
            // The path is read before the branch, so a code that matches none of the five branches
            // picks nothing up.
            String filePath = selectedPhotos.get(0).getPhotoPath();
            if (reqCode == pickCode1) {
                if (photos != null) {
                    Bitmap bitmap = BitmapFactory.decodeFile(filePath);
                    String tempPath = Environment.getExternalStorageDirectory()
                            + File.separator + ".collagetemp";
                    File tempDir = new File(tempPath);
                    // mkdir creates only the last directory, which is enough because the storage
                    // root already exists. If the directory cannot be created, opening the file
                    // below throws FileNotFoundException and the slot is left unchanged.
                    if (!tempDir.exists()) {
                        tempDir.mkdir();
                    }
                    File imgFile = new File(tempPath + File.separator
                            + "IMG1.jpeg");
                    try {
                        // On failure, a toast is shown and the callback returns before any slot
                        // view changes.
                        out = new FileOutputStream(imgFile);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), "Photo could not be loaded", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Quality 100 keeps the copy as close to the original as JPEG allows. The
                    // full-size decoded bitmap stays in memory while this runs.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    try {
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    mainSelect1.setVisibility(View.GONE);
                    mainImage1.setVisibility(View.VISIBLE);
                    // recycle drops the previous image's tiles and state, so setImage loads the
                    // new contents even though the path is the same as before.
                    mainImage1.recycle();
                    mainImage1.setImage(BitmapSourceUtil
                            .fromPath(tempPaths[0]));
                }
            } else if (reqCode == pickCode2) {
                if (photos != null) {
                    Bitmap bitmap = BitmapFactory.decodeFile(filePath);
                    String tempPath = Environment.getExternalStorageDirectory()
                            + File.separator + ".collagetemp";
                    File tempDir = new File(tempPath);
                    if (!tempDir.exists()) {
                        tempDir.mkdir();
                    }
                    File imgFile = new File(tempPath + File.separator
                            + "IMG2.jpeg");
                    try {
                        out = new FileOutputStream(imgFile);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), "Photo could not be loaded", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    try {
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // Slot 2 switches from picker button to image the same way as slot 1.
                    mainSelect2.setVisibility(View.GONE);
                    mainImage2.setVisibility(View.VISIBLE);
                    mainImage2.recycle();
                    mainImage2.setImage(BitmapSourceUtil
                            .fromPath(tempPaths[1]));
                }
            } else if (reqCode == pickCode3) {
                if (photos != null) {
                    Bitmap bitmap = BitmapFactory.decodeFile(filePath);
                    String tempPath = Environment.getExternalStorageDirectory()
                            + File.separator + ".collagetemp";
                    File tempDir = new File(tempPath);
                    if (!tempDir.exists()) {
                        tempDir.mkdir();
                    }
                    File imgFile = new File(tempPath + File.separator
                            + "IMG3.jpeg");
                    try {
                        out = new FileOutputStream(imgFile);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), "Photo could not be loaded", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    try {
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    mainSelect3.setVisibility(View.GONE);
                    mainImage3.setVisibility(View.VISIBLE);
                    mainImage3.recycle();
                    mainImage3.setImage(BitmapSourceUtil
                            .fromPath(tempPaths[2]));
                }
            } else if (reqCode == pickCode4) {
                if (photos != null) {
                    Bitmap bitmap = BitmapFactory.decodeFile(filePath);
                    String tempPath = Environment.getExternalStorageDirectory()
                            + File.separator + ".collagetemp";
                    File tempDir = new File(tempPath);
                    if (!tempDir.exists()) {
                        tempDir.mkdir();
                    }
                    File imgFile = new File(tempPath + File.separator
                            + "IMG4.jpeg");
                    try {
                        out = new FileOutputStream(imgFile);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), "Photo could not be loaded", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    try {
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    mainSelect4.setVisibility(View.GONE);
                    mainImage4.setVisibility(View.VISIBLE);
                    mainImage4.recycle();
                    mainImage4.setImage(BitmapSourceUtil
                            .fromPath(tempPaths[3]));
                }
            } else if (reqCode == pickCode5) {
                if (photos != null) {
                    Bitmap bitmap = BitmapFactory.decodeFile(filePath);
                    String tempPath = Environment.getExternalStorageDirectory()
                            + File.separator + ".collagetemp";
                    File tempDir = new File(tempPath);
                    if (!tempDir.exists()) {
                        tempDir.mkdir();
                    }
                    File imgFile = new File(tempPath + File.separator
                            + "IMG5.jpeg");
                    try {
                        out = new FileOutputStream(imgFile);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), "Photo could not be loaded", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    try {
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    mainSelect5.setVisibility(View.GONE);
                    mainImage5.setVisibility(View.VISIBLE);
                    mainImage5.recycle();
                    mainImage5.setImage(BitmapSourceUtil
                            .fromPath(tempPaths[4]));
                }
            }
        }

        // Gallery errors are shown as a toast with the library's message.
        @Override
        public void onSelectFailed(int reqCode, String errorMsg) {
            Toast.makeText(getApplicationContext(), errorMsg,
                    Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Background gallery callback. Picasso loads the picked file, unblurred, into blurImage.
     * NO_CACHE skips Picasso's memory cache, so a changed file at the same path is read again.
     * isColorBackground is cleared because the background is an image again.
     */
    private GalleryManager.PhotoSelectCallback blurPickListener = new GalleryManager.PhotoSelectCallback() {
        @Override
        public void onPhotosSelected(int reqCode, List<PhotoInfo> photos) {
            selectedPhotos.clear();
            selectedPhotos.addAll(photos);
            String filePath = selectedPhotos.get(0).getPhotoPath();
            if (reqCode == blurPickCode) {
                if (photos != null) {
                    File imgFile = new File(filePath);
                    Picasso.with(getApplicationContext()).load(imgFile)
                            .memoryPolicy(MemoryPolicy.NO_CACHE)
                            .into(blurImage);
                    isColorBackground = false;
                }
            }
        }

        @Override
        public void onSelectFailed(int reqCode, String errorMsg) {
            Toast.makeText(getApplicationContext(), errorMsg,
                    Toast.LENGTH_SHORT).show();
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the menu that holds the save item handled below.
        getMenuInflater().inflate(R.menu.save, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The save item is handled here, and every other item goes to the default handling.
        if (id == R.id.save) {
            saveCollage();
            return false;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Every sticker's control handles are hidden first, so they stay out of the captured bitmap;
     * viewToBitmap draws the layout as it looks at that moment. On success, the share screen opens
     * with the file path and this activity finishes.
     */
    private void saveCollage() {
        for (int loop = 0; loop < stickerImages.size(); loop++) {
            StickerImageView st = stickerImages.get(loop);
            if (st != null) {
                st.setControlItemsHidden(true);
            }
        }
        for (int loop = 0; loop < stickerTexts.size(); loop++) {
            StickerTextView st = stickerTexts.get(loop);
            if (st != null) {
                st.setControlItemsHidden(true);
            }
        }
        try {
            // The file name has one-second resolution, so two saves within the same second write
            // to the same file. AppConstants.saveFolderPath must already exist. If it does not,
            // FileOutputStream throws, the exception is logged and shown as a toast, and nothing is
            // saved.
            Bitmap temp = viewToBitmap(fullImageLayout);
            Date date = new Date();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
            String name = sdf.format(date);
            // saveFolderPath is appended directly after the storage root, so it has to begin with
            // a separator for the file to land inside the storage directory.
            String path = Environment.getExternalStorageDirectory() + AppConstants.saveFolderPath + "/"
                    + name + ".jpeg";
            FileOutputStream fileOutputStream = new FileOutputStream(path);
            temp.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
            fileOutputStream.close();

            File file = new File(path);
            // The media scanner broadcast makes the new file visible to gallery apps without
            // waiting for a full scan.
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri uri = Uri.fromFile(file);
            intent.setData(uri);
            sendBroadcast(intent);
            Toast.makeText(getApplicationContext(), "Image Saved in " + file.getAbsolutePath(), Toast.LENGTH_LONG).show();
            Intent shareIntent = new Intent(getApplicationContext(),
                    ShareActivitySingle.class);
            shareIntent.putExtra("ImagePath", path);
            startActivity(shareIntent);
            // finish runs before the ad is shown, so the interstitial appears as this screen
            // closes. An ad that has not loaded is skipped.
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
        // super.onBackPressed is not called in this method, so the back key never closes the
        // screen directly. Leaving goes through the dialog's finish calls.
        if (!isSaved) {
            // The dialog has two buttons: Save writes the collage and turns the dialog into a
            // share prompt, and Exit closes without saving.
            new ConfirmDialog(this, 3)
                    .setTitleText("Are you sure?")
                    .setContentText("Won't be able to recover this file!")
                    .setConfirmText("Save").setConfirmClickListener(new ConfirmDialog.DialogListener() {
                @Override
                public void onClick(ConfirmDialog dialog) {
                    // The Save button repeats the capture steps of saveCollage(). Here each step
                    // catches its own exception; a file that cannot be opened ends them with a
                    // toast, else the same dialog then changes into a share prompt.
                    for (int loop = 0; loop < stickerImages.size(); loop++) {
                        StickerImageView voSticker = stickerImages.get(loop);
                        if (voSticker != null) {
                            voSticker.setControlItemsHidden(true);
                        }
                    }
                    for (int loop = 0; loop < stickerTexts.size(); loop++) {
                        StickerTextView voSticker = stickerTexts.get(loop);
                        if (voSticker != null) {
                            voSticker.setControlItemsHidden(true);
                        }
                    }
                    Bitmap temp = viewToBitmap(fullImageLayout);
                    Date date = new Date();
                    SimpleDateFormat sdf = new SimpleDateFormat(
                            "yyyy-MM-dd_HH-mm-ss");
                    String name = sdf.format(date);
                    final String path = Environment.getExternalStorageDirectory() + AppConstants.saveFolderPath + "/"
                            + name + ".jpeg";
                    FileOutputStream fileOutputStream = null;
                    try {
                        fileOutputStream = new FileOutputStream(path);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), "Image could not be saved", Toast.LENGTH_LONG).show();
                        // Returning here leaves the dialog open with its Save and Exit buttons.
                        return;
                    }
                    temp.compress(Bitmap.CompressFormat.JPEG, 100,
                            fileOutputStream);
                    try {
                        fileOutputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    File file = new File(path);
                    Intent intent = new Intent(
                            Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    Uri uri = Uri.fromFile(file);
                    intent.setData(uri);
                    sendBroadcast(intent);
                    Toast.makeText(getApplicationContext(),
                            "Image Saved in " + file.getAbsolutePath(),
                            Toast.LENGTH_LONG).show();
                    // The same dialog object is relabeled instead of a new one being opened. Share
                    // cancels it and opens the share screen; Not now just finishes.
                    dialog.setTitleText("Image Saved").setContentText("Share Image?")
                            .setConfirmText("Share")
                            .setConfirmClickListener(new ConfirmDialog.DialogListener() {
                                @Override
                                public void onClick(ConfirmDialog dialog1) {
                                    // dialog is the outer dialog captured from the Save listener;
                                    // dialog1 is not read.
                                    dialog.cancel();
                                    Intent shareIntent = new Intent(getApplicationContext(), ShareActivitySingle.class);
                                    shareIntent.putExtra("ImagePath", path);
                                    startActivity(shareIntent);
                                    finish();
                                    if (interstitialAd.isLoaded()) {
                                        interstitialAd.show();
                                    }
                                }
                            }).setCancelText("Not now")
                            .setCancelClickListener(new ConfirmDialog.DialogListener() {
                                @Override
                                public void onClick(ConfirmDialog dialog) {
                                    finish();
                                    if (interstitialAd.isLoaded()) {
                                        interstitialAd.show();
                                    }
                                }
                            }).changeAlertType(2);
                }
            }).setCancelText("Exit").setCancelClickListener(new ConfirmDialog.DialogListener() {
                @Override
                public void onClick(ConfirmDialog dialog) {
                    // Exit discards the collage. The temp files stay on disk as they are.
                    finish();
                    if (interstitialAd.isLoaded()) {
                        interstitialAd.show();
                    }
                }
            }).show();
        }
    }

    /**
     * The bitmap has the view's current size at 4 bytes per pixel in ARGB_8888, so a 1080 by 1080
     * layout takes 4,665,600 bytes. The view must already be laid out, because a width or height
     * of 0 makes createBitmap throw IllegalArgumentException. Wrapping it in a BitmapDrawable
     * returns the same bitmap.
     */
    public Bitmap viewToBitmap(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bitmap);
        view.draw(c);
        BitmapDrawable bd = new BitmapDrawable(getResources(), bitmap);
        return bd.getBitmap();
    }

    /**
     * position is the slot index, 0 to 4, passed by the long-press detectors in onCreate.
     */
    public void showImageOptions(final int position) {
        // The order of these labels is the order of the switch cases below: Edit 0, Change 1, blur
        // 2, Delete 3, Rotate 4.
        List<CharSequence> itemList = new ArrayList<CharSequence>();
        itemList.add("Edit");
        itemList.add("Change");
        itemList.add("Set as blur background");
        itemList.add("Delete");
        itemList.add("Rotate");
        final CharSequence[] items = itemList
                .toArray(new String[itemList.size()]);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Choose Option");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,
                                int item) {
                // item is the index of the tapped label, and position is the slot captured when
                // the menu was opened.
                switch (item) {
                    case 0:
                        // Edit sends the slot's temp file to FilterActivity with request code 11
                        // plus the slot index. For example, position 2 sends tempPaths[2] under
                        // code 13, and onActivityResult copies the result back into tempPaths[2]
                        // and reloads mainImage3.
                        if (position == 0) {
                            Intent intent = new Intent(getApplicationContext(),
                                    FilterActivity.class);
                            intent.putExtra("image", tempPaths[0]);
                            startActivityForResult(intent, 11);
                        } else if (position == 1) {
                            Intent intent = new Intent(getApplicationContext(),
                                    FilterActivity.class);
                            intent.putExtra("image", tempPaths[1]);
                            startActivityForResult(intent, 12);
                        } else if (position == 2) {
                            Intent intent = new Intent(getApplicationContext(),
                                    FilterActivity.class);
                            intent.putExtra("image", tempPaths[2]);
                            startActivityForResult(intent, 13);
                        } else if (position == 3) {
                            Intent intent = new Intent(getApplicationContext(),
                                    FilterActivity.class);
                            intent.putExtra("image", tempPaths[3]);
                            startActivityForResult(intent, 14);
                        } else if (position == 4) {
                            Intent intent = new Intent(getApplicationContext(),
                                    FilterActivity.class);
                            intent.putExtra("image", tempPaths[4]);
                            startActivityForResult(intent, 15);
                        } else if (position == 5) {
                            Intent intent = new Intent(getApplicationContext(),
                                    FilterActivity.class);
                            intent.putExtra("image", tempPaths[5]);
                            startActivityForResult(intent, 16);
                        }
                        break;
                    case 1:
                        // Change reopens the gallery with the slot's pick code, so
                        // mainPickListener overwrites the same temp file and slot.
                        if (position == 0) {
                            coreConfig = new GalleryConfig.ImageLoaderConfigBuilder(
                                    getApplicationContext(), imageLoader,
                                    themeConfig).setDisplayOptions(featureConfig)
                                    .setCacheOptions(new CacheOptions(false, true)).build();
                            GalleryManager.init(coreConfig);
                            GalleryManager.openGallery(pickCode1, featureConfig, mainPickListener);
                        } else if (position == 1) {
                            coreConfig = new GalleryConfig.ImageLoaderConfigBuilder(
                                    getApplicationContext(), imageLoader,
                                    themeConfig).setDisplayOptions(featureConfig)
                                    .setCacheOptions(new CacheOptions(false, true)).build();
                            GalleryManager.init(coreConfig);
                            GalleryManager.openGallery(pickCode2, featureConfig, mainPickListener);
                        } else if (position == 2) {
                            coreConfig = new GalleryConfig.ImageLoaderConfigBuilder(
                                    getApplicationContext(), imageLoader,
                                    themeConfig).setDisplayOptions(featureConfig)
                                    .setCacheOptions(new CacheOptions(false, true)).build();
                            GalleryManager.init(coreConfig);
                            GalleryManager.openGallery(pickCode3, featureConfig, mainPickListener);
                        } else if (position == 3) {
                            coreConfig = new GalleryConfig.ImageLoaderConfigBuilder(
                                    getApplicationContext(), imageLoader,
                                    themeConfig).setDisplayOptions(featureConfig)
                                    .setCacheOptions(new CacheOptions(false, true)).build();
                            GalleryManager.init(coreConfig);
                            GalleryManager.openGallery(pickCode4, featureConfig, mainPickListener);
                        } else if (position == 4) {
                            coreConfig = new GalleryConfig.ImageLoaderConfigBuilder(
                                    getApplicationContext(), imageLoader,
                                    themeConfig).setDisplayOptions(featureConfig)
                                    .setCacheOptions(new CacheOptions(false, true)).build();
                            GalleryManager.init(coreConfig);
                            GalleryManager.openGallery(pickCode5, featureConfig, mainPickListener);
                        }
                        break;
                    case 2:
                        // Blurs the slot's temp file into the background layer. The file is read
                        // from disk, so a rotation applied only in the view does not carry over.
                        // Both values given to BlurTransformation are 5.
                        blurImage.setImageDrawable(null);
                        Picasso.with(getApplicationContext()).load(new File(tempPaths[position]))
                                .transform(new BlurTransformation(getApplicationContext(), 5, 5)).memoryPolicy(MemoryPolicy.NO_CACHE).into(blurImage);
                        break;
                    case 3:
                        // Delete only hides the image and brings back the picker button. The temp
                        // file stays on disk until the next pick for that slot overwrites it.
                        if (position == 0) {
                            mainImage1.setVisibility(View.GONE);
                            mainSelect1.setVisibility(View.VISIBLE);
                        } else if (position == 1) {
                            mainImage2.setVisibility(View.GONE);
                            mainSelect2.setVisibility(View.VISIBLE);
                        } else if (position == 2) {
                            mainImage3.setVisibility(View.GONE);
                            mainSelect3.setVisibility(View.VISIBLE);
                        } else if (position == 3) {
                            mainImage4.setVisibility(View.GONE);
                            mainSelect4.setVisibility(View.VISIBLE);
                        } else if (position == 4) {
                            mainImage5.setVisibility(View.GONE);
                            mainSelect5.setVisibility(View.VISIBLE);
                        }
                        break;
                    case 4:
                        // Rotation changes only how the slot view displays the image; the temp
                        // file itself is not rotated.
                        rotateImage(position);
                        break;
                }
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * The result arrives under request code 50 and becomes a text sticker.
     */
    public void openTextEditor() {
        Intent textEditor = new Intent(getApplicationContext(), TextFormatActivity.class);
        startActivityForResult(textEditor, 50);
    }

    /**
     * This builds the tab whose categories come from backgroundCategoryThumbs. gridCategory and
     * gridItem are shared by all three tabs, so both click listeners are replaced here. Each
     * listener indexes the list of the tab that bound it last.
     */
    private void showBackgroundCategories() {
        firstCategories.clear();
        firstItems.clear();
        // One category is added per thumbnail. Its ID is the index as text, so the third category
        // gets "2".
        for (int loop = 0; loop < AppConstants.backgroundCategoryThumbs.length; loop++) {
            firstCategory = new ArrayListForCheckBOSTCatagory();
            firstCategory.setDrawableThumb(AppConstants.backgroundCategoryThumbs[loop]);
            firstCategory.setType(true);
            firstCategory.setID("" + loop);
            firstCategories.add(firstCategory);
        }
        gridCategory.setAdapter(new CategoryAdapter(
                getApplicationContext(), firstCategories));
        // Position 0 opens the gallery for a background photo (blurPickCode). Position 1 opens the
        // color picker. Positions 2 and 3 fill the item grid from backgroundCategory2Items and
        // backgroundCategory3Items. Any other position does nothing.
        gridCategory.setOnItemClickListener(new TwoWayAdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(
                    TwoWayAdapterView<?> parent, View view, int position,
                    long id) {
                // The clicked cell's IDText view is stored in selectedIdText, which is not read in
                // this method.
                selectedIdText = (TextView) view
                        .findViewById(R.id.IDText);
                // The item list is emptied on every category tap, so the item grid never mixes two
                // categories. Positions 0 and 1 leave it empty.
                firstItems.clear();
                if (position == 0) {
                    coreConfig = new GalleryConfig.ImageLoaderConfigBuilder(
                            getApplicationContext(), imageLoader,
                            themeConfig).setDisplayOptions(featureConfig)
                            .setCacheOptions(new CacheOptions(false, true)).build();
                    GalleryManager.init(coreConfig);
                    GalleryManager.openGallery(blurPickCode, featureConfig, blurPickListener);
                } else if (position == 1) {
                    // The chosen color comes back through onColorSelected, which this activity
                    // implements as the color picker listener.
                    final ColorPickerDialogFragment colorPickerDialog = ColorPickerDialogFragment
                            .newInstance(0, null, null, Color.BLACK, true);
                    colorPickerDialog.setStyle(
                            DialogFragment.STYLE_NORMAL,
                            R.style.Theme_AppCompat_Light_Dialog);
                    colorPickerDialog.show(getFragmentManager(),
                            "d");
                } else if (position == 2) {
                    // Every item in this category gets ID "0" and type true; the item click
                    // listener below requires type true before it applies an item. The thumbnail
                    // and the full image come from the same drawable.
                    for (int loop = 0; loop < AppConstants.backgroundCategory2Items.length; loop++) {
                        firstItem = new ArrayListForCheckBOSTItem();
                        firstItem.setID("0");
                        firstItem.setType(true);
                        firstItem.setDrawableThumb(AppConstants.backgroundCategory2Items[loop]);
                        firstItem
                                .setDrawableOrignal(AppConstants.backgroundCategory2Items[loop]);
                        firstItems.add(firstItem);
                    }
                    gridCategory.setVisibility(View.GONE);
                    gridItem.setAdapter(new ItemAdapter(
                            getApplicationContext(), firstItems));
                    gridItem.setVisibility(View.VISIBLE);
                    backButton.setVisibility(View.VISIBLE);

                } else if (position == 3) {
                    // Same as position 2, but with ID "1" and the backgroundCategory3Items array.
                    for (int loop = 0; loop < AppConstants.backgroundCategory3Items.length; loop++) {
                        firstItem = new ArrayListForCheckBOSTItem();
                        firstItem.setID("1");
                        firstItem.setType(true);
                        firstItem.setDrawableThumb(AppConstants.backgroundCategory3Items[loop]);
                        firstItem
                                .setDrawableOrignal(AppConstants.backgroundCategory3Items[loop]);
                        firstItems.add(firstItem);
                        gridCategory.setVisibility(View.GONE);
                        gridItem.setAdapter(new ItemAdapter(
                                getApplicationContext(), firstItems));
                        gridItem.setVisibility(View.VISIBLE);
                        backButton.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        // Reads firstItems by click position, so it relies on firstItems matching the adapter
        // currently in gridItem. The chosen asset bitmap replaces whatever image the background
        // layer showed.
        gridItem.setOnItemClickListener(new TwoWayAdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(TwoWayAdapterView<?> parent,
                             View view, int position, long id) {
                if (firstItems.get(position).getType()) {
                    blurImage.setImageDrawable(null);
                    blurImage.setImageBitmap(firstItems.get(position)
                            .getBitmapFromAsset(
                                    getApplicationContext()));
                }
            }
        });
    }

    /**
     * This builds the tab whose categories come from overlayCategoryThumbs. It replaces both shared
     * grid listeners in the same way as showBackgroundCategories().
     */
    private void showOverlayCategories() {
        secondCategories.clear();
        secondItems.clear();
        for (int loop = 0; loop < AppConstants.overlayCategoryThumbs.length; loop++) {
            secondCategory = new ArrayListForCheckBOSTCatagory();
            secondCategory.setDrawableThumb(AppConstants.overlayCategoryThumbs[loop]);
            secondCategory.setType(true);
            // Category IDs are the index as text, as in the background tab.
            secondCategory.setID("" + loop);
            secondCategories.add(secondCategory);
        }
        gridCategory.setAdapter(new CategoryAdapter(
                getApplicationContext(), secondCategories));
        gridCategory.setOnItemClickListener(new TwoWayAdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(
                    TwoWayAdapterView<?> parent, View view, int position,
                    long id) {
                selectedIdText = (TextView) view
                        .findViewById(R.id.IDText);
                secondItems.clear();
                // Position 0 clears the overlay by showing the none drawable and keeps the
                // category grid open. Positions 1 and 2 switch to the item grid, and any other
                // position does nothing.
                if (position == 0) {
                    overlayImage.setImageResource(R.drawable.none);
                } else if (position == 1) {
                    for (int loop = 0; loop < AppConstants.overlayCategory1Items.length; loop++) {
                        secondItem = new ArrayListForCheckBOSTItem();
                        secondItem.setID("0");
                        secondItem.setType(true);
                        secondItem.setDrawableThumb(AppConstants.overlayCategory1Items[loop]);
                        secondItem
                                .setDrawableOrignal(AppConstants.overlayCategory1Items[loop]);
                        secondItems.add(secondItem);
                        gridCategory.setVisibility(View.GONE);
                        gridItem.setAdapter(new ItemAdapter(
                                getApplicationContext(), secondItems));
                        gridItem.setVisibility(View.VISIBLE);
                        backButton.setVisibility(View.VISIBLE);
                    }
                } else if (position == 2) {
                    for (int loop = 0; loop < AppConstants.overlayCategory2Items.length; loop++) {
                        secondItem = new ArrayListForCheckBOSTItem();
                        secondItem.setID("1");
                        secondItem.setType(true);
                        secondItem.setDrawableThumb(AppConstants.overlayCategory2Items[loop]);
                        secondItem
                                .setDrawableOrignal(AppConstants.overlayCategory2Items[loop]);
                        secondItems.add(secondItem);
                        gridCategory.setVisibility(View.GONE);
                        gridItem.setAdapter(new ItemAdapter(
                                getApplicationContext(), secondItems));
                        gridItem.setVisibility(View.VISIBLE);
                        backButton.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        gridItem.setOnItemClickListener(new TwoWayAdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(TwoWayAdapterView<?> parent,
                             View view, int position, long id) {
                // The selected asset replaces the overlay image, so only one overlay is shown at a
                // time.
                if (secondItems.get(position).getType()) {
                    overlayImage.setImageBitmap(secondItems.get(position)
                            .getBitmapFromAsset(
                                    getApplicationContext()));
                }
            }
        });
    }

    /**
     * This builds the tab whose categories come from stickerCategoryThumbs. Positions 0 to 3 map to
     * the stickerCategory0Items through stickerCategory3Items arrays. For any other position the
     * list stays cleared, and the item grid opens empty.
     */
    private void showStickerCategories() {
        thirdCategories.clear();
        thirdItems.clear();
        for (int loop = 0; loop < AppConstants.stickerCategoryThumbs.length; loop++) {
            thirdCategory = new ArrayListForCheckBOSTCatagory();
            thirdCategory.setDrawableThumb(AppConstants.stickerCategoryThumbs[loop]);
            thirdCategory.setType(true);
            thirdCategory.setID("" + loop);
            thirdCategories.add(thirdCategory);
        }
        gridCategory.setAdapter(new CategoryAdapter(
                getApplicationContext(), thirdCategories));
        gridCategory.setOnItemClickListener(new TwoWayAdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(
                    TwoWayAdapterView<?> parent, View view, int position,
                    long id) {
                selectedIdText = (TextView) view
                        .findViewById(R.id.IDText);
                // Cleared on every category tap, so the item grid holds only the tapped category.
                thirdItems.clear();
                if (position == 0) {
                    for (int loop = 0; loop < AppConstants.stickerCategory0Items.length; loop++) {
                        thirdItem = new ArrayListForCheckBOSTItem();
                        // Category 0 items get ID "0" and the other three categories get "1".
                        // Every item gets type true, so the item listener accepts it.
                        thirdItem.setID("0");
                        thirdItem.setType(true);
                        thirdItem.setDrawableThumb(AppConstants.stickerCategory0Items[loop]);
                        thirdItem
                                .setDrawableOrignal(AppConstants.stickerCategory0Items[loop]);
                        thirdItems.add(thirdItem);
                        Log.e("1", "1");
                    }
                } else if (position == 1) {
                    for (int loop = 0; loop < AppConstants.stickerCategory1Items.length; loop++) {
                        thirdItem = new ArrayListForCheckBOSTItem();
                        thirdItem.setID("1");
                        thirdItem.setType(true);
                        thirdItem.setDrawableThumb(AppConstants.stickerCategory1Items[loop]);
                        thirdItem
                                .setDrawableOrignal(AppConstants.stickerCategory1Items[loop]);
                        thirdItems.add(thirdItem);
                        Log.e("2", "2");
                    }
                } else if (position == 2) {

                    for (int loop = 0; loop < AppConstants.stickerCategory2Items.length; loop++) {
                        thirdItem = new ArrayListForCheckBOSTItem();
                        thirdItem.setID("1");
                        thirdItem.setType(true);
                        thirdItem.setDrawableThumb(AppConstants.stickerCategory2Items[loop]);
                        thirdItem
                                .setDrawableOrignal(AppConstants.stickerCategory2Items[loop]);
                        thirdItems.add(thirdItem);
                        Log.e("3", "3");
                    }

                } else if (position == 3) {
                    for (int loop = 0; loop < AppConstants.stickerCategory3Items.length; loop++) {
                        thirdItem = new ArrayListForCheckBOSTItem();
                        thirdItem.setID("1");
                        thirdItem.setType(true);
                        thirdItem.setDrawableThumb(AppConstants.stickerCategory3Items[loop]);
                        thirdItem
                                .setDrawableOrignal(AppConstants.stickerCategory3Items[loop]);
                        thirdItems.add(thirdItem);
                        Log.e("4", "4");
                    }
                }
                gridCategory.setVisibility(View.GONE);
                gridItem.setAdapter(new ItemAdapter(
                        getApplicationContext(), thirdItems));
                gridItem.setVisibility(View.VISIBLE);
                backButton.setVisibility(View.VISIBLE);
            }
        });

        gridItem.setOnItemClickListener(new TwoWayAdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(TwoWayAdapterView<?> parent,
                             View view, int position, long id) {
                // The counter advances before the type check, so ids stay unique even if an item
                // is skipped. The first image sticker gets 1.
                stickerImageId = stickerImageId + 1;
                if (thirdItems.get(position).getType()) {
                    // Each item tap adds a new sticker, so tapping the same item twice gives two
                    // stickers.
                    final StickerImageView sticker = new StickerImageView(
                            getApplicationContext());
                    sticker.setId(stickerImageId);
                    sticker.setControlItemsHidden(true);
                    sticker.setImageBitmap(thirdItems.get(position)
                            .getBitmapFromAsset(
                                    getApplicationContext()));
                    sticker.setOnStickerClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Same selection rule as for text stickers. bringToFront works only
                            // inside stickerLayout, and every text sticker loses its handles, so
                            // at most one sticker across both layers is selected.
                            if (sticker.isControlItemsVisible()) {
                                sticker.setControlItemsHidden(true);
                            } else {
                                for (int loop = 0; loop < stickerImages.size(); loop++) {
                                    if (stickerImages.get(loop).getId() == v.getId()) {
                                        stickerImages.get(loop)
                                                .setControlItemsHidden(false);
                                        stickerImages.get(loop)
                                                .bringToFront();
                                    } else {
                                        stickerImages.get(loop)
                                                .setControlItemsHidden(true);
                                    }
                                }
                                for (int loop = 0; loop < stickerTexts.size(); loop++) {
                                    StickerTextView voSticker = stickerTexts.get(loop);
                                    if (voSticker != null) {
                                        voSticker.setControlItemsHidden(true);
                                    }
                                }
                            }
                        }
                    });
                    // The sticker is registered in stickerImages before it is shown, so selection
                    // changes and saving reach it.
                    stickerImages.add(sticker);
                    stickerLayout.addView(sticker);
                }
            }
        });
    }

    // Copies the chosen photos into the temp files and shows them in the frame
    public class ImageCopyTask extends AsyncTask<Void, Void, Void> {

        /**
         * These arrays are filled from the fields when the task is constructed. The task has to be
         * created after bindViews, or every entry is null.
         */
        SubsamplingScaleImageView[] subsampleViews = {mainImage1, mainImage2,
                mainImage3, mainImage4, mainImage5};

        ImageView[] selectButtons = {mainSelect1, mainSelect2, mainSelect3,
                mainSelect4, mainSelect5};

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A progress layer with two counter-rotating gears covers the screen until the last
            // slot image has loaded.
            processLayout.setVisibility(View.VISIBLE);
            Animation startRotateAnimationLeft = AnimationUtils
                    .loadAnimation(getApplicationContext(),
                            R.anim.rotate_clockwise);
            Animation startRotateAnimationRight = AnimationUtils
                    .loadAnimation(getApplicationContext(),
                            R.anim.rotate_anticlockwise);
            bigGearImage.startAnimation(startRotateAnimationLeft);
            smallGearImage.startAnimation(startRotateAnimationRight);
        }

        @Override
        protected Void doInBackground(Void... params) {
            // The copies are made off the main thread, with entry i going to tempPaths[i], so more
            // than five source paths throw ArrayIndexOutOfBoundsException. A failed copy is only
            // logged, and the slot then shows whatever the temp file already holds.
            for (int loop = 0; loop < imagePaths.length; loop++) {
                File sourceFile = new File(imagePaths[loop]);
                File targetFile = new File(tempPaths[loop]);
                try {
                    FileCopier.copyFile(sourceFile, targetFile);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // Slots that have a source path show their image and hide the picker button; the rest
            // keep the button. With three paths, slots 0 to 2 show photos, slots 3 and 4 stay
            // empty, and the listener goes on slot 2.
            for (int loop = 0; loop < selectButtons.length; loop++) {
                if (loop < imagePaths.length) {
                    subsampleViews[loop].setImage(BitmapSourceUtil
                            .fromPath(tempPaths[loop]));
                    subsampleViews[loop].setVisibility(View.VISIBLE);
                    selectButtons[loop].setVisibility(View.GONE);
                    // Only the last filled slot gets the listener, and its onImageLoaded hides the
                    // progress layer and starts both ad loads. With an empty path array, no
                    // listener is set and the progress layer stays up.
                    if (loop == imagePaths.length - 1) {
                        subsampleViews[loop].setOnImageEventListener(new SubsamplingScaleImageView.OnImageEventListener() {
                            @Override
                            public void onReady() {
                            }

                            @Override
                            public void onPreviewLoadError(Exception e) {
                            }

                            @Override
                            public void onImageLoaded() {
                                bigGearImage.clearAnimation();
                                smallGearImage.clearAnimation();
                                processLayout.setVisibility(View.GONE);
                                // Banner and interstitial loading start here, after the images are
                                // visible.
                                bannerAd.loadAd(adRequest);
                                loadInterstitialAd();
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

    @Override
    public void onResume() {
        // Each time the screen resumes, including after FilterActivity or the text editor returns,
        // the tab bar is reset to all closed and the grid lists and grids are emptied and hidden.
        unselectCard1.setVisibility(View.VISIBLE);
        unselectCard2.setVisibility(View.VISIBLE);
        unselectCard3.setVisibility(View.VISIBLE);
        unselectCard4.setVisibility(View.VISIBLE);
        selectCard1.setVisibility(View.GONE);
        selectCard2.setVisibility(View.GONE);
        selectCard3.setVisibility(View.GONE);
        selectCard4.setVisibility(View.GONE);
        firstItems.clear();
        firstCategories.clear();
        secondItems.clear();
        secondCategories.clear();
        thirdItems.clear();
        thirdCategories.clear();
        gridItem.setVisibility(View.GONE);
        backButton.setVisibility(View.GONE);
        gridCategory.setVisibility(View.GONE);
        super.onResume();
    }

    @Override
    public void onPause() {
        // The same reset runs on pause, so the screen never comes back with a half-open tab.
        unselectCard1.setVisibility(View.VISIBLE);
        unselectCard2.setVisibility(View.VISIBLE);
        unselectCard3.setVisibility(View.VISIBLE);
        unselectCard4.setVisibility(View.VISIBLE);
        selectCard1.setVisibility(View.GONE);
        selectCard2.setVisibility(View.GONE);
        selectCard3.setVisibility(View.GONE);
        selectCard4.setVisibility(View.GONE);
        firstItems.clear();
        firstCategories.clear();
        secondItems.clear();
        secondCategories.clear();
        thirdItems.clear();
        thirdCategories.clear();
        gridItem.setVisibility(View.GONE);
        backButton.setVisibility(View.GONE);
        gridCategory.setVisibility(View.GONE);
        super.onPause();
    }

    /**
     * Dismissing the color dialog needs no extra work here.
     */
    @Override
    public void onDialogDismissed(int dialogId) {
    }

    @Override
    public void onColorSelected(int dialogId, int color) {
        // Clearing the image lets the background color show. isColorBackground and backgroundColor
        // record that the background is now a plain color.
        blurImage.setImageDrawable(null);
        blurImage.setBackgroundColor(color);
        backgroundColor = color;
        isColorBackground = true;
    }

    /**
     * Turns one slot by 90 degrees, cycling through 0, 90, 180 and 270. For example, 270 + 90 =
     * 360, and % 360 brings it back to 0. position must be 0 to 4 to index the array.
     */
    private void rotateImage(int position) {
        SubsamplingScaleImageView[] images = {mainImage1, mainImage2, mainImage3, mainImage4, mainImage5};
        images[position].setOrientation((images[position].getOrientation() + 90) % 360);
    }
}
