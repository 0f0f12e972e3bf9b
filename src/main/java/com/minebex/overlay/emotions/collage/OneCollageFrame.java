/*
 * Displays one photo inside a collage frame layout chosen by index and lets the user decorate it
 * with a background, an overlay, image stickers and text stickers, then flattens everything into a
 * JPEG. onCreate picks the layout and blur flag from the "Position" extra, and BackgroundLoadTask
 * copies the "Path" image into the fixed working file collagePath before showing it in the
 * zoomable collageImage. Four bottom tabs share one category grid and one item grid: each setup
 * method refills the lists and replaces both grids' click listeners, so the tab opened last
 * decides what a grid tap does. The filter result and replacement photos overwrite the same
 * working file and reload it, and text comes back from TextFormatActivity through
 * onActivityResult. Saving hides every sticker's handles, draws captureLayout into a bitmap,
 * writes it under AppConstants.saveFolderPath, tells the media scanner about it and moves on to
 * the share screen.
 */
package com.minebex.overlay.emotions.collage;

import android.app.DialogFragment;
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
import unnamed.ConfirmDialog;
import unnamed.AppConstants;
import unnamed.CategoryAdapter;
import unnamed.ItemAdapter;
import unnamed.CacheOptions;
import unnamed.GalleryConfig;
import unnamed.DisplayOptions;
import unnamed.GalleryManager;
import unnamed.FileCopier;

/**
 * Implements ColorPickerDialogListener so the colour dialog opened from background category 1
 * reports back to onColorSelected and onDialogDismissed on this activity.
 */
public class OneCollageFrame extends AppCompatActivity implements ColorPickerDialogFragment.ColorPickerDialogListener {

    /**
     * Request code passed to GalleryManager when a background image is picked;
     * backgroundPickListener ignores any callback whose code differs from this value.
     */
    private static int backgroundRequestCode = 150;

    /**
     * Request codes for startActivityForResult; onActivityResult dispatches on them, so each must
     * stay distinct from the others.
     */
    private final int REQ_CODE_FILTER_ACTIVITY = 11;
    private final int REQ_CODE_TEXT_ACTIVITY = 1;
    private final int REQ_CODE_OPEN_BACKGROUND = 10;

    /**
     * Plain (closed) forms of the background and overlay tabs; together with their selected twins
     * below, the visible one shows the tab's state.
     */
    LinearLayout unselectCard3;
    LinearLayout unselectCard4;
    /**
     * Lower background layer, given AppConstants.defaultBlurBackground in onCreate; it is separate
     * from blurImageView, which receives the blurred photo, picked images and colours.
     */
    ImageView blurLayerView;

    /**
     * Tab icons played with the jump animation when tab state changes: generally the WithText icon
     * when a tab opens and the WithoutText icon when it closes or another tab takes over.
     */
    ImageView stickerWithoutTextIcon;
    ImageView stickerWithTextIcon;
    ImageView backgroundWithoutTextIcon;
    ImageView backgroundWithTextIcon;
    ImageView overlayWithoutTextIcon;
    ImageView overlayWithTextIcon;

    /**
     * The banner is built in code and placed in bannerLayout; both ads share adRequest and are
     * requested only after the photo has finished loading.
     */
    private AdView bannerAd;
    private AdRequest adRequest;
    private InterstitialAd interstitialAd;

    /**
     * Copied from blurFlags for the chosen layout; decides whether the loaded photo is blurred
     * into the background and which long-press menu appears.
     */
    Boolean blurEnabled;
    /**
     * Zoomable view that shows the working file at collagePath; a long press on it opens the image
     * option menu.
     */
    SubsamplingScaleImageView collageImage;
    LinearLayout bannerLayout;
    /**
     * Root of everything that ends up in the saved JPEG: captureView draws this view and its
     * children into the bitmap.
     */
    RelativeLayout captureLayout;
    RelativeLayout backgroundLayout;
    FrameLayout textLayout;
    FrameLayout stickerLayout;
    /**
     * Loading overlay with two counter-rotating gears, shown by BackgroundLoadTask until the photo
     * is on screen.
     */
    RelativeLayout processLayout;
    ImageView bigGear;
    ImageView smallGear;

    /**
     * Selected forms of the four tabs: 1 backgrounds, 2 overlays, 3 stickers, 4 text. The back
     * button checks which of cards 1 to 3 is visible to know which category list to rebuild; card
     * 4 is only ever hidden here, since its plain card opens the text editor directly.
     */
    LinearLayout selectCard1;
    LinearLayout selectCard2;
    LinearLayout selectCard3;
    LinearLayout selectCard4;
    LinearLayout unselectCard1;
    LinearLayout unselectCard2;

    Toolbar toolbar;

    /**
     * Assigned from the tapped category cell's IDText view on each category tap.
     */
    TextView selectedIdLabel;

    /**
     * Shared by the three grid tabs; adapters and click listeners belong to whichever setup method
     * ran last.
     */
    private TwoWayGridView categoryGrid;
    private TwoWayGridView itemGrid;

    /**
     * These fields are reassigned by bindViews on each onCreate.
     */
    private ImageView blurImageView;
    private ImageView overlayView;
    private ImageView mainSelectView;
    private ImageView backButton;

    /**
     * Set to 1000 in onCreate; photoPickListener acts on a callback only when its request code
     * equals this value.
     */
    Integer photoRequestCode;

    /**
     * Source of the initial copy, taken from the "Path" extra; BackgroundLoadTask builds a File
     * from it, so the extra must be present.
     */
    String imagePath;

    /**
     * Single working copy of the photo in a hidden .collagetemp folder at the storage root. The
     * initial copy, the filter result and a replacement photo all overwrite this one file, and
     * Edit and the blur options read from it.
     */
    String collagePath = Environment.getExternalStorageDirectory() + File.separator + ".collagetemp" + File.separator + "IMG1.jpeg";

    /**
     * Counters used as view ids for new stickers; they are pre-incremented, so the first sticker
     * of each kind gets id 1. Image and text stickers count separately and can share an id, which
     * works because each click handler compares ids only within its own list.
     */
    int stickerImageId = 0;
    int stickerTextId = 0;

    /**
     * onBackPressed shows the save/exit dialog only while this is false.
     */
    Boolean isSaved = false;

    /**
     * Indexed by the "Position" extra (default 0), the same index used for blurFlags, so both
     * arrays must stay the same length and order. For example Position 2 gives one_collage_frame3
     * with blurFlags[2] false, so that layout has no blurred background.
     */
    public Integer[] layoutIds = {
            R.layout.one_collage_frame1,
            R.layout.one_collage_frame2,
            R.layout.one_collage_frame3,
            R.layout.one_collage_frame4,
            R.layout.one_collage_frame5,
            R.layout.one_collage_frame6,
            R.layout.one_collage_frame7,
            R.layout.one_collage_frame8,

    };

    // Per layout: whether a blurred copy of the photo is shown as background
    Boolean[] blurFlags = {true, true, false, false, true, false, false, true};

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Window features must be requested before super.onCreate and setContentView; requesting
        // FEATURE_NO_TITLE after content is set makes the platform throw.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        super.onCreate(savedInstanceState);
        // The same "Position" value is read again at each use; a value outside 0..7 throws
        // ArrayIndexOutOfBoundsException here.
        setContentView(layoutIds[getIntent().getIntExtra("Position", 0)]);
        blurEnabled = blurFlags[getIntent().getIntExtra("Position", 0)];

