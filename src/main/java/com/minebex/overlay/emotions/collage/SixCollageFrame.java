/*
 * Runs a six-slot photo collage editor. It inflates one of eight frame layouts picked by the
 * "Position" extra and copies the incoming "Path" images into fixed temp files, and each slot view
 * shows its temp file. That temp file is the one source for display, editing, blurring and
 * rotation, so gallery picks and edits returned from FilterActivity both rewrite it and then
 * reload the slot view from it. A bottom menu of four toggle cards switches one shared pair of
 * grids between background, overlay and sticker catalogs, and the fourth card opens the text
 * editor, whose result becomes a text sticker. Saving draws the whole collage layout into a
 * bitmap, writes a JPEG named by the current time, asks the media scanner to index it and passes
 * the path to the share screen. The banner and interstitial ads are requested only after the last
 * initial image finishes decoding.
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
import android.view.MenuInflater;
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

public class SixCollageFrame extends AppCompatActivity implements ColorPickerDialogFragment.ColorPickerDialogListener {

    /**
     * Glide-backed loader handed to every GalleryConfig that is built just before the picker
     * opens.
     */
    ImageLoader imageLoader;
    /**
     * Rebuilt and passed to GalleryManager.init right before every openGallery call. The picker
     * therefore always starts with the current imageLoader, themeConfig and pickerConfig, whatever
     * another screen may have configured in between.
     */
    GalleryConfig collageConfig;
    /**
     * Assigned in onCreate with the same two flags that each gallery config builds inline with new
     * CacheOptions(false, true).
     */
    CacheOptions cacheOptions;
    /**
     * Colors and backgrounds for the picker screens. It is built once in onCreate and reused by
     * every GalleryConfig.
     */
    ThemeConfig themeConfig;
    /**
     * Feature switches for the picker, shared by every openGallery call in this class, including
     * the background pick.
     */
    DisplayOptions pickerConfig;
    /**
     * One request built in onCreate and reused for both the banner load and the interstitial load.
     */
    private AdRequest adRequest;
    /**
     * Holds only the latest gallery result. Both pick listeners clear it, add the new photos and
     * then read element 0.
     */
    private List<PhotoInfo> selectedPhotos;

    /**
     * initViews reassigns these fields each time the activity is created.
     */
    private ImageView overlayImage, backButton, blurBackground, selectIcon1, selectIcon2, selectIcon3, selectIcon4, selectIcon5, selectIcon6;
    /**
     * Menu icons that play the jump animation. The NoText variant animates when its menu closes or
     * another menu takes over, and the WithText variant animates when its collapsed card is tapped
     * open.
     */
    ImageView backgroundBlurLayer, backgroundIconNoText, backgroundIconText, overlayIconNoText, overlayIconText, stickerIconNoText, stickerIconText;

    /**
     * The banner AdView created in onCreate is added here at once, but its ad is requested only
     * after the initial images load.
     */
    LinearLayout  bannerContainer;

    /**
     * Menu cards in pairs: cardViewSelectN is the open form of menu N and cardViewUnselectN the
     * collapsed form. The back button and the open handlers tell which menu is open by checking
     * which Select card is visible. Card 4 is the text action, and its Select form is only ever
     * set to GONE.
     */
    LinearLayout cardViewSelect1, cardViewSelect2, cardViewSelect3, cardViewSelect4, cardViewUnselect1, cardViewUnselect2, cardViewUnselect3, cardViewUnselect4;
    /**
     * Slot n (1 to 6) pairs with selectIconN, slotCodeN, tempImagePaths[n - 1], long-press index n
     * - 1 and edit request code 10 + n.
     */
    SubsamplingScaleImageView collageImage1, collageImage2, collageImage3, collageImage4, collageImage5, collageImage6;
    /**
     * processLayout is the progress overlay shown while ImageCopyTask runs. fullImageLayout is the
     * view drawn into the saved JPEG, so anything outside it is left out of the result.
     */
    RelativeLayout processLayout, fullImageLayout;
    /**
     * Reassigned from the tapped category cell on every category tap in the three show methods.
     */
    TextView idLabel;
    Toolbar toolbar;
    /**
     * Scratch references reassigned in the loops that build the catalog lists. A new object is
     * created on each pass, so every list entry is a separate instance.
     */
    ArrayListForCheckBOSTCatagory firstCategoryItem, secondCategoryItem, thirdCategoryItem;
    ArrayListForCheckBOSTItem firstItem, secondItem, thirdItem;
    /**
     * Shared by all three catalogs. Whichever show method ran last owns the adapters and
     * item-click listeners of both grids.
     */
    private TwoWayGridView categoryGrid;
    private TwoWayGridView itemGrid;
    /**
     * Spun in opposite directions by ImageCopyTask.onPreExecute and stopped when the last initial
     * image reports it has loaded.
     */
    ImageView bigGear;
    ImageView smallGear;

    /**
     * Created in onCreate and loaded once after the initial images. It is shown right after
     * finish() on the save, share, "Not now" and exit paths, and only if isLoaded() reports true.
     */
    private InterstitialAd interstitialAd;
    private AdView bannerAdView;

    /**
     * Four instances of the same jump animation, so each icon can run its own copy at the same
     * time. panelAnimation also gets a fresh listener on every tap of the text card.
     */
    Animation panelAnimation, overlayAnimation, backgroundAnimation, stickerAnimation;
    /**
     * The "Position" extra indexes this array, so it must be 0 to 7. Any other value throws
     * ArrayIndexOutOfBoundsException in setContentView's argument before any view exists.
     * initViews looks up the same ids whichever layout is chosen.
     */
    public Integer[] frameLayouts = {R.layout.six_collage_frame1, R.layout.six_collage_frame2, R.layout.six_collage_frame3, R.layout.six_collage_frame4, R.layout.six_collage_frame5, R.layout.six_collage_frame6, R.layout.six_collage_frame7, R.layout.six_collage_frame8};

    /**
     * Slot code for background picks. It differs from the six slot codes 1000 to 6000, and
     * blurPickListener applies a result only when it receives this value.
     */
    private static int backgroundRequestCode = 150;
    /**
     * Set to 1000 through 6000 in onCreate and passed to openGallery so photoPickListener can tell
     * which slot a result belongs to. The callback's slot is an int, so slot == slotCodeN unboxes
     * the Integer and compares values, not references.
     */
    Integer slotCode1, slotCode2, slotCode3, slotCode4, slotCode5, slotCode6;

    /**
     * Set by onColorSelected together with isColorBackground. blurPickListener resets
     * isColorBackground to false when a background photo is applied.
     */
    int backgroundColor = 0;
    /**
     * onBackPressed shows the save-or-exit dialog only while isSaved is false.
     */
    Boolean isColorBackground = false, isSaved = false;
    /**
     * Last result from the text editor. A null font and a color of 0 make the new sticker keep its
     * own default font and color.
     */
    String textContent = null, textFont = null;
    int textColor = 0;

    /**
     * textLayout holds text stickers and stickerLayout holds image stickers. bringToFront only
     * reorders children of one parent, so raising a sticker never moves it across these two
     * layers.
     */
    FrameLayout textLayout, stickerLayout;

    /**
     * Catalog lists: suffix 1 is background, 2 is overlay and 3 is sticker. Each show method
     * clears and refills its own pair, and onPause, onResume and the text result clear them too.
     */
    private ArrayList<ArrayListForCheckBOSTCatagory> catagoryList1 = new ArrayList<>();
    private ArrayList<ArrayListForCheckBOSTItem> itemList1 = new ArrayList<>();
    private ArrayList<ArrayListForCheckBOSTCatagory> catagoryList2 = new ArrayList<>();
    private ArrayList<ArrayListForCheckBOSTItem> itemList2 = new ArrayList<>();
    private ArrayList<ArrayListForCheckBOSTCatagory> catagoryList3 = new ArrayList<>();
    private ArrayList<ArrayListForCheckBOSTItem> itemList3 = new ArrayList<>();

    private ArrayList<String> stringList1 = new ArrayList<>();
    private ArrayList<String> stringList2 = new ArrayList<>();
    private ArrayList<String> stringList3 = new ArrayList<>();
    private ArrayList<String> stringList4 = new ArrayList<>();
    private ArrayList<String> stringList5 = new ArrayList<>();
    private ArrayList<String> stringList6 = new ArrayList<>();
    private ArrayList<String> stringList7 = new ArrayList<>();
    private ArrayList<String> stringList8 = new ArrayList<>();
    private ArrayList<String> stringList9 = new ArrayList<>();
    private ArrayList<String> stringList10 = new ArrayList<>();
    private ArrayList<String> stringList11 = new ArrayList<>();
    private ArrayList<String> stringList12 = new ArrayList<>();
    private ArrayList<String> stringList13 = new ArrayList<>();
    private ArrayList<String> stringList14 = new ArrayList<>();
    private ArrayList<String> stringList15 = new ArrayList<>();
    private ArrayList<String> stringList16 = new ArrayList<>();
    private ArrayList<String> stringList17 = new ArrayList<>();
    private ArrayList<String> stringList18 = new ArrayList<>();
    private ArrayList<String> stringList19 = new ArrayList<>();
    private ArrayList<String> stringList20 = new ArrayList<>();
    private ArrayList<String> stringList21 = new ArrayList<>();
    /**
     * Six fixed files in the hidden ".collagetemp" folder on external storage, with entry n
     * backing slot n + 1. The names never change, so each copy, pick or edit for a slot overwrites
     * the file the slot view reads.
     */
    String[] tempImagePaths = new String[]{Environment.getExternalStorageDirectory() + File.separator + ".collagetemp" + File.separator + "IMG1.jpeg",
                                           Environment.getExternalStorageDirectory() + File.separator + ".collagetemp" + File.separator + "IMG2.jpeg",
                                           Environment.getExternalStorageDirectory() + File.separator + ".collagetemp" + File.separator + "IMG3.jpeg",
                                           Environment.getExternalStorageDirectory() + File.separator + ".collagetemp" + File.separator + "IMG4.jpeg",
                                           Environment.getExternalStorageDirectory() + File.separator + ".collagetemp" + File.separator + "IMG5.jpeg",
                                           Environment.getExternalStorageDirectory() + File.separator + ".collagetemp" + File.separator + "IMG6.jpeg"};

    /**
     * Each counter is incremented before a sticker is created, so the first image sticker and the
     * first text sticker both get id 1. The counters are separate, so the ids clash across kinds,
     * but each click handler searches only its own list, so a lookup never mixes them.
     */
    int stickerIdCounter = 0, textIdCounter = 0;
    /**
     * Every sticker ever created is kept here. saveCollage and the save dialog walk both lists to
     * hide the handles before capture, and the click handlers walk them so that one sticker shows
     * its controls.
     */
    private ArrayList<StickerImageView> stickerImages = new ArrayList<>();
    private ArrayList<StickerTextView> stickerTexts = new ArrayList<>();
    /**
     * Source paths from the "Path" extra. Their count is the number of slots filled at start, and
     * ImageCopyTask indexes tempImagePaths with the same index, so the array must hold at most six
     * entries.
     */
    String[] imagePaths;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // requestWindowFeature must be called before setContentView, which is why it comes first.
        // The fullscreen flags hide the status bar for the whole editor.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        super.onCreate(savedInstanceState);
        // With no "Position" extra the index defaults to 0, the first frame layout.
        int index = getIntent().getIntExtra("Position", 0);
        setContentView(frameLayouts[index]);

        // The layout's toolbar becomes the action bar, which is where onCreateOptionsMenu places
        // the save item.
        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        toolbar.setTitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Photo Collage");

        // initViews must run before setClickListeners and before everything below, because every
        // view field it assigns is used there without a null check.
        initViews();
        setClickListeners();

        // Both ad views are configured here, but no ad is requested until ImageCopyTask's last
        // image reports it has loaded.
        adRequest = new AdRequest.Builder().build();
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getResources().getString(R.string.ad_interstial));
        bannerAdView = new AdView(this);
        bannerAdView.setAdSize(AdSize.BANNER);
        bannerAdView.setAdUnitId(getResources().getString(R.string.ad_banner));
        bannerContainer.addView(bannerAdView);
        // Must be read before ImageCopyTask runs, because doInBackground uses it. Without a "Path"
        // extra it is null, and doInBackground throws on its length.
        imagePaths = getIntent().getStringArrayExtra("Path");

        // Default background image shown in the lower layer, while blurBackground holds later
        // picks, colors and catalog items.
        backgroundBlurLayer.setImageResource(AppConstants.defaultBlurBackground);
        // The copy runs on a background thread. onPostExecute is posted to the main thread, so it
        // runs only after onCreate returns and has set the slot codes, configs and touch listeners
        // below.
        new ImageCopyTask().execute();

        // Distinct from one another and from backgroundRequestCode (150). photoPickListener
        // matches results to slots by these values.
        slotCode1 = 1000;
        slotCode2 = 2000;
        slotCode3 = 3000;
        slotCode4 = 4000;
        slotCode5 = 5000;
        slotCode6 = 6000;

        selectedPhotos = new ArrayList<>();
        selectedPhotos.clear();
        // Start with every menu collapsed. onResume repeats this on every return to the screen.
        cardViewSelect1.setVisibility(View.GONE);
        cardViewSelect2.setVisibility(View.GONE);
        cardViewSelect3.setVisibility(View.GONE);
        cardViewSelect4.setVisibility(View.GONE);
        // Picker appearance is built once here and reused by every GalleryConfig in this class.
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
        // Default loader and cache settings. Each picker launch below still builds its own config
        // from imageLoader and themeConfig.
        imageLoader = new GlideImageLoader();
        cacheOptions = new CacheOptions(false, true);
        // Camera, edit, crop, rotate and preview are enabled, while forced crop, square crop and
        // forced crop-edit are off. Every slot and background pick uses these settings.
        pickerConfig =  new DisplayOptions.GalleryOptionsBuilder().setEnableCamera(true).setEnableEdit(true).setEnableCrop(true).setEnableRotate(true).setEnablePreview(true).setForceCrop(false).setCropSquare(false).setForceCropEdit(false).build();

        // The same anim_jump resource is loaded four times, so the menu animations do not share
        // one running instance.
        panelAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_jump);
        overlayAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_jump);
        backgroundAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_jump);
        stickerAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_jump);

        // The select icon is the placeholder for an empty slot. Tapping it rebuilds the config,
        // initialises GalleryManager and opens the picker with slotCode1, so the result lands in
        // slot 1 through photoPickListener.
        selectIcon1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                collageConfig = new GalleryConfig.ImageLoaderConfigBuilder(getApplicationContext(), imageLoader, themeConfig).setDisplayOptions(pickerConfig).setCacheOptions(new CacheOptions(false, true)).build();
                GalleryManager.init(collageConfig);

                GalleryManager.openGallery(slotCode1, pickerConfig, photoPickListener);
            }
        });

        // Same flow as slot 1, tagged with slotCode2.
        selectIcon2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                collageConfig = new GalleryConfig.ImageLoaderConfigBuilder(getApplicationContext(), imageLoader, themeConfig).setDisplayOptions(pickerConfig).setCacheOptions(new CacheOptions(false, true)).build();
                GalleryManager.init(collageConfig);

                GalleryManager.openGallery(slotCode2, pickerConfig, photoPickListener);
            }
        });

        // Same flow as slot 1, tagged with slotCode3.
        selectIcon3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                collageConfig = new GalleryConfig.ImageLoaderConfigBuilder(getApplicationContext(), imageLoader, themeConfig).setDisplayOptions(pickerConfig).setCacheOptions(new CacheOptions(false, true)).build();
                GalleryManager.init(collageConfig);
                GalleryManager.openGallery(slotCode3, pickerConfig, photoPickListener);
            }
        });

        // Same flow as slot 1, tagged with slotCode4.
        selectIcon4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                collageConfig = new GalleryConfig.ImageLoaderConfigBuilder(getApplicationContext(), imageLoader, themeConfig).setDisplayOptions(pickerConfig).setCacheOptions(new CacheOptions(false, true)).build();
                GalleryManager.init(collageConfig);
                GalleryManager.openGallery(slotCode4, pickerConfig, photoPickListener);
            }
        });

        // Same flow as slot 1, tagged with slotCode5.
        selectIcon5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                collageConfig = new GalleryConfig.ImageLoaderConfigBuilder(getApplicationContext(), imageLoader, themeConfig).setDisplayOptions(pickerConfig).setCacheOptions(new CacheOptions(false, true)).build();
                GalleryManager.init(collageConfig);
                GalleryManager.openGallery(slotCode5, pickerConfig, photoPickListener);
            }
        });

        // Same flow as slot 1, tagged with slotCode6.
        selectIcon6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                collageConfig = new GalleryConfig.ImageLoaderConfigBuilder(getApplicationContext(), imageLoader, themeConfig).setDisplayOptions(pickerConfig).setCacheOptions(new CacheOptions(false, true)).build();
                GalleryManager.init(collageConfig);
                GalleryManager.openGallery(slotCode6, pickerConfig, photoPickListener);
            }
        });

        // One detector per slot turns a long press into showImageOptions with the slot's 0-based
        // index. Here detector1 passes 0, which selects tempImagePaths[0], edit code 11 and
        // collageImage1.
        final GestureDetector detector1 = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onLongPress(MotionEvent e) {
                showImageOptions(0);
            }
        });

        final GestureDetector detector2 = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onLongPress(MotionEvent e) {
                showImageOptions(1);
            }
        });

        final GestureDetector detector3 = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onLongPress(MotionEvent e) {
                showImageOptions(2);
            }
        });

        final GestureDetector detector4 = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onLongPress(MotionEvent e) {
                showImageOptions(3);
            }
        });

        final GestureDetector detector5 = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onLongPress(MotionEvent e) {
                showImageOptions(4);
            }
        });

        final GestureDetector detector6 = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onLongPress(MotionEvent e) {
                showImageOptions(5);
            }
        });

        // The listener returns the detector's verdict. When that verdict is false, Android still
        // passes the event to the view's own onTouchEvent, so pan and zoom keep working alongside
        // the long-press check.
        collageImage1.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return detector1.onTouchEvent(event);
            }
        });

        collageImage2.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return detector2.onTouchEvent(event);
            }
        });

        collageImage3.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return detector3.onTouchEvent(event);
            }
        });

        collageImage4.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return detector4.onTouchEvent(event);
            }
        });

        collageImage5.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return detector5.onTouchEvent(event);
            }
        });

        collageImage6.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return detector6.onTouchEvent(event);
            }
        });
    }


    /**
     * Wires the four-card bottom menu. Opening one menu collapses the others, the open menu fills
     * the shared category grid through its show method, and the back button climbs from the item
     * grid to that menu's categories.
     */
    private void setClickListeners() {

        // The open menu is found by which Select card is visible. Calling its show method again
        // rebuilds the category list and puts back that menu's item-click listener. With no menu
        // open the tap does nothing.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cardViewSelect1.getVisibility() == View.VISIBLE) {
                    itemGrid.setVisibility(View.GONE);
                    backButton.setVisibility(View.GONE);
                    categoryGrid.setVisibility(View.VISIBLE);
                    showBackgroundCategories();
                } else if (cardViewSelect2.getVisibility() == View.VISIBLE) {
                    itemGrid.setVisibility(View.GONE);
                    backButton.setVisibility(View.GONE);
                    categoryGrid.setVisibility(View.VISIBLE);
                    showOverlayCategories();
                } else if (cardViewSelect3.getVisibility() == View.VISIBLE) {
                    itemGrid.setVisibility(View.GONE);
                    backButton.setVisibility(View.GONE);
                    categoryGrid.setVisibility(View.VISIBLE);
                    showStickerCategories();
                }
            }
        });

        // Tapping the open background card collapses the menu and hides both grids and the back
        // button.
        cardViewSelect1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                backgroundIconNoText.startAnimation(backgroundAnimation);

                cardViewSelect1.setVisibility(View.GONE);
                cardViewUnselect2.setVisibility(View.VISIBLE);
                cardViewUnselect3.setVisibility(View.VISIBLE);
                cardViewUnselect4.setVisibility(View.VISIBLE);
                cardViewUnselect1.setVisibility(View.VISIBLE);
                itemGrid.setVisibility(View.GONE);
                backButton.setVisibility(View.GONE);
                categoryGrid.setVisibility(View.GONE);
            }
        });

        // Tapping the open overlay card collapses the overlay menu and hides both grids.
        cardViewSelect2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                overlayIconNoText.startAnimation(overlayAnimation);

                cardViewSelect2.setVisibility(View.GONE);
                cardViewUnselect2.setVisibility(View.VISIBLE);
                cardViewUnselect2.setVisibility(View.VISIBLE);
                cardViewUnselect3.setVisibility(View.VISIBLE);
                cardViewUnselect4.setVisibility(View.VISIBLE);
                itemGrid.setVisibility(View.GONE);
                backButton.setVisibility(View.GONE);
                categoryGrid.setVisibility(View.GONE);
            }
        });

        // Tapping the open sticker card collapses the sticker menu and hides both grids.
        cardViewSelect3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                stickerIconNoText.startAnimation(stickerAnimation);

                cardViewSelect3.setVisibility(View.GONE);
                cardViewUnselect3.setVisibility(View.VISIBLE);
                cardViewUnselect2.setVisibility(View.VISIBLE);
                cardViewUnselect3.setVisibility(View.VISIBLE);
                cardViewUnselect4.setVisibility(View.VISIBLE);
                itemGrid.setVisibility(View.GONE);
                backButton.setVisibility(View.GONE);
                categoryGrid.setVisibility(View.GONE);
            }
        });

        // Opens the background menu. Any other menu that is open plays its close animation before
        // the other Select cards are hidden.
        cardViewUnselect1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cardViewSelect2.getVisibility() == View.VISIBLE) {
                    overlayIconNoText.startAnimation(overlayAnimation);
                }
                if (cardViewSelect3.getVisibility() == View.VISIBLE) {
                    stickerIconNoText.startAnimation(stickerAnimation);
                }

                backgroundIconText.startAnimation(backgroundAnimation);

                cardViewUnselect1.setVisibility(View.GONE);
                cardViewSelect1.setVisibility(View.VISIBLE);
                itemGrid.setVisibility(View.GONE);
                backButton.setVisibility(View.GONE);
                // The category grid is made visible before showBackgroundCategories fills it. That
                // call also takes over itemGrid's click listener.
                categoryGrid.setVisibility(View.VISIBLE);
                showBackgroundCategories();
                cardViewUnselect2.setVisibility(View.VISIBLE);
                cardViewUnselect3.setVisibility(View.VISIBLE);
                cardViewUnselect4.setVisibility(View.VISIBLE);
                cardViewSelect2.setVisibility(View.GONE);
                cardViewSelect3.setVisibility(View.GONE);
                cardViewSelect4.setVisibility(View.GONE);
            }
        });

        // Opens the overlay menu and closes any open background or sticker menu, playing their
        // close animations.
        cardViewUnselect2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                overlayIconNoText.startAnimation(overlayAnimation);
                if (cardViewSelect1.getVisibility() == View.VISIBLE) {
                    backgroundIconNoText.startAnimation(backgroundAnimation);
                }

                if (cardViewSelect3.getVisibility() == View.VISIBLE) {
                    stickerIconNoText.startAnimation(stickerAnimation);
                }

                overlayIconText.startAnimation(overlayAnimation);

                cardViewUnselect2.setVisibility(View.GONE);
                cardViewSelect2.setVisibility(View.VISIBLE);
                itemGrid.setVisibility(View.GONE);
                backButton.setVisibility(View.GONE);
                categoryGrid.setVisibility(View.VISIBLE);
                showOverlayCategories();
                cardViewUnselect3.setVisibility(View.VISIBLE);
                cardViewUnselect4.setVisibility(View.VISIBLE);
                cardViewUnselect1.setVisibility(View.VISIBLE);
                cardViewSelect1.setVisibility(View.GONE);
                cardViewSelect3.setVisibility(View.GONE);
                cardViewSelect4.setVisibility(View.GONE);
            }
        });

        // Opens the sticker menu and closes any open background or overlay menu, playing their
        // close animations.
        cardViewUnselect3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stickerIconText.startAnimation(stickerAnimation);

                if (cardViewSelect1.getVisibility() == View.VISIBLE) {
                    backgroundIconNoText.startAnimation(backgroundAnimation);
                }
                if (cardViewSelect2.getVisibility() == View.VISIBLE) {
                    overlayIconNoText.startAnimation(overlayAnimation);
                }

                cardViewUnselect3.setVisibility(View.GONE);
                cardViewSelect3.setVisibility(View.VISIBLE);
                itemGrid.setVisibility(View.GONE);
                backButton.setVisibility(View.GONE);
                categoryGrid.setVisibility(View.VISIBLE);
                showStickerCategories();
                cardViewUnselect2.setVisibility(View.VISIBLE);
                cardViewUnselect1.setVisibility(View.VISIBLE);
                cardViewUnselect4.setVisibility(View.VISIBLE);
                cardViewSelect2.setVisibility(View.GONE);
                cardViewSelect1.setVisibility(View.GONE);
                cardViewSelect4.setVisibility(View.GONE);
            }
        });

        // The text card has no open form. It animates, then in onAnimationEnd resets the other
        // cards and launches the text editor.
        cardViewUnselect4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cardViewUnselect4.startAnimation(panelAnimation);
                // The listener is attached right after startAnimation, which is still before the
                // end callback fires. Each tap replaces the listener on the shared panelAnimation,
                // so one animation end opens the editor once.
                panelAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Only when both grids show at once does this fall back to the category
                        // grid. Either grid alone is left as it is.
                        if (itemGrid.getVisibility() == View.VISIBLE && categoryGrid.getVisibility() == View.VISIBLE) {
                            itemGrid.setVisibility(View.GONE);
                            backButton.setVisibility(View.GONE);
                            categoryGrid.setVisibility(View.VISIBLE);
                        }

                        cardViewUnselect2.setVisibility(View.VISIBLE);
                        cardViewUnselect3.setVisibility(View.VISIBLE);
                        cardViewUnselect1.setVisibility(View.VISIBLE);
                        cardViewSelect2.setVisibility(View.GONE);
                        cardViewSelect3.setVisibility(View.GONE);
                        cardViewSelect1.setVisibility(View.GONE);
                        // The result comes back to onActivityResult with request code 50, and a
                        // text sticker is created there.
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
     * Assigns every view field from the current layout. Each of the eight frame layouts is
     * searched for the same ids, and the fields are used later without null checks.
     */
    private void initViews() {

        collageImage1 = (SubsamplingScaleImageView) findViewById(R.id.img_main1);
        collageImage2 = (SubsamplingScaleImageView) findViewById(R.id.img_main2);
        collageImage3 = (SubsamplingScaleImageView) findViewById(R.id.img_main3);
        collageImage4 = (SubsamplingScaleImageView) findViewById(R.id.img_main4);
        collageImage5 = (SubsamplingScaleImageView) findViewById(R.id.img_main5);
        collageImage6 = (SubsamplingScaleImageView) findViewById(R.id.img_main6);

        // blurBackground receives user-chosen backgrounds, colors and catalog items, while
        // backgroundBlurLayer only gets the default image in onCreate.
        blurBackground = (ImageView) findViewById(R.id.img_blur);
        selectIcon1 = (ImageView) findViewById(R.id.img_main_select1);
        selectIcon2 = (ImageView) findViewById(R.id.img_main_select2);
        selectIcon3 = (ImageView) findViewById(R.id.img_main_select3);
        selectIcon4 = (ImageView) findViewById(R.id.img_main_select4);
        selectIcon5 = (ImageView) findViewById(R.id.img_main_select5);
        selectIcon6 = (ImageView) findViewById(R.id.img_main_select6);
        overlayImage = (ImageView) findViewById(R.id.Overlay);

        categoryGrid = (TwoWayGridView) findViewById(R.id.gridviewForBOSTCatagory);
        itemGrid = (TwoWayGridView) findViewById(R.id.gridviewForBOSTItem);
        backButton = (ImageView) findViewById(R.id.back);

        fullImageLayout = (RelativeLayout) findViewById(R.id.rlout_full_img);

        cardViewSelect1 = (LinearLayout) findViewById(R.id.card_view_select1);
        cardViewSelect2 = (LinearLayout) findViewById(R.id.card_view_select2);
        cardViewSelect3 = (LinearLayout) findViewById(R.id.card_view_select3);
        cardViewSelect4 = (LinearLayout) findViewById(R.id.card_view_select4);

        cardViewUnselect1 = (LinearLayout) findViewById(R.id.card_view_unselect1);
        cardViewUnselect2 = (LinearLayout) findViewById(R.id.card_view_unselect2);
        cardViewUnselect3 = (LinearLayout) findViewById(R.id.card_view_unselect3);
        cardViewUnselect4 = (LinearLayout) findViewById(R.id.card_view_unselect4);

        backgroundBlurLayer = (ImageView) findViewById(R.id.BackgroundBlurLayer);
        textLayout = (FrameLayout) findViewById(R.id.TextLayout);
        stickerLayout = (FrameLayout) findViewById(R.id.StickerLayout);

        processLayout = (RelativeLayout) findViewById(R.id.processLout);

        bigGear = (ImageView) findViewById(R.id.bigGear);
        smallGear = (ImageView) findViewById(R.id.smallGear);
        bannerContainer = (LinearLayout) findViewById(R.id.BannerAd);

        stickerIconNoText = (ImageView) findViewById(R.id.ImageWithoutTextSticker);
        stickerIconText = (ImageView) findViewById(R.id.ImageWithTextSticker);
        backgroundIconNoText = (ImageView) findViewById(R.id.ImageWithoutTextBackground);
        backgroundIconText = (ImageView) findViewById(R.id.ImageWithTextBackground);
        overlayIconNoText = (ImageView) findViewById(R.id.ImageWithoutTextOverlay);
        overlayIconText = (ImageView) findViewById(R.id.ImageWithTextOverlay);
    }


    /**
     * Requests one interstitial with the shared adRequest. The only call is in the last initial
     * image's load callback.
     */
    private void loadInterstitialAd() {
        interstitialAd.loadAd(adRequest);
    }

    
    /**
     * Copies the "Path" images into the temp files off the main thread, then loads each filled
     * slot from its temp file. Every later edit therefore works on a copy and never on the source.
     */
    public class ImageCopyTask extends AsyncTask<Void, Void, Void> {

        /**
         * These initialisers run when the task is constructed in onCreate, after initViews, so the
         * arrays hold the real slot views and icons.
         */
        SubsamplingScaleImageView[] subsamplingViews = new SubsamplingScaleImageView[]{collageImage1, collageImage2, collageImage3, collageImage4, collageImage5, collageImage6};
        ImageView[] selectIcons = new ImageView[]{selectIcon1, selectIcon2, selectIcon3, selectIcon4, selectIcon5, selectIcon6};

        /**
         * Runs on the main thread before the copy starts. It shows the progress overlay and starts
         * the gears.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            processLayout.setVisibility(View.VISIBLE);
            final Animation animation1 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate_clockwise);
            final Animation animation2 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate_anticlockwise);
            bigGear.startAnimation(animation1);
            smallGear.startAnimation(animation2);
        }

        /**
         * Copies source n to tempImagePaths[n] for each source path. A failed copy is only
         * printed, and the loop goes on to the next image.
         */
        @Override
        protected Void doInBackground(Void... params) {

            for (int index = 0; index < imagePaths.length; index++) {
                File firstFile = new File(imagePaths[index]);

                File secondFile = new File(tempImagePaths[index]);

                try {
                    FileCopier.copyFile(firstFile, secondFile);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        /**
         * Only indices below imagePaths.length get an image. The rest keep their placeholder
         * icons. With four paths, for example, slots 1 to 4 load, slots 5 and 6 stay empty, and
         * index 3 gets the load listener.
         */
        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            for (int index = 0; index < selectIcons.length; index++) {
                if (index < imagePaths.length) {
                    subsamplingViews[index].setImage(BitmapSourceUtil.fromPath(tempImagePaths[index]));
                    subsamplingViews[index].setVisibility(View.VISIBLE);
                    selectIcons[index].setVisibility(View.GONE);

                    // Once the last image is ready, hide the progress overlay and load the ads
                    if (index == imagePaths.length - 1) {
                        // The listener is set just after setImage. SubsamplingScaleImageView
                        // decodes asynchronously and delivers onImageLoaded later on the main
                        // thread, so the callback still arrives. Only the last slot is awaited, so
                        // earlier slots may still be decoding when the overlay hides. An empty
                        // path array never reaches this point, and the overlay then stays up.
                        subsamplingViews[index].setOnImageEventListener(new SubsamplingScaleImageView.OnImageEventListener() {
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
     * Handles results tagged with the six slot codes. It decodes the picked photo at full size and
     * re-encodes it as JPEG at quality 100 into that slot's temp file. It then swaps the
     * placeholder for the slot view and reloads the view from the file.
     */
    private GalleryManager.PhotoSelectCallback photoPickListener = new GalleryManager.PhotoSelectCallback() {

        @Override
        public void onPhotosSelected(int slot, List<PhotoInfo> photos) {

            selectedPhotos.clear();
            selectedPhotos.addAll(photos);
            // Only the first selected photo is used, and any others in the list are ignored.
            String selectedImagePath = selectedPhotos.get(0).getPhotoPath();

            // The slot code chooses the target file and view. A code that matches none of the six
            // leaves everything unchanged.
            if (slot == slotCode1) {
                if (photos != null) {

                    // The photo is re-encoded rather than copied, so the temp file is JPEG
                    // whatever the source format was.
                    Bitmap srcBitmap = BitmapFactory.decodeFile(selectedImagePath);

                    String directoryPath = Environment.getExternalStorageDirectory() + File.separator + ".collagetemp";
                    File directoryFile = new File(directoryPath);
                    // mkdir creates only the last folder level. The parent is the external storage
                    // root, so one level is enough.
                    if (!directoryFile.exists()) {
                        directoryFile.mkdir();
                    }
                    // This path must stay equal to tempImagePaths[0], because the view is reloaded
                    // from that entry below and Edit, blur and rotate all read it.
                    String targetPath = directoryPath + File.separator + "IMG1.jpeg";
                    File targetFile = new File(targetPath);
                    FileOutputStream fileOutputStream = null;
                    try {
                        // If the file cannot be opened, the user sees a toast and the method
                        // returns before any view changes.
                        fileOutputStream = new FileOutputStream(targetFile);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), "Photo could not be loaded", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    srcBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
                    try {
                        fileOutputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    selectIcon1.setVisibility(View.GONE);
                    collageImage1.setVisibility(View.VISIBLE);
                    // recycle() drops the previously loaded image and its tiles, so the new
                    // setImage reads the just-written file instead of keeping the old state.
                    collageImage1.recycle();
                    collageImage1.setImage(BitmapSourceUtil.fromPath(tempImagePaths[0]));
                }
            } else if (slot == slotCode2) {

                // Same steps as slot 1, writing IMG2.jpeg, which is tempImagePaths[1], and
                // updating collageImage2.
                if (photos != null) {
                    Bitmap srcBitmap = BitmapFactory.decodeFile(selectedImagePath);

                    String directoryPath = Environment.getExternalStorageDirectory() + File.separator + ".collagetemp";
                    File directoryFile = new File(directoryPath);
                    if (!directoryFile.exists()) {
                        directoryFile.mkdir();
                    }
                    String targetPath = directoryPath + File.separator + "IMG2.jpeg";
                    File targetFile = new File(targetPath);
                    FileOutputStream fileOutputStream = null;
                    try {
                        fileOutputStream = new FileOutputStream(targetFile);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), "Photo could not be loaded", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    srcBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
                    try {
                        fileOutputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    selectIcon2.setVisibility(View.GONE);
                    collageImage2.setVisibility(View.VISIBLE);
                    collageImage2.recycle();
                    collageImage2.setImage(BitmapSourceUtil.fromPath(tempImagePaths[1]));
                }
            } else if (slot == slotCode3) {

                // Same steps as slot 1, writing IMG3.jpeg, which is tempImagePaths[2], and
                // updating collageImage3.
                if (photos != null) {
                    Bitmap srcBitmap = BitmapFactory.decodeFile(selectedImagePath);

                    String directoryPath = Environment.getExternalStorageDirectory() + File.separator + ".collagetemp";
                    File directoryFile = new File(directoryPath);
                    if (!directoryFile.exists()) {
                        directoryFile.mkdir();
                    }
                    String targetPath = directoryPath + File.separator + "IMG3.jpeg";
                    File targetFile = new File(targetPath);
                    FileOutputStream fileOutputStream = null;
                    try {
                        fileOutputStream = new FileOutputStream(targetFile);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), "Photo could not be loaded", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    srcBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
                    try {
                        fileOutputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    selectIcon3.setVisibility(View.GONE);
                    collageImage3.setVisibility(View.VISIBLE);
                    collageImage3.recycle();
                    collageImage3.setImage(BitmapSourceUtil.fromPath(tempImagePaths[2]));
                }
            } else if (slot == slotCode4) {
                // Same steps as slot 1, writing IMG4.jpeg, which is tempImagePaths[3], and
                // updating collageImage4.
                if (photos != null) {

                    Bitmap srcBitmap = BitmapFactory.decodeFile(selectedImagePath);

                    String directoryPath = Environment.getExternalStorageDirectory() + File.separator + ".collagetemp";
                    File directoryFile = new File(directoryPath);
                    if (!directoryFile.exists()) {
                        directoryFile.mkdir();
                    }
                    String targetPath = directoryPath + File.separator + "IMG4.jpeg";
                    File targetFile = new File(targetPath);
                    FileOutputStream fileOutputStream = null;
                    try {
                        fileOutputStream = new FileOutputStream(targetFile);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), "Photo could not be loaded", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    srcBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
                    try {
                        fileOutputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    selectIcon4.setVisibility(View.GONE);
                    collageImage4.setVisibility(View.VISIBLE);
                    collageImage4.recycle();
                    collageImage4.setImage(BitmapSourceUtil.fromPath(tempImagePaths[3]));
                }
            } else if (slot == slotCode5) {

                // Same steps as slot 1, writing IMG5.jpeg, which is tempImagePaths[4], and
                // updating collageImage5.
                if (photos != null) {
                    Bitmap srcBitmap = BitmapFactory.decodeFile(selectedImagePath);

                    String directoryPath = Environment.getExternalStorageDirectory() + File.separator + ".collagetemp";
                    File directoryFile = new File(directoryPath);
                    if (!directoryFile.exists()) {
                        directoryFile.mkdir();
                    }
                    String targetPath = directoryPath + File.separator + "IMG5.jpeg";
                    File targetFile = new File(targetPath);
                    FileOutputStream fileOutputStream = null;
                    try {
                        fileOutputStream = new FileOutputStream(targetFile);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), "Photo could not be loaded", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    srcBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
                    try {
                        fileOutputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    selectIcon5.setVisibility(View.GONE);
                    collageImage5.setVisibility(View.VISIBLE);
                    collageImage5.recycle();
                    collageImage5.setImage(BitmapSourceUtil.fromPath(tempImagePaths[4]));
                }
            } else if (slot == slotCode6) {
                // Same steps as slot 1, writing IMG6.jpeg, which is tempImagePaths[5], and
                // updating collageImage6.
                if (photos != null) {
                    Bitmap srcBitmap = BitmapFactory.decodeFile(selectedImagePath);

                    String directoryPath = Environment.getExternalStorageDirectory() + File.separator + ".collagetemp";
                    File directoryFile = new File(directoryPath);
                    if (!directoryFile.exists()) {
                        directoryFile.mkdir();
                    }
                    String targetPath = directoryPath + File.separator + "IMG6.jpeg";
                    File targetFile = new File(targetPath);
                    FileOutputStream fileOutputStream = null;
                    try {
                        fileOutputStream = new FileOutputStream(targetFile);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), "Photo could not be loaded", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    srcBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
                    try {
                        fileOutputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    selectIcon6.setVisibility(View.GONE);
                    collageImage6.setVisibility(View.VISIBLE);
                    collageImage6.recycle();
                    collageImage6.setImage(BitmapSourceUtil.fromPath(tempImagePaths[5]));
                }
            }
        }

        // Shows the picker's own failure message. No slot changes.
        @Override
        public void onSelectFailed(int slot, String msg) {
            Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
        }
    };


    /**
     * Gallery pick for the blurred background. Only backgroundRequestCode is applied, and the image
     * loads without Picasso's memory cache.
     */
    private GalleryManager.PhotoSelectCallback blurPickListener = new GalleryManager.PhotoSelectCallback() {

        // The result is read the same way as in photoPickListener, but only the first photo's path
        // is used.
        @Override
        public void onPhotosSelected(int slot, List<PhotoInfo> photos) {

            selectedPhotos.clear();
            selectedPhotos.addAll(photos);
            String selectedImagePath = selectedPhotos.get(0).getPhotoPath();

            // The photo is loaded straight from the picked path into blurBackground without a blur
            // or a copy. Clearing isColorBackground marks the background as an image again after a
            // color pick.
            if (slot == backgroundRequestCode && photos != null) {

                Picasso.with(getApplicationContext()).load(new File(selectedImagePath)).memoryPolicy(MemoryPolicy.NO_CACHE).into(blurBackground);
                isColorBackground = false;
            }
        }

        // Shows the picker's failure message and leaves the background unchanged.
        @Override
        public void onSelectFailed(int slot, String msg) {
            Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Dispatches returned results. Code 50 is the text editor, 10 is a background image URI, and
     * 11 to 16 are slot edits. Any result other than RESULT_OK returns at once, so a cancelled
     * screen leaves everything as it was.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != RESULT_OK) {
            return;
        }

        if (requestCode == 50) {
            if (resultCode == RESULT_OK) {

                // Reads the "Text", "Color" and "Font" extras from the text editor. A missing
                // color extra reads as 0.
                textContent = data.getStringExtra("Text");
                textColor = data.getIntExtra("Color", 0);
                textFont = data.getStringExtra("Font");

                // Each result makes a new sticker. Incrementing the counter first gives the first
                // text sticker id 1.
                final StickerTextView stickerText = new StickerTextView(getApplicationContext());
                textIdCounter++;
                stickerText.setId(textIdCounter);
                stickerText.setText(textContent);
                // A color of 0 leaves the sticker's default color, and a null font leaves its
                // default font.
                if (textColor != 0) {
                    stickerText.setTextColor(textColor);
                }
                if (textFont != null) {
                    stickerText.setTextFamily(textFont);
                }
                stickerTexts.add(stickerText);
                // The new sticker starts with its handles hidden, so it shows no controls until it
                // is tapped.
                stickerText.setControlItemsHidden(true);
                // The listener closes over this sticker for the visibility check. Inside the loop
                // the tapped sticker is matched by view.getId(), which is unique among text
                // stickers.
                stickerText.setOnStickerClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // If isControlItemsVisible() reports true, the tapped sticker just hides its controls.
                        // Otherwise it becomes the only text sticker with visible controls and is
                        // raised above the others.
                        if (stickerText.isControlItemsVisible()) {
                            stickerText.setControlItemsHidden(true);
                        } else {
                            for (int index = 0; index < stickerTexts.size(); index++) {
                                if (stickerTexts.get(index).getId() == view.getId()) {
                                    stickerTexts.get(index).setControlItemsHidden(false);
                                    stickerTexts.get(index).bringToFront();
                                } else {
                                    stickerTexts.get(index).setControlItemsHidden(true);
                                }
                            }
                            for (int index = 0; index < stickerImages.size(); index++) {
                                StickerImageView stickerImage = stickerImages.get(index);
                                if (stickerImage != null) {
                                    stickerImage.setControlItemsHidden(true);
                                }
                            }
                        }
                    }
                });
                // The sticker is added to the list before the layout, so the click handler's list
                // search can find it on the first tap.
                textLayout.addView(stickerText);

                // After adding text, the menu is collapsed to four closed cards and the catalog
                // grids are hidden.
                cardViewUnselect1.setVisibility(View.VISIBLE);
                cardViewUnselect2.setVisibility(View.VISIBLE);
                cardViewUnselect3.setVisibility(View.VISIBLE);
                cardViewUnselect4.setVisibility(View.VISIBLE);

                catagoryList2.clear();
                catagoryList1.clear();
                itemList2.clear();
                catagoryList3.clear();
                itemList3.clear();
                catagoryList2.clear();
                itemList1.clear();

                itemGrid.setVisibility(View.GONE);
                backButton.setVisibility(View.GONE);
                categoryGrid.setVisibility(View.GONE);
            }
        } else {

            // Code 10 expects an "ImageUri" string extra and shows it unblurred as the background.
            if (requestCode == 10) {
                if (resultCode == RESULT_OK) {

                    Uri fileUri = Uri.parse(data.getStringExtra("ImageUri"));
                    // ImageView.setImageURI skips reloading when given the URI it already holds.
                    // Clearing the drawable first resets that, so a file rewritten at the same URI
                    // is shown again.
                    blurBackground.setImageDrawable(null);
                    blurBackground.setImageURI(fileUri);
                }
            } else if (requestCode == 11) {
                if (resultCode == RESULT_OK) {

                    // Request codes 11–16 come from the Edit option in showImageOptions, and code n
                    // writes tempImagePaths[n - 11]. The returned file is copied over the slot's
                    // temp file and the view is reloaded from it. A copy failure is only logged,
                    // and the old file is reloaded.
                    String filePath = Uri.parse(data.getStringExtra("ImageUri")).getPath();
                    File selectedFile = new File(filePath);
                    File collageFile = new File(tempImagePaths[0]);
                    try {
                        FileCopier.copyFile(selectedFile, collageFile);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    collageImage1.setImage(BitmapSourceUtil.fromPath(tempImagePaths[0]));
                }
            } else if (requestCode == 12) {
                if (resultCode == RESULT_OK) {

                    // Same as code 11, for slot 2 and tempImagePaths[1].
                    String filePath = Uri.parse(data.getStringExtra("ImageUri")).getPath();
                    File selectedFile = new File(filePath);
                    File collageFile = new File(tempImagePaths[1]);
                    try {
                        FileCopier.copyFile(selectedFile, collageFile);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    collageImage2.setImage(BitmapSourceUtil.fromPath(tempImagePaths[1]));
                }
            } else if (requestCode == 13) {
                if (resultCode == RESULT_OK) {

                    // Same as code 11, for slot 3 and tempImagePaths[2].
                    String filePath = Uri.parse(data.getStringExtra("ImageUri")).getPath();
                    File selectedFile = new File(filePath);
                    File collageFile = new File(tempImagePaths[2]);
                    try {
                        FileCopier.copyFile(selectedFile, collageFile);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    collageImage3.setImage(BitmapSourceUtil.fromPath(tempImagePaths[2]));
                }
            } else if (requestCode == 14) {
                if (resultCode == RESULT_OK) {

                    // Same as code 11, for slot 4 and tempImagePaths[3].
                    String filePath = Uri.parse(data.getStringExtra("ImageUri")).getPath();
                    File selectedFile = new File(filePath);
                    File collageFile = new File(tempImagePaths[3]);
                    try {
                        FileCopier.copyFile(selectedFile, collageFile);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    collageImage4.setImage(BitmapSourceUtil.fromPath(tempImagePaths[3]));
                }
            } else if (requestCode == 15) {
                if (resultCode == RESULT_OK) {

                    // Same as code 11, for slot 5 and tempImagePaths[4].
                    String filePath = Uri.parse(data.getStringExtra("ImageUri")).getPath();
                    File selectedFile = new File(filePath);
                    File collageFile = new File(tempImagePaths[4]);
                    try {
                        FileCopier.copyFile(selectedFile, collageFile);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    collageImage5.setImage(BitmapSourceUtil.fromPath(tempImagePaths[4]));
                }
            } else if (requestCode == 16) {
                if (resultCode == RESULT_OK) {

                    // Same as code 11, for slot 6 and tempImagePaths[5].
                    String filePath = Uri.parse(data.getStringExtra("ImageUri")).getPath();
                    File selectedFile = new File(filePath);
                    File collageFile = new File(tempImagePaths[5]);
                    try {
                        FileCopier.copyFile(selectedFile, collageFile);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    collageImage6.setImage(BitmapSourceUtil.fromPath(tempImagePaths[5]));
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the menu that holds the save item handled in onOptionsItemSelected.
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.save, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Save runs saveCollage and returns false. On success saveCollage has already started the
        // share screen and finished this activity.
        if (id == R.id.save) {
            saveCollage();
            return false;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Hides every sticker handle, draws fullImageLayout into a bitmap and writes it as a
     * quality-100 JPEG. It then tells the media scanner about the file, opens the share screen
     * with its path and finishes.
     */
    private void saveCollage() {

        // Handles must be hidden before captureView, or they would be drawn into the saved JPEG.
        for (int index = 0; index < stickerImages.size(); index++) {
            StickerImageView stickerImage = stickerImages.get(index);
            if (stickerImage != null) {
                stickerImage.setControlItemsHidden(true);
            }
        }
        for (int index = 0; index < stickerTexts.size(); index++) {
            StickerTextView stickerText = stickerTexts.get(index);
            if (stickerText != null) {
                stickerText.setControlItemsHidden(true);
            }
        }

        FileOutputStream fileOutputStream = null;
        try {
            // The capture happens on the main thread from the laid-out view, so the saved size is
            // the view's current pixel size.
            Bitmap bitmap = captureView(fullImageLayout);
            Date now = new Date();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
            // The name is the current time to the second, so two saves in the same second target
            // one file. AppConstants.saveFolderPath is appended directly to the storage root path.
            String filePath = Environment.getExternalStorageDirectory() + AppConstants.saveFolderPath + "/" + sdf.format(now) + ".jpeg";
            // If the save folder does not exist, the stream cannot open. The FileNotFoundException
            // catch below then shows "Image could not be saved".
            fileOutputStream = new FileOutputStream(filePath);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
            fileOutputStream.close();
            File imagefile = new File(filePath);
            // The scan broadcast lets gallery apps list the new file without waiting for a full
            // media rescan.
            Intent mediaScannerIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri fileContentUri = Uri.fromFile(imagefile);
            mediaScannerIntent.setData(fileContentUri);
            this.sendBroadcast(mediaScannerIntent);
            Toast.makeText(getApplicationContext(), "Image Saved in " + imagefile.getAbsolutePath(), Toast.LENGTH_LONG).show();

            // The share screen receives the same path under "ImagePath". finish() comes next, and
            // the interstitial is shown afterward only if it has loaded.
            Intent shareIntent = new Intent(getApplicationContext(), ShareActivitySingle.class);
            shareIntent.putExtra("ImagePath", filePath);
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
     * super.onBackPressed is never called, so back alone never closes the editor. The dialog's
     * buttons call finish(), and once isSaved is true back does nothing.
     */
    @Override
    public void onBackPressed() {

        if (!isSaved) {
            // The confirm button saves the collage, and the cancel button exits without saving.
            new ConfirmDialog(this, 3)
                    .setTitleText("Are you sure?")
                    .setContentText("Won't be able to recover this file!")
                    .setConfirmText("Save")
                    .setConfirmClickListener(new ConfirmDialog.DialogListener() {
                        @Override
                        public void onClick(final ConfirmDialog dialog) {

                            // Hides sticker handles before capture, just as saveCollage does.
                            for (int index = 0; index < stickerImages.size(); index++) {
                                StickerImageView stickerImage = stickerImages.get(index);
                                if (stickerImage != null) {
                                    stickerImage.setControlItemsHidden(true);
                                }
                            }
                            for (int index = 0; index < stickerTexts.size(); index++) {
                                StickerTextView stickerText = stickerTexts.get(index);
                                if (stickerText != null) {
                                    stickerText.setControlItemsHidden(true);
                                }
                            }

                            FileOutputStream fileOutputStream = null;
                            // Same capture and naming as saveCollage. If the file cannot be
                            // opened, the toast shows and the return leaves the dialog open.
                            Bitmap bitmap = captureView(fullImageLayout);
                            Date now = new Date();
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
                            final String filePath = Environment.getExternalStorageDirectory() + AppConstants.saveFolderPath + "/" + sdf.format(now) + ".jpeg";
                            try {
                                fileOutputStream = new FileOutputStream(filePath);
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                                Toast.makeText(getApplicationContext(), "Image could not be saved", Toast.LENGTH_LONG).show();
                                return;
                            }
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
                            try {
                                fileOutputStream.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            File imagefile = new File(filePath);
                            Intent mediaScannerIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                            Uri fileContentUri = Uri.fromFile(imagefile);
                            mediaScannerIntent.setData(fileContentUri);
                            sendBroadcast(mediaScannerIntent);
                            Toast.makeText(getApplicationContext(), "Image Saved in " + imagefile.getAbsolutePath(), Toast.LENGTH_LONG).show();

                            // The same dialog is reused. Its texts, buttons and alert type are
                            // replaced in place to offer sharing instead of opening a second
                            // dialog.
                            dialog.setTitleText("Image Saved")
                                    .setContentText("Share Image?")
                                    .setConfirmText("Share")
                                    .setConfirmClickListener(new ConfirmDialog.DialogListener() {
                                        @Override
                                        public void onClick(ConfirmDialog shareDialog) {
                                            // The outer dialog is closed before the share screen
                                            // starts, then this activity finishes.
                                            dialog.cancel();

                                            Intent shareIntent = new Intent(getApplicationContext(), ShareActivitySingle.class);
                                            shareIntent.putExtra("ImagePath", filePath);
                                            startActivity(shareIntent);
                                            finish();
                                            if (interstitialAd.isLoaded()) {
                                                interstitialAd.show();
                                            }
                                        }})
                                    .setCancelText("Not now")
                                    .setCancelClickListener(new ConfirmDialog.DialogListener() {
                                        @Override
                                        public void onClick(ConfirmDialog dialog) {

                                            // "Not now" finishes without sharing. The JPEG is
                                            // already saved and scanned.
                                            finish();
                                            if (interstitialAd.isLoaded()) {
                                                interstitialAd.show();
                                            }
                                        }
                                    })
                                    .changeAlertType(2);
                            }
                    })

                    .setCancelText("Exit")
                    .setCancelClickListener(new ConfirmDialog.DialogListener() {
                        // "Exit" finishes without saving the collage. The temp files in
                        // ".collagetemp" are left as they are.
                        @Override
                        public void onClick(ConfirmDialog dialog) {

                            finish();
                            if (interstitialAd.isLoaded()) {
                                interstitialAd.show();
                            }
                        }
                    })
                    .show();
        }
    }

    /**
     * Draws the view into an ARGB_8888 bitmap of its current size, at 4 bytes per pixel. A 1080 x
     * 1350 layout, for example, takes 5,832,000 bytes. The view must already be laid out, because
     * a width or height of 0 makes createBitmap throw IllegalArgumentException.
     */
    public Bitmap captureView(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        // The bitmap is wrapped in a BitmapDrawable and getBitmap returns that same bitmap, so the
        // caller gets what the canvas drew.
        return new BitmapDrawable(getResources(), bitmap).getBitmap();
    }

    /**
     * Long-press menu for slot position 0 to 5. The list order fixes the switch cases: 0 Edit, 1
     * Change, 2 Set as blur background, 3 Delete, 4 Rotate.
     */
    public void showImageOptions(final int position) {

        List<String> list = new ArrayList<>();
        list.add("Edit");
        list.add("Change");
        list.add("Set as blur background");
        list.add("Delete");
        list.add("Rotate");
        final CharSequence[] items = list.toArray(new String[list.size()]);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Choose Option");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                switch (item) {
                    case 0:
                        // Edit passes the slot's temp path to FilterActivity under "image" with
                        // request code 11 + position. For position 2 that is code 13, which
                        // onActivityResult copies back into tempImagePaths[2].
                        if (position == 0) {
                            Intent editIntent = new Intent(getApplicationContext(), FilterActivity.class);
                            editIntent.putExtra("image", tempImagePaths[0]);
                            startActivityForResult(editIntent, 11);
                        } else if (position == 1) {
                            Intent editIntent = new Intent(getApplicationContext(), FilterActivity.class);
                            editIntent.putExtra("image", tempImagePaths[1]);
                            startActivityForResult(editIntent, 12);
                        } else if (position == 2) {
                            Intent editIntent = new Intent(getApplicationContext(), FilterActivity.class);
                            editIntent.putExtra("image", tempImagePaths[2]);
                            startActivityForResult(editIntent, 13);
                        } else if (position == 3) {
                            Intent editIntent = new Intent(getApplicationContext(), FilterActivity.class);
                            editIntent.putExtra("image", tempImagePaths[3]);
                            startActivityForResult(editIntent, 14);
                        } else if (position == 4) {
                            Intent editIntent = new Intent(getApplicationContext(), FilterActivity.class);
                            editIntent.putExtra("image", tempImagePaths[4]);
                            startActivityForResult(editIntent, 15);
                        } else if (position == 5) {
                            Intent editIntent = new Intent(getApplicationContext(), FilterActivity.class);
                            editIntent.putExtra("image", tempImagePaths[5]);
                            startActivityForResult(editIntent, 16);
                        }
                        break;

                    case 1:
                        // Change opens the picker with the slot's code. It runs the same path as
                        // tapping the empty slot's select icon, so the pick overwrites the slot's
                        // temp file.
                        if (position == 0) {
                            collageConfig = new GalleryConfig.ImageLoaderConfigBuilder(getApplicationContext(), imageLoader, themeConfig).setDisplayOptions(pickerConfig).setCacheOptions(new CacheOptions(false, true)).build();
                            GalleryManager.init(collageConfig);
                            GalleryManager.openGallery(slotCode1, pickerConfig, photoPickListener);
                        } else if (position == 1) {
                            collageConfig = new GalleryConfig.ImageLoaderConfigBuilder(getApplicationContext(), imageLoader, themeConfig).setDisplayOptions(pickerConfig).setCacheOptions(new CacheOptions(false, true)).build();
                            GalleryManager.init(collageConfig);
                            GalleryManager.openGallery(slotCode2, pickerConfig, photoPickListener);
                        } else if (position == 2) {
                            collageConfig = new GalleryConfig.ImageLoaderConfigBuilder(getApplicationContext(), imageLoader, themeConfig).setDisplayOptions(pickerConfig).setCacheOptions(new CacheOptions(false, true)).build();
                            GalleryManager.init(collageConfig);
                            GalleryManager.openGallery(slotCode3, pickerConfig, photoPickListener);
                        } else if (position == 3) {
                            collageConfig = new GalleryConfig.ImageLoaderConfigBuilder(getApplicationContext(), imageLoader, themeConfig).setDisplayOptions(pickerConfig).setCacheOptions(new CacheOptions(false, true)).build();
                            GalleryManager.init(collageConfig);
                            GalleryManager.openGallery(slotCode4, pickerConfig, photoPickListener);
                        } else if (position == 4) {
                            collageConfig = new GalleryConfig.ImageLoaderConfigBuilder(getApplicationContext(), imageLoader, themeConfig).setDisplayOptions(pickerConfig).setCacheOptions(new CacheOptions(false, true)).build();
                            GalleryManager.init(collageConfig);
                            GalleryManager.openGallery(slotCode5, pickerConfig, photoPickListener);
                        } else if (position == 5) {
                            collageConfig = new GalleryConfig.ImageLoaderConfigBuilder(getApplicationContext(), imageLoader, themeConfig).setDisplayOptions(pickerConfig).setCacheOptions(new CacheOptions(false, true)).build();
                            GalleryManager.init(collageConfig);
                            GalleryManager.openGallery(slotCode6, pickerConfig, photoPickListener);
                        }
                        break;
                    case 2:
                        // Clearing the drawable first keeps the old background from showing while
                        // Picasso loads the new one asynchronously.
                        blurBackground.setImageDrawable(null);

                        // The slot's temp file is downsampled by 5 and blurred with radius 5.
                        // NO_CACHE skips the memory cache, because the same temp path is rewritten
                        // after every edit or pick and a cached entry would show the old picture.
                        Picasso.with(getApplicationContext()).load(new File(tempImagePaths[position]))
                                .transform(new BlurTransformation(getApplicationContext(), 5, 5))
                                .memoryPolicy(MemoryPolicy.NO_CACHE)
                                .into(blurBackground);
                        break;

                    case 3:
                        // Delete only hides the slot view and shows its placeholder. The temp file
                        // and loaded image stay, and a hidden view is left out when the layout is
                        // drawn for saving.
                        if (position == 0) {
                            collageImage1.setVisibility(View.GONE);
                            selectIcon1.setVisibility(View.VISIBLE);
                        } else if (position == 1) {
                            collageImage2.setVisibility(View.GONE);
                            selectIcon2.setVisibility(View.VISIBLE);
                        } else if (position == 2) {
                            collageImage3.setVisibility(View.GONE);
                            selectIcon3.setVisibility(View.VISIBLE);
                        } else if (position == 3) {
                            collageImage4.setVisibility(View.GONE);
                            selectIcon4.setVisibility(View.VISIBLE);
                        } else if (position == 4) {
                            collageImage5.setVisibility(View.GONE);
                            selectIcon5.setVisibility(View.VISIBLE);
                        } else if (position == 5) {
                            collageImage6.setVisibility(View.GONE);
                            selectIcon6.setVisibility(View.VISIBLE);
                        }
                        break;

                    case 4:
                        // Turns the slot 90 degrees clockwise each time it is chosen.
                        rotateImage(position);
                        break;

                    default:
                        break;
                }
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Launches the text editor. The result is turned into a sticker under request code 50 in
     * onActivityResult.
     */
    public void openTextEditor() {
        Intent textIntent = new Intent(getApplicationContext(), TextFormatActivity.class);
        startActivityForResult(textIntent, 50);
    }

    /**
     * Fills the shared category grid with background categories and takes over the shared item
     * grid's click listener. showOverlayCategories and showStickerCategories do the same, so the
     * item listener always belongs to the last menu shown.
     */
    private void showBackgroundCategories() {

        // Both lists are cleared before rebuilding, so repeated calls from the back button or the
        // card do not duplicate entries.
        catagoryList1.clear();
        itemList1.clear();

        // One category cell per background thumb, and each id is its index as a string.
        for (int index = 0; index < AppConstants.backgroundCategoryThumbs.length; index++) {
            firstCategoryItem = new ArrayListForCheckBOSTCatagory();
            firstCategoryItem.setDrawableThumb(AppConstants.backgroundCategoryThumbs[index]);
            firstCategoryItem.setType(true);
            firstCategoryItem.setID("" + index);
            catagoryList1.add(firstCategoryItem);
        }

        categoryGrid.setAdapter(new CategoryAdapter(getApplicationContext(), catagoryList1));
        categoryGrid.setOnItemClickListener(new TwoWayAdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(TwoWayAdapterView<?> parent, View view, int position, long id) {

                idLabel = (TextView) view.findViewById(R.id.IDText);
                itemList1.clear();
                // Category 0 opens the picker for a background photo, 1 opens a color picker, and
                // 2 and 3 fill the item grid from their catalog arrays.
                if (position == 0) {
                    collageConfig = new GalleryConfig.ImageLoaderConfigBuilder(getApplicationContext(), imageLoader, themeConfig).setDisplayOptions(pickerConfig).setCacheOptions(new CacheOptions(false, true)).build();
                    GalleryManager.init(collageConfig);

                    // backgroundRequestCode differs from the six slot codes, and blurPickListener
                    // checks it before applying the image.
                    GalleryManager.openGallery(backgroundRequestCode, pickerConfig, blurPickListener);

                } else if (position == 1) {

                    // This activity implements ColorPickerDialogListener, and its onColorSelected
                    // applies the chosen color as the background.
                    ColorPickerDialogFragment colorPickerDialogFragment = ColorPickerDialogFragment.newInstance(0, null, null, Color.BLACK, true);
                    colorPickerDialogFragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.Theme_AppCompat_Light_Dialog);
                    colorPickerDialogFragment.show(getFragmentManager(), "d");

                } else if (position == 2) {
                    // Each entry uses the same drawable for its thumb and its full image. The grid
                    // then switches from categories to items and shows the back button.
                    for (int index = 0; index < AppConstants.backgroundCategory2Items.length; index++) {
                        firstItem = new ArrayListForCheckBOSTItem();
                        firstItem.setID("0");
                        firstItem.setType(true);
                        firstItem.setDrawableThumb(AppConstants.backgroundCategory2Items[index]);
                        firstItem.setDrawableOrignal(AppConstants.backgroundCategory2Items[index]);
                        itemList1.add(firstItem);
                    }

                    categoryGrid.setVisibility(View.GONE);
                    itemGrid.setAdapter(new ItemAdapter(getApplicationContext(), itemList1));
                    itemGrid.setVisibility(View.VISIBLE);
                    backButton.setVisibility(View.VISIBLE);

                } else if (position == 3) {

                    for (int index = 0; index < AppConstants.backgroundCategory3Items.length; index++) {
                        firstItem = new ArrayListForCheckBOSTItem();
                        firstItem.setID("1");
                        firstItem.setType(true);
                        firstItem.setDrawableThumb(AppConstants.backgroundCategory3Items[index]);
                        firstItem.setDrawableOrignal(AppConstants.backgroundCategory3Items[index]);
                        itemList1.add(firstItem);


                        categoryGrid.setVisibility(View.GONE);
                        itemGrid.setAdapter(new ItemAdapter(getApplicationContext(), itemList1));
                        itemGrid.setVisibility(View.VISIBLE);
                        backButton.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        // Every item built in this method has type true, so each tap replaces the background with
        // the item's bitmap.
        itemGrid.setOnItemClickListener(new TwoWayAdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(TwoWayAdapterView<?> parent, View view, int position, long id) {

                if (itemList1.get(position).getType()) {

                    // Clearing first drops the previous drawable before the new bitmap is set.
                    blurBackground.setImageDrawable(null);
                    blurBackground.setImageBitmap(itemList1.get(position).getBitmapFromAsset(getApplicationContext()));
                }
            }
        });

    }

    /**
     * Same pattern as showBackgroundCategories for the overlay layer. It builds the categories,
     * fills the item grid on a tap and takes over itemGrid's click listener, so item taps now
     * change overlayImage.
     */
    private void showOverlayCategories() {

        catagoryList2.clear();
        itemList2.clear();

        for (int index = 0; index < AppConstants.overlayCategoryThumbs.length; index++) {
            secondCategoryItem = new ArrayListForCheckBOSTCatagory();
            secondCategoryItem.setDrawableThumb(AppConstants.overlayCategoryThumbs[index]);
            secondCategoryItem.setType(true);
            secondCategoryItem.setID("" + index);
            catagoryList2.add(secondCategoryItem);
        }

        categoryGrid.setAdapter(new CategoryAdapter(getApplicationContext(), catagoryList2));
        categoryGrid.setOnItemClickListener(new TwoWayAdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(TwoWayAdapterView<?> parent, View view, int position, long id) {

                idLabel = (TextView) view.findViewById(R.id.IDText);
                itemList2.clear();
                // Category 0 clears the overlay with the none drawable and stays on the category
                // grid. Categories 1 and 2 open their item lists.
                if (position == 0) {
                    overlayImage.setImageResource(R.drawable.none);

                } else if (position == 1) {

                    for (int index = 0; index < AppConstants.overlayCategory1Items.length; index++) {
                        secondItem = new ArrayListForCheckBOSTItem();
                        secondItem.setID("0");
                        secondItem.setType(true);
                        secondItem.setDrawableThumb(AppConstants.overlayCategory1Items[index]);
                        secondItem.setDrawableOrignal(AppConstants.overlayCategory1Items[index]);
                        itemList2.add(secondItem);

                        categoryGrid.setVisibility(View.GONE);
                        itemGrid.setAdapter(new ItemAdapter(getApplicationContext(), itemList2));
                        itemGrid.setVisibility(View.VISIBLE);
                        backButton.setVisibility(View.VISIBLE);
                    }
                } else if (position == 2) {

                    for (int index = 0; index < AppConstants.overlayCategory2Items.length; index++) {
                        secondItem = new ArrayListForCheckBOSTItem();
                        secondItem.setID("1");
                        secondItem.setType(true);
                        secondItem.setType(true);
                        secondItem.setDrawableThumb(AppConstants.overlayCategory2Items[index]);
                        secondItem.setDrawableOrignal(AppConstants.overlayCategory2Items[index]);
                        itemList2.add(secondItem);

                        categoryGrid.setVisibility(View.GONE);
                        itemGrid.setAdapter(new ItemAdapter(getApplicationContext(), itemList2));
                        itemGrid.setVisibility(View.VISIBLE);
                        backButton.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        // Sets the tapped overlay as a bitmap on overlayImage, replacing the previous one.
        itemGrid.setOnItemClickListener(new TwoWayAdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(TwoWayAdapterView<?> parent, View view, int position, long id) {

                if (itemList2.get(position).getType()) {
                    overlayImage.setImageBitmap(itemList2.get(position).getBitmapFromAsset(getApplicationContext()));
                }
            }
        });
    }

    /**
     * Same pattern as the other catalogs, except that each item tap adds a new image sticker.
     * Tapping the same item twice gives two separate stickers.
     */
    private void showStickerCategories() {

        catagoryList3.clear();
        itemList3.clear();

        for (int index = 0; index < AppConstants.stickerCategoryThumbs.length; index++) {
            thirdCategoryItem = new ArrayListForCheckBOSTCatagory();
            thirdCategoryItem.setDrawableThumb(AppConstants.stickerCategoryThumbs[index]);
            thirdCategoryItem.setType(true);
            thirdCategoryItem.setID("" + index);
            catagoryList3.add(thirdCategoryItem);
        }

        categoryGrid.setAdapter(new CategoryAdapter(getApplicationContext(), catagoryList3));
        categoryGrid.setOnItemClickListener(new TwoWayAdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(TwoWayAdapterView<?> parent, View view, int position, long id) {

                idLabel = (TextView) view.findViewById(R.id.IDText);
                itemList3.clear();
                // Categories 0 to 3 each fill itemList3 from their own array. The switch to the
                // item grid below runs for any position, so an unmatched position shows an empty
                // item grid.
                if (position == 0) {
                    for (int index = 0; index < AppConstants.stickerCategory0Items.length; index++) {
                        thirdItem = new ArrayListForCheckBOSTItem();
                        thirdItem.setID("0");
                        thirdItem.setType(true);
                        thirdItem.setDrawableThumb(AppConstants.stickerCategory0Items[index]);
                        thirdItem.setDrawableOrignal(AppConstants.stickerCategory0Items[index]);
                        itemList3.add(thirdItem);


                    }
                } else if (position == 1) {

                    for (int index = 0; index < AppConstants.stickerCategory1Items.length; index++) {
                        thirdItem = new ArrayListForCheckBOSTItem();
                        thirdItem.setID("1");
                        thirdItem.setType(true);
                        thirdItem.setDrawableThumb(AppConstants.stickerCategory1Items[index]);
                        thirdItem.setDrawableOrignal(AppConstants.stickerCategory1Items[index]);
                        itemList3.add(thirdItem);


                    }
                } else if (position == 2) {

                    for (int index = 0; index < AppConstants.stickerCategory2Items.length; index++) {
                        thirdItem = new ArrayListForCheckBOSTItem();
                        thirdItem.setID("1");
                        thirdItem.setType(true);
                        thirdItem.setDrawableThumb(AppConstants.stickerCategory2Items[index]);
                        thirdItem.setDrawableOrignal(AppConstants.stickerCategory2Items[index]);
                        itemList3.add(thirdItem);


                        Log.e("3", "3");

                    }
                } else if (position == 3) {

                    for (int index = 0; index < AppConstants.stickerCategory3Items.length; index++) {
                        thirdItem = new ArrayListForCheckBOSTItem();
                        thirdItem.setID("1");
                        thirdItem.setType(true);
                        thirdItem.setDrawableThumb(AppConstants.stickerCategory3Items[index]);
                        thirdItem.setDrawableOrignal(AppConstants.stickerCategory3Items[index]);
                        itemList3.add(thirdItem);


                        Log.e("4", "4");
                    }
                }
                categoryGrid.setVisibility(View.GONE);
                itemGrid.setAdapter(new ItemAdapter(getApplicationContext(), itemList3));
                itemGrid.setVisibility(View.VISIBLE);
                backButton.setVisibility(View.VISIBLE);


            }
        });

        // The counter advances on every item tap before the type check, so sticker ids go up by
        // one per tap.
        itemGrid.setOnItemClickListener(new TwoWayAdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(TwoWayAdapterView<?> parent, View view, int position, long id) {
                stickerIdCounter++;
                if (itemList3.get(position).getType()) {
                    // The new sticker starts with handles hidden and shows its controls on its
                    // first tap.
                    final StickerImageView stickerImage = new StickerImageView(getApplicationContext());
                    stickerImage.setId(stickerIdCounter);
                    stickerImage.setControlItemsHidden(true);
                    stickerImage.setImageBitmap(itemList3.get(position).getBitmapFromAsset(getApplicationContext()));
                    stickerImage.setOnStickerClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // If isControlItemsVisible() reports true, the tapped sticker only hides its controls.
                            // Otherwise it becomes the only image sticker with visible controls
                            // and is raised above the others.
                            if (stickerImage.isControlItemsVisible()) {
                                stickerImage.setControlItemsHidden(true);
                            } else {
                                for (int index = 0; index < stickerImages.size(); index++) {
                                    if (stickerImages.get(index).getId() == view.getId()) {
                                        stickerImages.get(index).setControlItemsHidden(false);
                                        stickerImages.get(index).bringToFront();
                                    } else {
                                        stickerImages.get(index).setControlItemsHidden(true);
                                    }
                                }

                                for (int index = 0; index < stickerTexts.size(); index++) {
                                    StickerTextView stickerText = stickerTexts.get(index);
                                    if (stickerText != null) {
                                        stickerText.setControlItemsHidden(true);
                                    }
                                }
                            }
                        }
                    });
                    // The sticker is added to the list before the layout, so its click handler and
                    // the save step can find it.
                    stickerImages.add(stickerImage);
                    stickerLayout.addView(stickerImage);
                }
            }
        });
    }

    /**
     * Runs on every return to the screen, including after the text editor, FilterActivity and the
     * picker. It collapses all menus and empties the catalog lists, so no stale grid survives.
     */
    @Override
    public void onResume() {
        cardViewUnselect1.setVisibility(View.VISIBLE);
        cardViewUnselect2.setVisibility(View.VISIBLE);
        cardViewUnselect3.setVisibility(View.VISIBLE);
        cardViewUnselect4.setVisibility(View.VISIBLE);
        cardViewSelect1.setVisibility(View.GONE);
        cardViewSelect2.setVisibility(View.GONE);
        cardViewSelect3.setVisibility(View.GONE);
        cardViewSelect4.setVisibility(View.GONE);
        itemList1.clear();
        catagoryList1.clear();
        itemList2.clear();
        catagoryList2.clear();
        itemList3.clear();
        catagoryList3.clear();

        itemGrid.setVisibility(View.GONE);
        backButton.setVisibility(View.GONE);
        categoryGrid.setVisibility(View.GONE);

        super.onResume();
    }

    /**
     * Closed cards are shown and grids hidden before pausing. The Select cards are left as they
     * are here, and onResume hides them.
     */
    @Override
    public void onPause() {

        cardViewUnselect1.setVisibility(View.VISIBLE);
        cardViewUnselect2.setVisibility(View.VISIBLE);
        cardViewUnselect3.setVisibility(View.VISIBLE);
        cardViewUnselect4.setVisibility(View.VISIBLE);

        itemList1.clear();
        catagoryList1.clear();
        itemList2.clear();
        catagoryList2.clear();
        itemList3.clear();
        catagoryList3.clear();

        itemGrid.setVisibility(View.GONE);
        backButton.setVisibility(View.GONE);
        categoryGrid.setVisibility(View.GONE);
        super.onPause();
    }

    /**
     * Clearing the drawable lets the background color show across the whole view. backgroundColor
     * and isColorBackground record that the background is now a color.
     */
    @Override
    public void onColorSelected(int dialogId, int color) {
        blurBackground.setImageDrawable(null);
        blurBackground.setBackgroundColor(color);
        backgroundColor = color;
        isColorBackground = true;
    }

    /**
     * Closing the color picker without choosing leaves the background unchanged.
     */
    @Override
    public void onDialogDismissed(int dialogId) {

    }

    /**
     * position is the slot index 0–5 from showImageOptions. The array is rebuilt on every call from
     * the current fields.
     */
    private void rotateImage(int position) {
        SubsamplingScaleImageView[] collageImages = new SubsamplingScaleImageView[]{collageImage1, collageImage2, collageImage3, collageImage4, collageImage5, collageImage6};
        // Adds 90 and wraps at 360. For example 180 becomes 270, and 270 becomes (270 + 90) % 360
        // = 0.
        collageImages[position].setOrientation((collageImages[position].getOrientation() + 90) % 360);
    }
}