        // Every layout in layoutIds must contain a toolbar with id tool_bar, because it becomes
        // the action bar that hosts the save menu.
        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        toolbar.setTitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Photo Collage");

        // bindViews must run first: setupClickListeners and the rest of onCreate dereference the
        // view fields it fills.
        bindViews();
        setupClickListeners();

        // Ads are only configured here; loading waits for onImageLoaded so the requests do not
        // compete with decoding the photo.
        adRequest = new AdRequest.Builder().build();
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getResources().getString(R.string.ad_interstial));

        bannerAd = new AdView(this);
        bannerAd.setAdSize(AdSize.BANNER);
        bannerAd.setAdUnitId(getResources().getString(R.string.ad_banner));
        bannerLayout.addView(bannerAd);

        imagePath = getIntent().getStringExtra("Path");

        photoRequestCode = 1000;

        // Default image for the lower background layer, which sits under whatever blurImageView
        // later shows.
        blurLayerView.setImageResource(AppConstants.defaultBlurBackground);

        // Layouts without blur hide the whole background container.
        if (!blurFlags[getIntent().getIntExtra("Position", 0)]) {
            backgroundLayout.setVisibility(View.GONE);
        }

        // Started after bindViews because onPreExecute and onPostExecute use processLayout, the
        // gears and collageImage.
        new BackgroundLoadTask().execute();

        // Start with every tab closed; onResume repeats this reset each time the activity comes to
        // the foreground.
        selectCard1.setVisibility(View.GONE);
        selectCard2.setVisibility(View.GONE);
        selectCard3.setVisibility(View.GONE);
        selectCard4.setVisibility(View.GONE);

        photoList = new ArrayList<>();
        photoList.clear();

        // Look of the gallery picker screens; passed into each GalleryConfig built before a
        // gallery is opened.
        themeConfig = new ThemeConfig.Builder()
                .setEditPhotoBackground(getApplicationContext().getResources().getDrawable(R.drawable.background_image))
                .setPreviewBackground(getApplicationContext().getResources().getDrawable(R.drawable.background_image))
                .setTitleBarColor(R.color.transpent)
                .setCheckNormalColor(R.color.transpent)
                .setTitleTextColor(R.color.transpent)
                .setTitleBarColor(R.color.white)
                .setButtonColor(R.color.transpent)
                .setIconColor(Color.BLACK)
                .build();

        // imageLoader and themeConfig are reused by every GalleryConfig built below; each of those
        // builds its own CacheOptions(false, true) with the same arguments as this field.
        imageLoader = new GlideImageLoader();
        cacheOptions = new CacheOptions(false, true);

        // Single-select with camera, edit, crop, rotate and preview; the pick listeners read only
        // the first returned photo.
        galleryOptions = new DisplayOptions.GalleryOptionsBuilder()
                .setEnableCamera(true)
                .setEnableEdit(true)
                .setEnableCrop(true)
                .setEnableRotate(true)
                .setEnablePreview(true)
                .setForceCrop(false)
                .setCropSquare(false)
                .setMultiSelect(false)
                .build();

        // Four separate Animation objects from one resource. jumpAnim gets an AnimationListener
        // that opens the text editor, so sharing one object with the other tabs would make their
        // animations open the editor as well.
        stickerAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_jump);
        jumpAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_jump);
        backgroundAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_jump);
        overlayAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_jump);

        // The placeholder shown after Delete; tapping it opens the gallery with photoRequestCode,
        // and the pick lands in photoPickListener. GalleryManager is re-initialised with a fresh
        // config before every openGallery call in this class.
        mainSelectView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                galleryConfig = new GalleryConfig.ImageLoaderConfigBuilder(getApplicationContext(), imageLoader, themeConfig)
                        .setDisplayOptions(galleryOptions)
                        .setCacheOptions(new CacheOptions(false, true)).build();
                GalleryManager.init(galleryConfig);
                GalleryManager.openGallery(photoRequestCode, galleryOptions, photoPickListener);
            }
        });

        // A long press opens the five-entry image menu (with "Set as blur background") on blur
        // layouts and the four-entry menu otherwise.
        final GestureDetector gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onLongPress(MotionEvent e) {
                if (blurEnabled) {
                    showImageOptions(0);
                } else {
                    showTextOptions(0);
                }
            }
        });

        // Every touch on the photo is fed to the detector so that long presses can be recognised.
        collageImage.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return gestureDetector.onTouchEvent(motionEvent);
            }
        });
    }

    Animation backgroundAnim;
    Animation overlayAnim;
    Animation stickerAnim;
    Animation jumpAnim;

    /**
     * Wires the tab cards and the back button. Opening a tab plays the icon animations of the tab
     * it replaces, shows that tab's categories and closes every other tab; tapping the open tab
     * closes it.
     */
    private void setupClickListeners() {
        // Goes from the item grid back to the category grid of the open tab, found by the visible
        // select card. Rebuilding the categories also puts back that tab's grid listeners; with no
        // select card visible nothing happens.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selectCard1.getVisibility() == View.VISIBLE) {
                    itemGrid.setVisibility(View.GONE);
                    backButton.setVisibility(View.GONE);
                    categoryGrid.setVisibility(View.VISIBLE);
                    setupFrameCategories();
                } else if (selectCard2.getVisibility() == View.VISIBLE) {
                    itemGrid.setVisibility(View.GONE);
                    backButton.setVisibility(View.GONE);
                    categoryGrid.setVisibility(View.VISIBLE);
                    setupOverlayCategories();
                } else if (selectCard3.getVisibility() == View.VISIBLE) {
                    itemGrid.setVisibility(View.GONE);
                    backButton.setVisibility(View.GONE);
                    categoryGrid.setVisibility(View.VISIBLE);
                    setupTextureCategories();
                }
            }
        });

        // Tapping the open background tab closes it: both grids and the back button are hidden and
        // every plain card is shown.
        selectCard1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                backgroundWithoutTextIcon.startAnimation(backgroundAnim);
                selectCard1.setVisibility(View.GONE);
                unselectCard1.setVisibility(View.VISIBLE);
                unselectCard2.setVisibility(View.VISIBLE);
                unselectCard3.setVisibility(View.VISIBLE);
                unselectCard4.setVisibility(View.VISIBLE);
                itemGrid.setVisibility(View.GONE);
                backButton.setVisibility(View.GONE);
                categoryGrid.setVisibility(View.GONE);
            }
        });

        selectCard2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                overlayWithoutTextIcon.startAnimation(overlayAnim);
                selectCard2.setVisibility(View.GONE);
                unselectCard2.setVisibility(View.VISIBLE);
                unselectCard2.setVisibility(View.VISIBLE);
                unselectCard3.setVisibility(View.VISIBLE);
                unselectCard4.setVisibility(View.VISIBLE);
                itemGrid.setVisibility(View.GONE);
                backButton.setVisibility(View.GONE);
                categoryGrid.setVisibility(View.GONE);
            }
        });

        selectCard3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                stickerWithoutTextIcon.startAnimation(stickerAnim);
                selectCard3.setVisibility(View.GONE);
                unselectCard3.setVisibility(View.VISIBLE);
                unselectCard2.setVisibility(View.VISIBLE);
                unselectCard3.setVisibility(View.VISIBLE);
                unselectCard4.setVisibility(View.VISIBLE);
                itemGrid.setVisibility(View.GONE);
                backButton.setVisibility(View.GONE);
                categoryGrid.setVisibility(View.GONE);
            }
        });

        // The animation checks read selectCard2 and selectCard3 before they are hidden below, so
        // they detect the tab that was open before this click.
        unselectCard1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selectCard2.getVisibility() == View.VISIBLE) {
                    overlayWithoutTextIcon.startAnimation(overlayAnim);
                }
                if (selectCard3.getVisibility() == View.VISIBLE) {
                    stickerWithoutTextIcon.startAnimation(stickerAnim);
                }

                backgroundWithTextIcon.startAnimation(backgroundAnim);
                unselectCard1.setVisibility(View.GONE);
                selectCard1.setVisibility(View.VISIBLE);
                itemGrid.setVisibility(View.GONE);
                backButton.setVisibility(View.GONE);
                categoryGrid.setVisibility(View.VISIBLE);
                // Fills the category grid with background categories and installs the background
                // handlers on both grids.
                setupFrameCategories();
                unselectCard2.setVisibility(View.VISIBLE);
                unselectCard3.setVisibility(View.VISIBLE);
                unselectCard4.setVisibility(View.VISIBLE);
                selectCard2.setVisibility(View.GONE);
                selectCard3.setVisibility(View.GONE);
                selectCard4.setVisibility(View.GONE);
            }
        });

        // Opens the overlay tab; both overlay icons are animated, then the tab that was open
        // before is closed.
        unselectCard2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                overlayWithoutTextIcon.startAnimation(overlayAnim);
                if (selectCard1.getVisibility() == View.VISIBLE) {
                    backgroundWithoutTextIcon.startAnimation(backgroundAnim);
                }
                if (selectCard3.getVisibility() == View.VISIBLE) {
                    stickerWithoutTextIcon.startAnimation(stickerAnim);
                }

                overlayWithTextIcon.startAnimation(overlayAnim);
                unselectCard2.setVisibility(View.GONE);
                selectCard2.setVisibility(View.VISIBLE);
                itemGrid.setVisibility(View.GONE);
                backButton.setVisibility(View.GONE);
                categoryGrid.setVisibility(View.VISIBLE);
                setupOverlayCategories();
                unselectCard1.setVisibility(View.VISIBLE);
                unselectCard3.setVisibility(View.VISIBLE);
                unselectCard4.setVisibility(View.VISIBLE);
                selectCard1.setVisibility(View.GONE);
                selectCard3.setVisibility(View.GONE);
                selectCard4.setVisibility(View.GONE);
            }
        });

        // Opens the sticker tab, animating the icon of whichever tab was open before it is closed.
        unselectCard3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                stickerWithTextIcon.startAnimation(stickerAnim);
                if (selectCard1.getVisibility() == View.VISIBLE) {
                    backgroundWithoutTextIcon.startAnimation(backgroundAnim);
                }
                if (selectCard2.getVisibility() == View.VISIBLE) {
                    overlayWithoutTextIcon.startAnimation(overlayAnim);
                }

                unselectCard3.setVisibility(View.GONE);
                selectCard3.setVisibility(View.VISIBLE);
                itemGrid.setVisibility(View.GONE);
                backButton.setVisibility(View.GONE);
                categoryGrid.setVisibility(View.VISIBLE);
                setupTextureCategories();
                unselectCard2.setVisibility(View.VISIBLE);
                unselectCard1.setVisibility(View.VISIBLE);
                unselectCard4.setVisibility(View.VISIBLE);
                selectCard2.setVisibility(View.GONE);
                selectCard1.setVisibility(View.GONE);
                selectCard4.setVisibility(View.GONE);
            }
        });

        // The text tab has no selected state: it plays the jump animation on its own card and
        // opens the text editor when that animation ends.
        unselectCard4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                unselectCard4.startAnimation(jumpAnim);

                // Registered just after startAnimation; the animation runs on later frames, so the
                // listener is in place before onAnimationEnd fires. Each tap replaces the previous
                // listener on jumpAnim.
                jumpAnim.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation arg0) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation arg0) {

                    }

                    @Override
                    public void onAnimationEnd(Animation arg0) {
                        // Collapses the item grid only when both grids are marked visible at once;
                        // the other tabs are then reset before the editor opens.
                        if (itemGrid.getVisibility() == View.VISIBLE && categoryGrid.getVisibility() == View.VISIBLE) {
                            itemGrid.setVisibility(View.GONE);
                            backButton.setVisibility(View.GONE);
                            categoryGrid.setVisibility(View.VISIBLE);
                        }
                        unselectCard2.setVisibility(View.VISIBLE);
                        unselectCard3.setVisibility(View.VISIBLE);
                        unselectCard1.setVisibility(View.VISIBLE);
                        selectCard2.setVisibility(View.GONE);
                        selectCard3.setVisibility(View.GONE);
                        selectCard1.setVisibility(View.GONE);
                        // The entered text returns through onActivityResult with
                        // REQ_CODE_TEXT_ACTIVITY.
                        openTextEditor();
                    }

                });
            }
        });
    }

    /**
     * Only requests the interstitial; the save and exit paths show it only if isLoaded reports it
     * ready.
     */
    private void loadInterstitialAd() {
        interstitialAd.loadAd(adRequest);
    }

    /**
     * Every layout in layoutIds must contain all these ids with matching view types; a missing id
     * leaves a field null and fails at first use, and a wrong type fails the cast here.
     */
    private void bindViews() {
        collageImage = (SubsamplingScaleImageView) findViewById(R.id.img_main);
        blurImageView = (ImageView) findViewById(R.id.img_blur);
        mainSelectView = (ImageView) findViewById(R.id.img_main_select);
        overlayView = (ImageView) findViewById(R.id.Overlay);
        categoryGrid = (TwoWayGridView) findViewById(R.id.gridviewForBOSTCatagory);
        itemGrid = (TwoWayGridView) findViewById(R.id.gridviewForBOSTItem);
        captureLayout = (RelativeLayout) findViewById(R.id.rlout_full_img);
        backButton = (ImageView) findViewById(R.id.back);
        selectCard1 = (LinearLayout) findViewById(R.id.card_view_select1);
        selectCard2 = (LinearLayout) findViewById(R.id.card_view_select2);
        selectCard3 = (LinearLayout) findViewById(R.id.card_view_select3);
        selectCard4 = (LinearLayout) findViewById(R.id.card_view_select4);
        unselectCard1 = (LinearLayout) findViewById(R.id.card_view_unselect1);
        unselectCard2 = (LinearLayout) findViewById(R.id.card_view_unselect2);
        unselectCard3 = (LinearLayout) findViewById(R.id.card_view_unselect3);
        unselectCard4 = (LinearLayout) findViewById(R.id.card_view_unselect4);
        blurLayerView = (ImageView) findViewById(R.id.BackgroundBlurLayer);
        backgroundLayout = (RelativeLayout) findViewById(R.id.rlout_background);
        textLayout = (FrameLayout) findViewById(R.id.TextLayout);
        stickerLayout = (FrameLayout) findViewById(R.id.StickerLayout);
        processLayout = (RelativeLayout) findViewById(R.id.processLout);
        bigGear = (ImageView) findViewById(R.id.bigGear);
        smallGear = (ImageView) findViewById(R.id.smallGear);
        bannerLayout = (LinearLayout) findViewById(R.id.BannerAd);
        stickerWithoutTextIcon = (ImageView) findViewById(R.id.ImageWithoutTextSticker);
        stickerWithTextIcon = (ImageView) findViewById(R.id.ImageWithTextSticker);
        backgroundWithoutTextIcon = (ImageView) findViewById(R.id.ImageWithoutTextBackground);
        backgroundWithTextIcon = (ImageView) findViewById(R.id.ImageWithTextBackground);
        overlayWithoutTextIcon = (ImageView) findViewById(R.id.ImageWithoutTextOverlay);
        overlayWithTextIcon = (ImageView) findViewById(R.id.ImageWithTextOverlay);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or failed result returns here, so nothing on screen changes.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == REQ_CODE_TEXT_ACTIVITY) {
            if (resultCode == RESULT_OK) {
                // getIntExtra defaults to 0, so 0 stands for "no colour": a returned colour of 0
                // is not applied and the sticker keeps its default colour. A null font likewise
                // leaves the default typeface.
                textInput = data.getStringExtra("Text");
                textColor = data.getIntExtra("Color", 0);
                fontFamily = data.getStringExtra("Font");
                final StickerTextView stickerText = new StickerTextView(getApplicationContext());
                // The id is set before the click listener is attached, because the listener finds
                // this sticker in stickerTexts by comparing view ids.
                stickerTextId++;
                stickerText.setId(stickerTextId);
                stickerText.setText(textInput);
                if (textColor != 0) {
                    stickerText.setTextColor(textColor);
                }
                if (fontFamily != null) {
                    stickerText.setTextFamily(fontFamily);
                }
                // Listed so that the click handlers and both save paths can reach it to hide its
                // handles.
                stickerTexts.add(stickerText);
                // New text stickers start with their handles hidden.
                stickerText.setControlItemsHidden(true);
                // When stickerText.isControlItemsVisible() is true the tap hides its handles. Otherwise only the
                // tapped sticker shows handles and moves to the front, and every other text and
                // image sticker hides them.
                stickerText.setOnStickerClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (stickerText.isControlItemsVisible()) {
                            stickerText.setControlItemsHidden(true);
                        } else {
                            for (int i = 0; i < stickerTexts.size(); i++) {
                                if (stickerTexts.get(i).getId() == view.getId()) {
                                    stickerTexts.get(i).setControlItemsHidden(false);
                                    stickerTexts.get(i).bringToFront();
                                } else if (stickerTexts.get(i).getId() != view.getId()) {
                                    stickerTexts.get(i).setControlItemsHidden(true);
                                }
                            }
                            for (int j = 0; j < stickerImages.size(); j++) {
                                if (stickerImages.get(j) != null) {
                                    stickerImages.get(j).setControlItemsHidden(true);
                                }
                            }
                        }
                    }
                });

                // After the sticker is added, the tab bar is reset to all closed and the category
                // and item lists are emptied, the same reset that onResume performs.
                textLayout.addView(stickerText);
                unselectCard1.setVisibility(View.VISIBLE);
                unselectCard2.setVisibility(View.VISIBLE);
                unselectCard3.setVisibility(View.VISIBLE);
                unselectCard4.setVisibility(View.VISIBLE);
                frameItems.clear();
                frameCategories.clear();
                overlayItems.clear();
                overlayCategories.clear();
                textureItems.clear();
                textureCategories.clear();
                itemGrid.setVisibility(View.GONE);
                backButton.setVisibility(View.GONE);
                categoryGrid.setVisibility(View.GONE);
            }
        } else if (requestCode == REQ_CODE_OPEN_BACKGROUND) {
            if (resultCode == RESULT_OK) {
                // The result carries the image as a URI string under "ImageUri".
                Uri imageUri = Uri.parse(data.getStringExtra("ImageUri"));

                // Clearing the drawable first also clears the source remembered by ImageView, so
                // setting a URI equal to the previous one still reloads it.
                blurImageView.setImageDrawable(null);
                blurImageView.setImageURI(imageUri);
            }
        } else if (requestCode == REQ_CODE_FILTER_ACTIVITY) {
            if (resultCode == RESULT_OK) {
                Uri uri = Uri.parse(data.getStringExtra("ImageUri"));

                String pathString = uri.getPath();

                File source = new File(pathString);
                File dest = new File(collagePath);

                try {
                    // A failed copy is only logged; the reload below then shows whatever the
                    // working file already holds.
                    FileCopier.copyFile(source, dest);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // onImageLoaded fires again for this load, so on blur layouts the blurred
                // background is rebuilt from the edited file.
                collageImage.setImage(BitmapSourceUtil.fromPath(collagePath));
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.save, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.save) {
            // Saving either finishes the activity on success or shows a toast on failure.
            saveCollage();
            return false;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Writes the current composition to a timestamped JPEG and hands it to the share screen.
     */
    private void saveCollage() {
        // Handles are hidden before capture so the controls do not appear in the saved image.
        for (int i = 0; i < stickerImages.size(); i++) {
            if (stickerImages.get(i) != null) {
                stickerImages.get(i).setControlItemsHidden(true);
            }
        }
        for (int j = 0; j < stickerTexts.size(); j++) {
            if (stickerTexts.get(j) != null) {
                stickerTexts.get(j).setControlItemsHidden(true);
            }
        }
        // captureLayout must already be laid out; a width or height of 0 makes Bitmap.createBitmap
        // throw.
        Bitmap bitmap = captureView(captureLayout);

        String fullImagePath;
        FileOutputStream fos;
        try {
            Date date = new Date();
            // The name has second resolution, so two saves within the same second share a path and
            // FileOutputStream truncates the earlier file.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
            // saveFolder is appended directly to the storage root, so it must begin with a
            // separator and must already exist. FileOutputStream does not create directories, and
            // the FileNotFoundException is logged and shown as a toast.
            fullImagePath = Environment.getExternalStorageDirectory() + AppConstants.saveFolderPath + "/" + sdf.format(date) + ".jpeg";
            fos = new FileOutputStream(fullImagePath);
            // Quality 100 is the highest JPEG quality.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.close();

            File file = new File(fullImagePath);
            // The media scanner broadcast lets gallery apps find the new file.
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            intent.setData(Uri.fromFile(file));
            sendBroadcast(intent);

            Toast.makeText(getApplicationContext(), "Image Saved in " + file.getAbsolutePath(), Toast.LENGTH_LONG).show();

            // On success the user moves to the share screen with the saved path under "ImagePath",
            // and this activity finishes.
            Intent shareIntent = new Intent(getApplicationContext(), ShareActivitySingle.class);
            shareIntent.putExtra("ImagePath", fullImagePath);
            startActivity(shareIntent);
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

    /**
     * super.onBackPressed is not called, so Back never leaves directly: leaving goes through
     * finish in the dialog buttons, and while isSaved is true Back does nothing.
     */
    @Override
    public void onBackPressed() {
        if (!isSaved) {
            // Confirm ("Save") saves and then offers sharing; cancel ("Exit") finishes without
            // saving.
            new ConfirmDialog(this, 3)
                    .setTitleText("Are you sure?")
                    .setContentText("Won't be able to recover this file!")
                    .setConfirmText("Save")
                    .setConfirmClickListener(new ConfirmDialog.DialogListener() {
                        @Override
                        public void onClick(final ConfirmDialog dialog) {
                            for (int i = 0; i < stickerImages.size(); i++) {
                                if (stickerImages.get(i) != null) {
                                    stickerImages.get(i).setControlItemsHidden(true);
                                }
                            }
                            for (int j = 0; j < stickerTexts.size(); j++) {
                                if (stickerTexts.get(j) != null) {
                                    stickerTexts.get(j).setControlItemsHidden(true);
                                }
                            }
                            Bitmap bitmap = captureView(captureLayout);

                            Date date = new Date();
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
                            final String fullImagePath = Environment.getExternalStorageDirectory() + AppConstants.saveFolderPath + "/" + sdf.format(date) + ".jpeg";
                            FileOutputStream fos = null;
                            try {
                                fos = new FileOutputStream(fullImagePath);
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                                Toast.makeText(getApplicationContext(), "Image could not be saved", Toast.LENGTH_LONG).show();
                                // If the file cannot be opened the dialog stays as it is and the
                                // activity remains open.
                                return;
                            }
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                            try {
                                fos.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            File file = new File(fullImagePath);
                            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                            intent.setData(Uri.fromFile(file));
                            sendBroadcast(intent);

                            Toast.makeText(getApplicationContext(), "Image Saved in " + file.getAbsolutePath(), Toast.LENGTH_LONG).show();

                            // The same dialog is changed in place: new text, a new confirm
                            // listener and a new cancel listener, so its buttons now lead to
                            // sharing or to leaving.
                            dialog.setTitleText("Image Saved")
                                    .setContentText("Share Image?")
                                    .setConfirmText("Share")
                                    .setConfirmClickListener(new ConfirmDialog.DialogListener() {
                                        @Override
                                        public void onClick(ConfirmDialog shareDialog) {
                                            // Cancels the outer dialog captured by the enclosing
                                            // listener, then opens the share screen with the saved
                                            // path.
                                            dialog.cancel();
                                            Intent shareIntent = new Intent(getApplicationContext(), ShareActivitySingle.class);
                                            shareIntent.putExtra("ImagePath", fullImagePath);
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
                                        public void onClick(ConfirmDialog dialog) {
                                            // "Not now" leaves without sharing; the file has
                                            // already been written.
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
                        public void onClick(ConfirmDialog dialog) {
                            finish();

                            if (interstitialAd.isLoaded()) {
                                interstitialAd.show();
                            }
                        }
                    }).show();
        }
    }

    /**
     * Draws the view and its children into a new ARGB_8888 bitmap of the view's current size.
     */
    public Bitmap captureView(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bitmap);
        view.draw(c);
        return new BitmapDrawable(getResources(), bitmap).getBitmap();
    }

    /**
     * galleryConfig is rebuilt from these fields before each gallery is opened.
     */
    GalleryConfig galleryConfig;
    ImageLoader imageLoader;
    CacheOptions cacheOptions;
    ThemeConfig themeConfig;
    DisplayOptions galleryOptions;

    /**
     * Receives the gallery selection in both pick listeners, which clear it, refill it and read
     * entry 0.
     */
    private List<PhotoInfo> photoList;

    /**
     * The switch cases below follow the order of this list, so the labels and case numbers must be
     * kept in step; for example "Delete" is index 3 here but index 2 in showTextOptions.
     */
    public void showImageOptions(int position) {
        List<String> list = new ArrayList<>();
        list.add("Edit");
        list.add("Change");
        list.add("Set as blur background");
        list.add("Delete");
        list.add("Rotate");

        final CharSequence[] item = list.toArray(new String[list.size()]);

        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Choose Option");

        builder.setItems(item, (dialog, which) -> {
            switch (which) {
                case 0:
                    // FilterActivity edits the working file; its result returns with
                    // REQ_CODE_FILTER_ACTIVITY and is copied back over collagePath.
                    Intent intent = new Intent(getApplicationContext(), FilterActivity.class);
                    intent.putExtra("image", collagePath);
                    Log.e("Path ONE", "" + collagePath);
                    startActivityForResult(intent, REQ_CODE_FILTER_ACTIVITY);
                    break;

                case 1:
                    // Replaces the photo through the gallery; photoPickListener rewrites the
                    // working file and reloads the view.
                    galleryConfig = new GalleryConfig.ImageLoaderConfigBuilder(
                            getApplicationContext(),
                            imageLoader,
                            themeConfig
                    ).setDisplayOptions(galleryOptions)
                            .setCacheOptions(new CacheOptions(false, true))
                            .build();
                    GalleryManager.init(galleryConfig);
                    GalleryManager.openGallery(photoRequestCode, galleryOptions, photoPickListener);
                    break;

                case 2:
                    // NO_CACHE makes Picasso skip its memory cache, so the working file, which is
                    // rewritten in place under the same path, is read again instead of an older
                    // blurred result being reused.
                    blurImageView.setImageDrawable(null);
                    Picasso.with(getApplicationContext())
                            .load(new File(collagePath))
                            .transform(new BlurTransformation(getApplicationContext(), 5, 5))
                            .memoryPolicy(MemoryPolicy.NO_CACHE)
                            .into(blurImageView);
                    break;

                case 3:
                    // Delete only hides the photo and shows the tap-to-pick placeholder; the
                    // working file stays, and a later save captures the placeholder instead of the
                    // photo.
                    collageImage.setVisibility(View.GONE);
                    mainSelectView.setVisibility(View.VISIBLE);
                    break;

                case 4:
                    // Steps the orientation by a quarter turn, wrapping with % 360: 0, 90, 180,
                    // 270, then 270 + 90 = 360 gives 0.
                    collageImage.setOrientation((collageImage.getOrientation() + 90) % 360);
                    break;
            }
        });
        builder.create().show();
    }

    /**
     * Menu for layouts without blur: the same actions minus "Set as blur background", so Delete
     * and Rotate sit one index lower than in showImageOptions.
     */
    public void showTextOptions(int position) {
        List<String> list = new ArrayList<>();
        list.add("Edit");
        list.add("Change");
        list.add("Delete");
        list.add("Rotate");

        final CharSequence[] item = list.toArray(new String[list.size()]);

        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Choose Option");

        builder.setItems(item, (dialog, which) -> {
            switch (which) {
                case 0:
                    Intent intent = new Intent(getApplicationContext(), FilterActivity.class);
                    intent.putExtra("image", collagePath);
                    Log.e("Path ONE", "" + collagePath);
                    startActivityForResult(intent, REQ_CODE_FILTER_ACTIVITY);
                    break;

                case 1:
                    galleryConfig = new GalleryConfig.ImageLoaderConfigBuilder(
                            getApplicationContext(),
                            imageLoader,
                            themeConfig
                    ).setDisplayOptions(galleryOptions)
                            .setCacheOptions(new CacheOptions(false, true))
                            .build();
                    GalleryManager.init(galleryConfig);
                    GalleryManager.openGallery(photoRequestCode, galleryOptions, photoPickListener);
                    break;

                case 2:
                    collageImage.setVisibility(View.GONE);
                    mainSelectView.setVisibility(View.VISIBLE);
                    break;

                case 3:
                    collageImage.setOrientation((collageImage.getOrientation() + 90) % 360);
                    break;
            }
        });
        builder.create().show();
    }

    /**
     * Handles a replacement main photo: decodes the picked file, re-encodes it as a JPEG into the
     * working file and reloads collageImage from collagePath.
     */
    private GalleryManager.PhotoSelectCallback photoPickListener = new GalleryManager.PhotoSelectCallback() {
        @Override
        public void onPhotosSelected(int requestCode, List<PhotoInfo> photoInfoList) {
            photoList.clear();
            photoList.addAll(photoInfoList);
            // The gallery runs in single-select mode, so only the first returned photo is used.
            String path = photoList.get(0).getPhotoPath();

            if (requestCode == photoRequestCode && photoInfoList != null) {

                Bitmap b = BitmapFactory.decodeFile(path);

                // This path is built from the same parts as collagePath, so the file written here
                // is the one loaded at the end; changing one path means changing the other.
                String collageTempPath = Environment.getExternalStorageDirectory() + File.separator + ".collagetemp";

                File collageDir = new File(collageTempPath);

                if (!collageDir.exists()) {
                    // mkdir creates only the last folder level; the storage root above it already
                    // exists.
                    collageDir.mkdir();
                }

                File collage = new File(collageTempPath + File.separator + "IMG1.jpeg");

                FileOutputStream fos = null;
                try {
                    fos = new FileOutputStream(collage);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    // If the working file cannot be opened the view keeps showing the previous
                    // photo.
                    Toast.makeText(getApplicationContext(), "Photo could not be loaded", Toast.LENGTH_SHORT).show();
                    return;
                }
                b.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                mainSelectView.setVisibility(View.GONE);
                collageImage.setVisibility(View.VISIBLE);

                // recycle drops the tiles decoded from the old file before the rewritten file is
                // loaded under the same path.
                collageImage.recycle();
                collageImage.setImage(BitmapSourceUtil.fromPath(collagePath));
            }
        }

        @Override
        public void onSelectFailed(int requestCode, String errorMsg) {
            Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Handles a background image pick: the chosen file is shown directly in blurImageView without
     * being copied.
     */
    private GalleryManager.PhotoSelectCallback backgroundPickListener = new GalleryManager.PhotoSelectCallback() {
        @Override
        public void onPhotosSelected(int requestCode, List<PhotoInfo> photoInfoList) {
            photoList.clear();
            photoList.addAll(photoInfoList);
            String path = photoList.get(0).getPhotoPath();

            if (requestCode == backgroundRequestCode && photoInfoList != null) {

                File source = new File(path);

                // NO_CACHE keeps Picasso from reusing a memory-cached bitmap, so the file is
                // always decoded again.
                Picasso.with(getApplicationContext())
                        .load(source)
                        .memoryPolicy(MemoryPolicy.NO_CACHE)
                        .into(blurImageView);

                // Marks the background as an image; a colour set earlier through
                // setBackgroundColor stays on the view behind the new image.
                hasColorBackground = false;
            }
        }

        @Override
        public void onSelectFailed(int requestCode, String errorMsg) {
            Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Last chosen background colour and whether the background is currently a colour; set by
     * onColorSelected, and the flag is cleared by backgroundPickListener.
     */
    int backgroundColor = 0;
    Boolean hasColorBackground = false;

    /**
     * Launches TextFormatActivity for a result; onActivityResult turns that result into a new text
     * sticker.
     */
    public void openTextEditor() {
        Intent intent = new Intent(getApplicationContext(), TextFormatActivity.class);
        startActivityForResult(intent, REQ_CODE_TEXT_ACTIVITY);
    }

    /**
     * Values from the latest text editor result; textColor 0 means no colour was returned.
     */
    String textInput = null;
    String fontFamily = null;
    int textColor = 0;

    /**
     * Category and item lists for each grid tab; the adapters are built over them, and the tab
     * resets in onResume, onPause and after a text result empty them.
     */
    private ArrayList<ArrayListForCheckBOSTCatagory> frameCategories = new ArrayList<ArrayListForCheckBOSTCatagory>();
    private ArrayList<ArrayListForCheckBOSTItem> frameItems = new ArrayList<ArrayListForCheckBOSTItem>();

    private ArrayList<ArrayListForCheckBOSTCatagory> overlayCategories = new ArrayList<ArrayListForCheckBOSTCatagory>();
    private ArrayList<ArrayListForCheckBOSTItem> overlayItems = new ArrayList<ArrayListForCheckBOSTItem>();

    private ArrayList<ArrayListForCheckBOSTCatagory> textureCategories = new ArrayList<ArrayListForCheckBOSTCatagory>();
    private ArrayList<ArrayListForCheckBOSTItem> textureItems = new ArrayList<ArrayListForCheckBOSTItem>();

    /**
     * Scratch references reassigned for each entry built in the setup loops.
     */
    ArrayListForCheckBOSTCatagory frameCategory;
    ArrayListForCheckBOSTCatagory overlayCategory;
    ArrayListForCheckBOSTCatagory textureCategory;

    ArrayListForCheckBOSTItem frameItem;
    ArrayListForCheckBOSTItem overlayItem;
    ArrayListForCheckBOSTItem textureItem;

    /**
     * Builds the background categories, one per thumb with its index as ID, and installs the
     * background handlers on both grids, replacing the handlers of any tab opened before.
     */
    private void setupFrameCategories() {
        frameCategories.clear();
        frameItems.clear();

        for (int i = 0; i < AppConstants.backgroundCategoryThumbs.length; i++) {
            frameCategory = new ArrayListForCheckBOSTCatagory();
            frameCategory.setDrawableThumb(AppConstants.backgroundCategoryThumbs[i]);
            frameCategory.setType(true);
            frameCategory.setID("" + i);
            frameCategories.add(frameCategory);
        }

        categoryGrid.setAdapter(new CategoryAdapter(getApplicationContext(), frameCategories));
        categoryGrid.setOnItemClickListener(new TwoWayAdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(TwoWayAdapterView<?> parent, View view, int position, long l) {

                selectedIdLabel = (TextView) view.findViewById(R.id.IDText);

                // Starts from an empty item list so entries from the previously tapped category
                // are not kept.
                frameItems.clear();

                // Category 0 picks a background image from the gallery, 1 opens the colour picker,
                // and 2 and 3 show built-in asset sets; other positions do nothing.
                if (position == 0) {
                    galleryConfig = new GalleryConfig.ImageLoaderConfigBuilder(
                            getApplicationContext(),
                            imageLoader,
                            themeConfig
                    ).setDisplayOptions(galleryOptions)
                            .setCacheOptions(new CacheOptions(false, true))
                            .build();
                    GalleryManager.init(galleryConfig);
                    // Uses backgroundRequestCode with backgroundPickListener, so the result goes
                    // to the background and not to the main photo.
                    GalleryManager.openGallery(backgroundRequestCode, galleryOptions, backgroundPickListener);

                } else if (position == 1) {
                    // This activity implements ColorPickerDialogListener; its onColorSelected at the
                    // end applies a colour to the background.
                    ColorPickerDialogFragment colorPickerDialog = ColorPickerDialogFragment.newInstance(
                            0,
                            null,
                            null,
                            Color.BLACK,
                            true);
                    colorPickerDialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.Theme_AppCompat_Light_Dialog);
                    // Shown through the platform fragment manager, matching the
                    // android.app.DialogFragment style constant used above.
                    colorPickerDialog.show(getFragmentManager(), "d");
                } else if (position == 2) {
                    for (int i = 0; i < AppConstants.backgroundCategory2Items.length; i++) {
                        frameItem = new ArrayListForCheckBOSTItem();
                        frameItem.setID("0");
                        frameItem.setType(true);
                        frameItem.setDrawableThumb(AppConstants.backgroundCategory2Items[i]);
                        frameItem.setDrawableOrignal(AppConstants.backgroundCategory2Items[i]);
                        frameItems.add(frameItem);
                    }

                    // Swaps the category grid for the item grid and shows the back button that
                    // returns to the categories.
                    categoryGrid.setVisibility(View.GONE);
                    itemGrid.setAdapter(new ItemAdapter(getApplicationContext(), frameItems));
                    itemGrid.setVisibility(View.VISIBLE);
                    backButton.setVisibility(View.VISIBLE);
                } else if (position == 3) {
                    for (int i = 0; i < AppConstants.backgroundCategory3Items.length; i++) {
                        frameItem = new ArrayListForCheckBOSTItem();
                        frameItem.setID("1");
                        frameItem.setType(true);
                        frameItem.setDrawableThumb(AppConstants.backgroundCategory3Items[i]);
                        frameItem.setDrawableOrignal(AppConstants.backgroundCategory3Items[i]);
                        frameItems.add(frameItem);

                        // The grid swap sits inside the loop: the final state matches a single
                        // swap, and an empty asset array leaves the category grid in place.
                        categoryGrid.setVisibility(View.GONE);
                        itemGrid.setAdapter(new ItemAdapter(getApplicationContext(), frameItems));
                        itemGrid.setVisibility(View.VISIBLE);
                        backButton.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        // Every background item is created with type true, so a tap decodes the item's asset and
        // shows it as the background, clearing the previous drawable first.
        itemGrid.setOnItemClickListener(new TwoWayAdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(TwoWayAdapterView<?> parent, View view, int position, long l) {
                if (frameItems.get(position).getType()) {
                    blurImageView.setImageDrawable(null);
                    blurImageView.setImageBitmap(frameItems.get(position).getBitmapFromAsset(getApplicationContext()));
                }
            }
        });
    }

    /**
     * Builds the overlay categories and installs the overlay handlers on both grids, replacing
     * those of the tab opened before.
     */
    private void setupOverlayCategories() {
        overlayCategories.clear();
        overlayItems.clear();

        for (int i = 0; i < AppConstants.overlayCategoryThumbs.length; i++) {
            overlayCategory = new ArrayListForCheckBOSTCatagory();
            overlayCategory.setDrawableThumb(AppConstants.overlayCategoryThumbs[i]);
            overlayCategory.setType(true);
            overlayCategory.setID("" + i);
            overlayCategories.add(overlayCategory);
        }

        categoryGrid.setAdapter(new CategoryAdapter(getApplicationContext(), overlayCategories));
        categoryGrid.setOnItemClickListener(new TwoWayAdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(TwoWayAdapterView<?> parent, View view, int position, long l) {

                selectedIdLabel = (TextView) view.findViewById(R.id.IDText);

                overlayItems.clear();

                if (position == 0) {
                    // Category 0 removes the overlay by setting R.drawable.none on overlayView;
                    // categories 1 and 2 list asset overlays.
                    overlayView.setImageResource(R.drawable.none);
                } else if (position == 1) {
                    for (int i = 0; i < AppConstants.overlayCategory1Items.length; i++) {
                        overlayItem = new ArrayListForCheckBOSTItem();
                        overlayItem.setID("0");
                        overlayItem.setType(true);
                        overlayItem.setDrawableThumb(AppConstants.overlayCategory1Items[i]);
                        overlayItem.setDrawableOrignal(AppConstants.overlayCategory1Items[i]);
                        overlayItems.add(overlayItem);

                        // As in the background tab, the swap runs once per item; an empty asset
                        // array leaves the category grid showing.
                        categoryGrid.setVisibility(View.GONE);
                        itemGrid.setAdapter(new ItemAdapter(getApplicationContext(), overlayItems));
                        itemGrid.setVisibility(View.VISIBLE);
                        backButton.setVisibility(View.VISIBLE);
                    }
                } else if (position == 2) {
                    for (int i = 0; i < AppConstants.overlayCategory2Items.length; i++) {
                        overlayItem = new ArrayListForCheckBOSTItem();
                        overlayItem.setID("1");
                        overlayItem.setType(true);
                        overlayItem.setDrawableThumb(AppConstants.overlayCategory2Items[i]);
                        overlayItem.setDrawableOrignal(AppConstants.overlayCategory2Items[i]);
                        overlayItems.add(overlayItem);

                        categoryGrid.setVisibility(View.GONE);
                        itemGrid.setAdapter(new ItemAdapter(getApplicationContext(), overlayItems));
                        itemGrid.setVisibility(View.VISIBLE);
                        backButton.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        itemGrid.setOnItemClickListener(new TwoWayAdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(TwoWayAdapterView<?> parent, View view, int position, long l) {
                // Sets the chosen overlay bitmap over the photo.
                if (overlayItems.get(position).getType()) {
                    overlayView.setImageBitmap(overlayItems.get(position).getBitmapFromAsset(getApplicationContext()));
                }
            }
        });
    }

    /**
     * Builds the sticker categories from AppConstants.stickerCategoryThumbs and installs the
     * sticker handlers on both grids, replacing those of the tab opened before.
     */
    private void setupTextureCategories() {
        textureCategories.clear();
        textureItems.clear();

        for (int i = 0; i < AppConstants.stickerCategoryThumbs.length; i++) {
            textureCategory = new ArrayListForCheckBOSTCatagory();
            textureCategory.setDrawableThumb(AppConstants.stickerCategoryThumbs[i]);
            textureCategory.setType(true);
            textureCategory.setID("" + i);
            textureCategories.add(textureCategory);
        }

        categoryGrid.setAdapter(new CategoryAdapter(getApplicationContext(), textureCategories));
        categoryGrid.setOnItemClickListener(new TwoWayAdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(TwoWayAdapterView<?> parent, View view, int position, long l) {

                selectedIdLabel = (TextView) view.findViewById(R.id.IDText);

                textureItems.clear();

                // Categories 0 to 3 each list one asset array; any other position leaves the item
                // list empty.
                if (position == 0) {
                    for (int i = 0; i < AppConstants.stickerCategory0Items.length; i++) {
                        textureItem = new ArrayListForCheckBOSTItem();
                        textureItem.setID("0");
                        textureItem.setType(true);
                        textureItem.setDrawableThumb(AppConstants.stickerCategory0Items[i]);
                        textureItem.setDrawableOrignal(AppConstants.stickerCategory0Items[i]);
                        textureItems.add(textureItem);
                    }
                } else if (position == 1) {
                    for (int i = 0; i < AppConstants.stickerCategory1Items.length; i++) {
                        textureItem = new ArrayListForCheckBOSTItem();
                        textureItem.setID("1");
                        textureItem.setType(true);
                        textureItem.setDrawableThumb(AppConstants.stickerCategory1Items[i]);
                        textureItem.setDrawableOrignal(AppConstants.stickerCategory1Items[i]);
                        textureItems.add(textureItem);
                    }
                } else if (position == 2) {
                    for (int i = 0; i < AppConstants.stickerCategory2Items.length; i++) {
                        textureItem = new ArrayListForCheckBOSTItem();
                        textureItem.setID("1");
                        textureItem.setType(true);
                        textureItem.setDrawableThumb(AppConstants.stickerCategory2Items[i]);
                        textureItem.setDrawableOrignal(AppConstants.stickerCategory2Items[i]);
                        textureItems.add(textureItem);
                        Log.e("3", "3");
                    }
                } else if (position == 3) {
                    for (int i = 0; i < AppConstants.stickerCategory3Items.length; i++) {
                        textureItem = new ArrayListForCheckBOSTItem();
                        textureItem.setID("1");
                        textureItem.setType(true);
                        textureItem.setDrawableThumb(AppConstants.stickerCategory3Items[i]);
                        textureItem.setDrawableOrignal(AppConstants.stickerCategory3Items[i]);
                        textureItems.add(textureItem);
                        Log.e("4", "4");
                    }
                }

                // Unlike the other tabs, the swap happens after the if-chain, so every tapped
                // category opens the item grid, even one with no items.
                categoryGrid.setVisibility(View.GONE);
                itemGrid.setAdapter(new ItemAdapter(getApplicationContext(), textureItems));
                itemGrid.setVisibility(View.VISIBLE);
                backButton.setVisibility(View.VISIBLE);

            }
        });
        // Each tap adds a new sticker instead of replacing one, so tapping the same item twice
        // gives two independent stickers.
        itemGrid.setOnItemClickListener(new TwoWayAdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(TwoWayAdapterView<?> parent, View view, int position, long l) {
                // Pre-incremented, so the first sticker's id is 1; the counter is shared by every
                // sticker category.
                stickerImageId++;
                if (textureItems.get(position).getType()) {
                    // New image stickers start with their handles hidden.
                    final StickerImageView sticker = new StickerImageView(getApplicationContext());
                    sticker.setId(stickerImageId);
                    sticker.setControlItemsHidden(true);
                    sticker.setImageBitmap(textureItems.get(position).getBitmapFromAsset(getApplicationContext()));
                    // A tap on a sticker whose handles show hides them; otherwise that sticker
                    // alone shows handles and moves to the front, and every text sticker hides its
                    // handles.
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
                                    } else if (stickerImages.get(i).getId() != view.getId()) {
                                        stickerImages.get(i).setControlItemsHidden(true);
                                    }
                                }
                                for (int j = 0; j < stickerTexts.size(); j++) {
                                    if (stickerTexts.get(j) != null) {
                                        stickerTexts.get(j).setControlItemsHidden(true);
                                    }
                                }
                            }
                        }
                    });

                    // Listed before being added to the layout so that the handlers and both save
                    // paths can reach it.
                    stickerImages.add(sticker);
                    stickerLayout.addView(sticker);
                }
            }
        });
    }

    /**
     * Every sticker added in this session; nothing in this class removes an entry, and the handle
     * loops and the save paths walk these lists.
     */
    private ArrayList<StickerImageView> stickerImages = new ArrayList<StickerImageView>();
    private ArrayList<StickerTextView> stickerTexts = new ArrayList<StickerTextView>();

    /**
     * Each return to the foreground (after the text editor, filter screen or gallery) closes every
     * tab, hides both grids and empties the lists.
     */
    @Override
    public void onResume() {
        unselectCard1.setVisibility(View.VISIBLE);
        unselectCard2.setVisibility(View.VISIBLE);
        unselectCard3.setVisibility(View.VISIBLE);
        unselectCard4.setVisibility(View.VISIBLE);
        selectCard1.setVisibility(View.GONE);
        selectCard2.setVisibility(View.GONE);
        selectCard3.setVisibility(View.GONE);
        selectCard4.setVisibility(View.GONE);
        frameItems.clear();
        frameCategories.clear();
        overlayItems.clear();
        overlayCategories.clear();
        textureItems.clear();
        textureCategories.clear();
        itemGrid.setVisibility(View.GONE);
        backButton.setVisibility(View.GONE);
        categoryGrid.setVisibility(View.GONE);
        super.onResume();
    }

    /**
     * Performs the same reset when the activity leaves the foreground.
     */
    @Override
    public void onPause() {
        unselectCard1.setVisibility(View.VISIBLE);
        unselectCard2.setVisibility(View.VISIBLE);
        unselectCard3.setVisibility(View.VISIBLE);
        unselectCard4.setVisibility(View.VISIBLE);
        selectCard1.setVisibility(View.GONE);
        selectCard2.setVisibility(View.GONE);
        selectCard3.setVisibility(View.GONE);
        selectCard4.setVisibility(View.GONE);
        frameItems.clear();
        frameCategories.clear();
        overlayItems.clear();
        overlayCategories.clear();
        textureItems.clear();
        textureCategories.clear();
        itemGrid.setVisibility(View.GONE);
        backButton.setVisibility(View.GONE);
        categoryGrid.setVisibility(View.GONE);
        super.onPause();
    }

    /**
     * Copies the incoming photo into the working file off the UI thread, shows the gear overlay
     * while copying, and then loads the copy into collageImage.
     */
    public class BackgroundLoadTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shows the loading overlay and turns the two gears in opposite directions until
            // onImageLoaded clears them.
            processLayout.setVisibility(View.VISIBLE);
            Animation clockwise = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate_clockwise);
            Animation antiClockwise = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate_anticlockwise);
            bigGear.startAnimation(clockwise);
            smallGear.startAnimation(antiClockwise);
        }

        @Override
        protected Void doInBackground(Void... voids) {

            // Runs on a background thread, so the file copy does not block the UI.
            File source = new File(imagePath);

            File dest = new File(collagePath);

            try {
                FileCopier.copyFile(source, dest);
            } catch (IOException e) {
                // A failed copy is only logged; onPostExecute still loads whatever is at
                // collagePath.
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Runs on the UI thread once the copy is done; the photo replaces the placeholder.
            collageImage.setImage(BitmapSourceUtil.fromPath(collagePath));

            collageImage.setVisibility(View.VISIBLE);
            mainSelectView.setVisibility(View.GONE);

            // The listener stays on the view, so later loads (filter result, replacement photo)
            // run onImageLoaded again, rebuilding the blur and requesting both ads again.
            collageImage.setOnImageEventListener(new SubsamplingScaleImageView.OnImageEventListener() {
                @Override
                public void onReady() {

                }

                @Override
                public void onImageLoaded() {
                    // Blur layouts get a blurred copy of the working file behind the photo, with
                    // the blur transformation given 5 for both its radius and sampling arguments.
                    if (blurEnabled) {
                        Picasso.with(getApplicationContext())
                                .load(new File(collagePath))
                                .transform(new BlurTransformation(getApplicationContext(), 5, 5))
                                .memoryPolicy(MemoryPolicy.NO_CACHE)
                                .into(blurImageView);
                    }

                    // The loading overlay is removed only here, so if the image fails to load the
                    // empty error callbacks leave it on screen.
                    bigGear.clearAnimation();
                    smallGear.clearAnimation();
                    processLayout.setVisibility(View.GONE);
                    bannerAd.loadAd(adRequest);

                    loadInterstitialAd();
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

    /**
     * Required by ColorPickerDialogListener; closing the dialog needs no action.
     */
    @Override
    public void onDialogDismissed(int dialogId) {

    }

    /**
     * Clears any image so the chosen colour, set as the view's background, is what shows, and
     * records the colour and the colour-background flag.
     */
    @Override
    public void onColorSelected(int dialogId, int color) {
        blurImageView.setImageDrawable(null);
        blurImageView.setBackgroundColor(color);
        backgroundColor = color;
        hasColorBackground = true;
    }
}
