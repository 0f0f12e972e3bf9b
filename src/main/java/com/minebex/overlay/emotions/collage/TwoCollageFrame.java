/*
 * Hosts an editor that arranges up to two photos in one of eight collage layouts, lets the user
 * add a backdrop, an overlay, image stickers and text stickers, and renders the whole frame to a
 * JPEG. The chosen layout and the photo paths come from the launching intent. A background task
 * copies each photo to a fixed working file in a hidden folder on external storage, and every
 * later edit, replacement, blur and reload reads from or writes to those working files. One pair
 * of grids is shared by the background, overlay and sticker tabs, and each of the three loader
 * methods rebinds both grids' click listeners, so the grids act on whichever loader ran last.
 * Photos, filtered images and text come back through gallery callbacks or onActivityResult, routed
 * by request code, and saving hides every sticker's control handles before the layout is drawn
 * into a bitmap.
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

/**
 * The color picker listener interface lets the dialog fragment opened from the background category
 * grid report the chosen color through onColorSelected, which paints the backdrop view.
 */
public class TwoCollageFrame extends AppCompatActivity implements ColorPickerDialogFragment.ColorPickerDialogListener {

    //For Image
    private ImageView selectImage1, selectImage2, overlayImage, blurImage;
    /**
     * The two zoomable photo slots. Each one shows the working file at the same index of
     * outputPaths, and a long press on either opens the options menu for that slot.
     */
    SubsamplingScaleImageView mainImageView1, mainImageView2;
    /**
     * The banner view is created in code and added to bannerContainer. The banner and the
     * interstitial share one ad request, and both are loaded only once the last photo slot reports
     * that its image has loaded.
     */
    private AdView bannerAdView;
    private InterstitialAd interstitialAd;
    private AdRequest adRequest;
    /**
     * Gallery setup pieces built once in onCreate. Before every openGallery call, galleryConfig is
     * rebuilt from them and passed to GalleryManager.init.
     */
    ImageLoader imageLoader;
    ThemeConfig themeConfig;
    DisplayOptions functionConfig;
    GalleryConfig galleryConfig;
    /**
     * Request codes passed to the gallery for slot 0 and slot 1, which singleSlotPickCallback
     * compares against to decide which working file to overwrite. They are assigned in onCreate
     * and are null until then.
     */
    Integer requestCode1, requestCode2;
    /**
     * Reused buffer for the latest gallery result. Both pick callbacks clear it before filling it,
     * and they read only its first entry.
     */
    private List<PhotoInfo> selectedPhotos;
    /**
     * Request code for picking a custom backdrop image from the background tab. Only
     * blurPickCallback acts on it.
     */
    private static int blurRequestCode = 150;
    private ImageView backButton;

    /**
     * processLayout is the loading cover with spinning gears shown while photos are copied.
     * fullImageLayout is the view drawn into the saved JPEG, so everything it currently displays
     * ends up in the output.
     */
    RelativeLayout processLayout, fullImageLayout;
    /**
     * Container for the blurred backdrop. onCreate hides it for layouts whose frameBlurSupport
     * entry is false.
     */
    RelativeLayout backgroundLayout;
    LinearLayout bannerContainer;
    /**
     * Each of the four tabs has two panels: a select panel shown while the tab is open and an
     * unselect panel shown while it is closed. Opening a tab swaps its pair and hides the other
     * select panels.
     */
    LinearLayout selectPanel1, selectPanel2, selectPanel3, selectPanel4;
    LinearLayout unselectPanel1, unselectPanel2, unselectPanel3, unselectPanel4;
    /**
     * Shared by the background, overlay and sticker tabs. categoryGrid lists categories, itemGrid
     * lists the items of the tapped category, and backButton is shown together with itemGrid to
     * return to the categories.
     */
    private TwoWayGridView categoryGrid, itemGrid;
    /**
     * Parents for the text stickers and image stickers created at runtime. The sticker lists below
     * hold the same views so their handles can be hidden in bulk.
     */
    FrameLayout textLayout, stickerLayout;
    /**
     * Icons that the tab handlers play the jump animation on when a tab opens or closes.
     */
    ImageView stickerTextIcon, stickerNoTextIcon, backgroundTextIcon, backgroundNoTextIcon, overlayTextIcon, overlayNoTextIcon;
    /**
     * Six separately loaded copies of the same jump animation. Because an Animation holds a single
     * listener, the listener set on secondaryAnimation applies to every later start of it.
     */
    Animation panelAnimation, secondaryAnimation, backgroundAnimation, overlayAnimation, stickerAnimation, tertiaryAnimation;
    /**
     * The two gear images spin in opposite directions while CopyImagesTask runs.
     * backgroundBlurImage gets the default backdrop in onCreate and is a different view from
     * blurImage, which the background tab changes.
     */
    ImageView backgroundBlurImage, bigGearImage, smallGearImage;
    Toolbar toolbar;

    //For Color Dialog
    int currentColor = 0;
    /**
     * Set to true when the backdrop is painted with a picked color, and reset to false when a
     * gallery image replaces it.
     */
    Boolean isColorChanged = false;

    /**
     * Scratch holders that are reassigned on every pass of the loader loops. Each new instance is
     * appended to its list, so after a loop these point at the last item built.
     */
    ArrayListForCheckBOSTCatagory backgroundCategory;
    ArrayListForCheckBOSTCatagory overlayCategory;
    ArrayListForCheckBOSTCatagory stickerCategory;
    ArrayListForCheckBOSTItem backgroundItem;
    ArrayListForCheckBOSTItem overlayItem;
    ArrayListForCheckBOSTItem stickerItem;
    /**
     * Set to the id text view inside the most recently tapped category cell.
     */
    TextView idText;

    //Save Activity
    Boolean isSaved = false;

    //For Text Sticker
    String stickerText = null, stickerFont = null;
    /**
     * Text, color and font returned by the text editor for the most recent text sticker. A color
     * of 0 or a null font leaves the sticker's default in place.
     */
    int stickerTextColor = 0;

    //For Asset
    private ArrayList<ArrayListForCheckBOSTCatagory> backgroundCategories = new ArrayList<>();
    /**
     * Data behind the category and item grids. Each loader clears and rebuilds these lists, and
     * onResume and onPause clear them again so that a tab always reopens on its category list.
     */
    private ArrayList<ArrayListForCheckBOSTItem> backgroundItems = new ArrayList<>();
    private ArrayList<ArrayListForCheckBOSTCatagory> overlayCategories = new ArrayList<>();
    private ArrayList<ArrayListForCheckBOSTItem> overlayItems = new ArrayList<>();
    private ArrayList<ArrayListForCheckBOSTCatagory> stickerCategories = new ArrayList<>();
    private ArrayList<ArrayListForCheckBOSTItem> stickerItems = new ArrayList<>();

    //For Sticker and Text
    private ArrayList<StickerImageView> stickerImages = new ArrayList<>();
    /**
     * Every sticker created so far. Keeping them here lets their control handles be hidden
     * together before a capture or when another sticker is selected.
     */
    private ArrayList<StickerTextView> stickerTexts = new ArrayList<>();

    //Unique id Counter For stickers
    int stickerIdCounter = 0, textStickerIdCounter = 0;

    /**
     * One layout per collage design, indexed by the Position extra, with index 0 used when the
     * extra is absent. It must have the same length as frameBlurSupport, because both are indexed
     * by that same value.
     */
    public Integer[] frameLayouts = {

            R.layout.two_collage_frame1, R.layout.two_collage_frame2, R.layout.two_collage_frame3, R.layout.two_collage_frame4, R.layout.two_collage_frame5, R.layout.two_collage_frame6, R.layout.two_collage_frame7, R.layout.two_collage_frame8
    };

    /**
     * Source photo paths from the Path extra. Entry i is copied to outputPaths[i], so at most two
     * entries fit.
     */
    String[] imagePaths;

    /**
     * Working copies for slot 0 and slot 1 in a hidden folder on external storage. Edits, blurs
     * and slot reloads all read these files, so replacing or filtering a photo means overwriting
     * its file here.
     */
    String[] outputPaths = { Environment.getExternalStorageDirectory() + File.separator + ".collagetemp" + File.separator + "IMG1" + ".jpeg", Environment.getExternalStorageDirectory() + File.separator + ".collagetemp" + File.separator + "IMG2" + ".jpeg"};

    /**
     * Whether the chosen layout offers the blur background option. Example: Position 3 selects
     * two_collage_frame4 and true, so a long press shows the five-row menu. Position 0 selects
     * two_collage_frame1 and false, so the backdrop layout is hidden and the four-row menu
     * appears.
     */
    Boolean blurEnabled;
    Boolean[] frameBlurSupport = {false, false, false, true, true, true, true, true};

    /**
     * Reads the layout index and photo paths from the intent, binds views and listeners, sets up
     * ads and gallery options, and starts the copy task that fills both slots.
     */
    @Override
    public void onCreate(Bundle bundle) {

        // Window features must be requested before any content view is set, which is why this
        // comes before super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(bundle);
        setContentView(frameLayouts[getIntent().getIntExtra("Position", 0)]);

        // Uses the same Position lookup as setContentView, so a layout and its blur flag always
        // come from one index.
        blurEnabled = frameBlurSupport[getIntent().getIntExtra("Position", 0)];

        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        toolbar.setTitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);
        // getSupportActionBar returns the toolbar installed on the line above, which is why it is
        // non-null here.
        getSupportActionBar().setTitle("Photo Collage");

        // findViews has to run before setupPanelListeners and before every view access below,
        // because all view fields start as null.
        findViews();
        setupPanelListeners();

        //AdMob Implementation
        adRequest = new AdRequest.Builder().build();
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getResources().getString(R.string.ad_interstial));
        bannerAdView = new AdView(this);
        bannerAdView.setAdSize(AdSize.BANNER);
        bannerAdView.setAdUnitId(getResources().getString(R.string.ad_banner));
        // bannerContainer is bound by findViews, which is why the ad setup comes after it.
        bannerContainer.addView(bannerAdView);
        //End AdMob Implementation

        imagePaths = getIntent().getStringArrayExtra("Path");
        backgroundBlurImage.setImageResource(AppConstants.defaultBlurBackground);

        if (!frameBlurSupport[getIntent().getIntExtra("Position", 0)]) {
            backgroundLayout.setVisibility(View.GONE);
        }
        selectedPhotos = new ArrayList<>();
        selectedPhotos.clear();

        //Copy the images in the background and set them
        new CopyImagesTask().execute();

        // The request codes are assigned after the copy task starts but before any tap can open
        // the gallery, because click events only arrive after onCreate returns.
        requestCode1 = 1000;
        requestCode2 = 2000;

        // All tabs start closed, and onResume repeats this reset each time the activity returns.
        selectPanel1.setVisibility(View.GONE);
        selectPanel2.setVisibility(View.GONE);
        selectPanel3.setVisibility(View.GONE);
        selectPanel4.setVisibility(View.GONE);

        // Theme for the gallery pick and edit screens. Every galleryConfig built in this class
        // reuses it.
        themeConfig = new ThemeConfig.Builder().setEditPhotoBackground(getApplicationContext().getResources().getDrawable(R.drawable.background_image)).setPreviewBackground(getApplicationContext().getResources().getDrawable(R.drawable.background_image)).setTitleBarColor(R.color.transpent).setCheckNormalColor(R.color.transpent).setTitleTextColor(R.color.transpent).setTitleBarColor(R.color.white).setButtonColor(R.color.transpent).setIconColor(Color.BLACK).build();

        imageLoader = new GlideImageLoader();

        // Options shared by every openGallery call: camera, edit, crop, rotate and preview are
        // enabled, and cropping is optional and not forced square.
        functionConfig = new DisplayOptions.GalleryOptionsBuilder().setEnableCamera(true).setEnableEdit(true).setEnableCrop(true).setEnableRotate(true).setEnablePreview(true).setForceCrop(false).setCropSquare(false).setForceCropEdit(false).build();

        panelAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_jump);
        secondaryAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_jump);
        backgroundAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_jump);
        overlayAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_jump);
        tertiaryAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_jump);
        stickerAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_jump);

        //OpenDialogForChangePhoto
        selectImage1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The gallery manager is initialised again on each tap with a freshly built config
                // before the gallery opens.
                galleryConfig = new GalleryConfig.ImageLoaderConfigBuilder(getApplicationContext(), imageLoader, themeConfig).setDisplayOptions(functionConfig).setCacheOptions(new CacheOptions(false, true)).build();
                GalleryManager.init(galleryConfig);
                // requestCode1 makes singleSlotPickCallback write the pick into IMG1, the working
                // file for slot 0.
                GalleryManager.openGallery(requestCode1, functionConfig, singleSlotPickCallback);
            }
        });

        selectImage2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                galleryConfig = new GalleryConfig.ImageLoaderConfigBuilder(getApplicationContext(), imageLoader, themeConfig).setDisplayOptions(functionConfig).setCacheOptions(new CacheOptions(false, true)).build();
                GalleryManager.init(galleryConfig);
                // requestCode2 makes singleSlotPickCallback write the pick into IMG2, the working
                // file for slot 1.
                GalleryManager.openGallery(requestCode2, functionConfig, singleSlotPickCallback);

            }
        });

        // One detector per slot, so the long press knows which slot it belongs to: index 0 here
        // and 1 below. That index is passed on to outputPaths, the request codes and rotatePhoto.
        final GestureDetector gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {

            public void onLongPress(MotionEvent e) {

                // blurEnabled chooses between the five-row menu and the four-row menu, whose row
                // numbers differ after the Change row.
                if (blurEnabled) {
                    showPhotoOptionsWithBlur(0);
                } else {
                    showPhotoOptions(0);
                }
            }
        });

        final GestureDetector gestureDetector1 = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {

            public void onLongPress(MotionEvent e) {

                if (blurEnabled) {
                    showPhotoOptionsWithBlur(1);
                } else {
                    showPhotoOptions(1);
                }
            }
        });

        // Returning the detector's result lets the image view's own pan and zoom handling still
        // run for events that the detector does not consume.
        mainImageView1.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                return gestureDetector.onTouchEvent(event);
            }
        });

        mainImageView2.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                return gestureDetector1.onTouchEvent(event);
            }
        });

    }

    //listener for different buttons used in this activity
    private void setupPanelListeners() {

        // Takes an open tab from its item list back to its category list, reloading the categories
        // and so also rebinding both grids' click handlers.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Must map each open panel to the same loader as its unselect handler below: panel
                // 1 to background categories, panel 2 to overlay, panel 3 to sticker.
                if (selectPanel1.getVisibility() == View.VISIBLE) {
                    itemGrid.setVisibility(View.GONE);
                    backButton.setVisibility(View.GONE);
                    categoryGrid.setVisibility(View.VISIBLE);
                    loadBackgroundCategories();
                } else if (selectPanel2.getVisibility() == View.VISIBLE) {

                    itemGrid.setVisibility(View.GONE);
                    backButton.setVisibility(View.GONE);
                    categoryGrid.setVisibility(View.VISIBLE);
                    loadOverlayCategories();
                } else if (selectPanel3.getVisibility() == View.VISIBLE) {

                    itemGrid.setVisibility(View.GONE);
                    backButton.setVisibility(View.GONE);
                    categoryGrid.setVisibility(View.VISIBLE);
                    loadStickerCategories();
                }
            }
        });

        // Tapping an open tab closes it: its select panel is swapped back for its unselect panel
        // and both grids are hidden.
        selectPanel1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                backgroundNoTextIcon.startAnimation(backgroundAnimation);
                selectPanel1.setVisibility(View.GONE);
                unselectPanel1.setVisibility(View.VISIBLE);
                unselectPanel2.setVisibility(View.VISIBLE);
                unselectPanel3.setVisibility(View.VISIBLE);
                unselectPanel4.setVisibility(View.VISIBLE);
                itemGrid.setVisibility(View.GONE);
                backButton.setVisibility(View.GONE);
                categoryGrid.setVisibility(View.GONE);
            }
        });

        selectPanel2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                overlayNoTextIcon.startAnimation(overlayAnimation);
                selectPanel2.setVisibility(View.GONE);
                unselectPanel2.setVisibility(View.VISIBLE);
                unselectPanel2.setVisibility(View.VISIBLE);
                unselectPanel3.setVisibility(View.VISIBLE);
                unselectPanel4.setVisibility(View.VISIBLE);
                itemGrid.setVisibility(View.GONE);
                backButton.setVisibility(View.GONE);
                categoryGrid.setVisibility(View.GONE);
            }
        });

        selectPanel3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                stickerNoTextIcon.startAnimation(panelAnimation);
                selectPanel3.setVisibility(View.GONE);
                unselectPanel3.setVisibility(View.VISIBLE);
                unselectPanel2.setVisibility(View.VISIBLE);
                unselectPanel3.setVisibility(View.VISIBLE);
                unselectPanel4.setVisibility(View.VISIBLE);
                itemGrid.setVisibility(View.GONE);
                backButton.setVisibility(View.GONE);
                categoryGrid.setVisibility(View.GONE);
            }
        });

        // Opens the background tab. The icon of any other open tab plays its closing animation,
        // this tab's select panel replaces its unselect panel, and loadBackgroundCategories fills
        // the category grid and binds both grids to background actions.
        unselectPanel1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (selectPanel2.getVisibility() == View.VISIBLE) {
                    overlayNoTextIcon.startAnimation(overlayAnimation);
                }
                if (selectPanel3.getVisibility() == View.VISIBLE) {
                    stickerNoTextIcon.startAnimation(panelAnimation);
                }
                backgroundTextIcon.startAnimation(backgroundAnimation);
                unselectPanel1.setVisibility(View.GONE);
                selectPanel1.setVisibility(View.VISIBLE);
                itemGrid.setVisibility(View.GONE);
                backButton.setVisibility(View.GONE);
                categoryGrid.setVisibility(View.VISIBLE);
                loadBackgroundCategories();
                unselectPanel2.setVisibility(View.VISIBLE);
                unselectPanel3.setVisibility(View.VISIBLE);
                unselectPanel4.setVisibility(View.VISIBLE);
                selectPanel2.setVisibility(View.GONE);
                selectPanel3.setVisibility(View.GONE);
                selectPanel4.setVisibility(View.GONE);
            }
        });

        // Opens the overlay tab in the same way, and binds both grids to overlay actions through
        // loadOverlayCategories.
        unselectPanel2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                overlayNoTextIcon.startAnimation(overlayAnimation);
                if (selectPanel1.getVisibility() == View.VISIBLE) {
                    backgroundNoTextIcon.startAnimation(backgroundAnimation);
                }
                if (selectPanel3.getVisibility() == View.VISIBLE) {
                    stickerNoTextIcon.startAnimation(panelAnimation);
                }
                overlayTextIcon.startAnimation(overlayAnimation);
                unselectPanel2.setVisibility(View.GONE);
                selectPanel2.setVisibility(View.VISIBLE);
                itemGrid.setVisibility(View.GONE);
                backButton.setVisibility(View.GONE);
                categoryGrid.setVisibility(View.VISIBLE);
                loadOverlayCategories();
                unselectPanel1.setVisibility(View.VISIBLE);
                unselectPanel3.setVisibility(View.VISIBLE);
                unselectPanel4.setVisibility(View.VISIBLE);
                selectPanel1.setVisibility(View.GONE);
                selectPanel3.setVisibility(View.GONE);
                selectPanel4.setVisibility(View.GONE);
            }
        });

        // Opens the sticker tab in the same way, and binds both grids to sticker actions through
        // loadStickerCategories.
        unselectPanel3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                stickerTextIcon.startAnimation(panelAnimation);
                if (selectPanel1.getVisibility() == View.VISIBLE) {
                    backgroundNoTextIcon.startAnimation(backgroundAnimation);
                }
                if (selectPanel2.getVisibility() == View.VISIBLE) {
                    overlayNoTextIcon.startAnimation(overlayAnimation);
                }
                unselectPanel3.setVisibility(View.GONE);
                selectPanel3.setVisibility(View.VISIBLE);
                itemGrid.setVisibility(View.GONE);
                backButton.setVisibility(View.GONE);
                categoryGrid.setVisibility(View.VISIBLE);
                loadStickerCategories();
                unselectPanel2.setVisibility(View.VISIBLE);
                unselectPanel1.setVisibility(View.VISIBLE);
                unselectPanel4.setVisibility(View.VISIBLE);
                selectPanel2.setVisibility(View.GONE);
                selectPanel1.setVisibility(View.GONE);
                selectPanel4.setVisibility(View.GONE);
            }
        });

        // The text tab acts only when its animation ends. It closes any open tab and grid, then
        // opens the text editor, whose result arrives in onActivityResult under request code 50.
        unselectPanel4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                unselectPanel4.startAnimation(secondaryAnimation);
                // The listener is attached right after the animation starts but before it ends, so
                // onAnimationEnd fires for this run. Setting it again on each tap replaces the
                // previous listener instead of adding a second one.
                secondaryAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {

                        if (itemGrid.getVisibility() == View.VISIBLE && categoryGrid.getVisibility() == View.VISIBLE) {
                            itemGrid.setVisibility(View.GONE);
                            backButton.setVisibility(View.GONE);
                            categoryGrid.setVisibility(View.VISIBLE);
                        }
                        unselectPanel2.setVisibility(View.VISIBLE);
                        unselectPanel3.setVisibility(View.VISIBLE);
                        unselectPanel1.setVisibility(View.VISIBLE);
                        selectPanel2.setVisibility(View.GONE);
                        selectPanel3.setVisibility(View.GONE);
                        selectPanel1.setVisibility(View.GONE);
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
     * Called once the last slot image has loaded. saveCollage and the back dialog show the
     * interstitial only if this load has completed by then.
     */
    private void loadInterstitialAd() {

        interstitialAd.loadAd(adRequest);
    }

    /**
     * Handles gallery picks for both photo slots. The picked file is decoded in full, re-encoded
     * as a quality-100 JPEG over the slot's working file, and then the slot view is recycled and
     * pointed at that file so it shows the new content. The temp folder is created here if it is
     * absent, because this path writes into it directly.
     */
    private GalleryManager.PhotoSelectCallback singleSlotPickCallback = new GalleryManager.PhotoSelectCallback() {
        @Override
        public void onPhotosSelected(int requestCode, List<PhotoInfo> list) {
            selectedPhotos.clear();
            selectedPhotos.addAll(list);
            // Only the first entry of the result is used, whatever number of photos comes back.
            String imagePath = selectedPhotos.get(0).getPhotoPath();

            if (requestCode == requestCode1) {
                if (list != null) {
                    // Decoding uses the default four bytes per pixel, so a 4000 by 3000 photo
                    // needs about 48 MB before it is compressed back to disk.
                    Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
                    String dir = Environment.getExternalStorageDirectory() + File.separator + ".collagetemp";
                    File writeFile = new File(dir);
                    if (!writeFile.exists()) {
                        writeFile.mkdir();
                    }
                    // This is the same path as outputPaths[0], which the slot view reads below.
                    File f = new File(dir + File.separator + "IMG1" + ".jpeg");

                    FileOutputStream out = null;
                    try {
                        out = new FileOutputStream(f);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), "Photo could not be loaded", Toast.LENGTH_SHORT).show();
                        // If the file cannot be opened, the slot keeps its previous image and its
                        // working file is left untouched.
                        return;
                    }
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    try {
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    selectImage1.setVisibility(View.GONE);
                    mainImageView1.setVisibility(View.VISIBLE);
                    // recycle clears the view's current image, so setImage loads the rewritten
                    // file at the same path as new content.
                    mainImageView1.recycle();
                    mainImageView1.setImage(BitmapSourceUtil.fromPath(outputPaths[0]));
                }

            } else if (requestCode == requestCode2) {
                // Slot 1 follows the same steps with IMG2, the file that outputPaths[1] names.
                Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
                String dir = Environment.getExternalStorageDirectory() + File.separator + ".collagetemp";
                File writeFile = new File(dir);
                if (!writeFile.exists()) {
                    writeFile.mkdir();
                }
                File f = new File(dir + File.separator + "IMG2" + ".jpeg");

                FileOutputStream out = null;
                try {
                    out = new FileOutputStream(f);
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

                selectImage2.setVisibility(View.GONE);
                mainImageView2.setVisibility(View.VISIBLE);
                mainImageView2.recycle();
                mainImageView2.setImage(BitmapSourceUtil.fromPath(outputPaths[1]));
            }
        }

        @Override
        public void onSelectFailed(int errorCode, String errorMsg) {
            // On a gallery failure only the library's message is shown, and neither slot changes.
            Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Handles a custom backdrop picked from the background grid. The file is loaded into blurImage
     * without blurring, and isColorChanged is cleared because an image now covers any picked
     * color.
     */
    private GalleryManager.PhotoSelectCallback blurPickCallback = new GalleryManager.PhotoSelectCallback() {

        @Override
        public void onPhotosSelected(int requestCode, List<PhotoInfo> list) {
            selectedPhotos.clear();
            selectedPhotos.addAll(list);
            String imagePath = selectedPhotos.get(0).getPhotoPath();
            if (requestCode == blurRequestCode) {
                if (list != null) {
                    // NO_CACHE skips Picasso's memory cache lookup, so the image is read from the
                    // file on every pick.
                    Picasso.with(getApplicationContext()).load(new File(imagePath)).memoryPolicy(MemoryPolicy.NO_CACHE).into(blurImage);
                    isColorChanged = false;
                }
            }
        }

        @Override
        public void onSelectFailed(int errorCode, String errorMsg) {
            Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Long-press menu for layouts that support a blurred backdrop. The tapped row picks the
     * action, and position picks slot 0 or slot 1. Example: row 2 on slot 1 blurs outputPaths[1]
     * into blurImage.
     */
    public void showPhotoOptionsWithBlur(final int position) {

        List<String> options = new ArrayList<>();
        options.add("Edit");
        options.add("Change");
        options.add("Set as blur background");
        options.add("Delete");
        options.add("Rotate");

        // The order of the labels defines the case numbers in the switch below, so inserting a
        // label shifts every later action.
        final CharSequence[] items = options.toArray(new String[options.size()]);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Choose Option");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {

                switch (item) {
                    case 0:
                        if (position == 0) {

                            // Request code 10 or 11 tells onActivityResult which slot's working
                            // file to overwrite with the filtered image.
                            Intent intent = new Intent(getApplicationContext(), FilterActivity.class);
                            intent.putExtra("image", outputPaths[0]);
                            startActivityForResult(intent, 10);
                        } else {
                            Intent intent = new Intent(getApplicationContext(), FilterActivity.class);
                            intent.putExtra("image", outputPaths[1]);
                            startActivityForResult(intent, 11);
                        }
                        break;

                    case 1:
                        if (position == 0) {

                            galleryConfig = new GalleryConfig.ImageLoaderConfigBuilder(getApplicationContext(), imageLoader, themeConfig).setDisplayOptions(functionConfig).setCacheOptions(new CacheOptions(false, true)).build();
                            GalleryManager.init(galleryConfig);
                            GalleryManager.openGallery(requestCode1, functionConfig, singleSlotPickCallback);
                        } else {
                            galleryConfig = new GalleryConfig.ImageLoaderConfigBuilder(getApplicationContext(), imageLoader, themeConfig).setDisplayOptions(functionConfig).setCacheOptions(new CacheOptions(false, true)).build();
                            GalleryManager.init(galleryConfig);
                            GalleryManager.openGallery(requestCode2, functionConfig, singleSlotPickCallback);
                        }
                        break;

                    case 2:
                        // Clearing the drawable removes the old backdrop at once, while Picasso
                        // loads the blurred copy of the slot's working file asynchronously.
                        blurImage.setImageDrawable(null);
                        Picasso.with(getApplicationContext()).load(new File(outputPaths[position])).transform(new BlurTransformation(getApplicationContext(), 5, 5)).memoryPolicy(MemoryPolicy.NO_CACHE).into(blurImage);
                        break;

                    case 3:
                        if (position == 0) {

                            // Delete only swaps the slot view for its picker placeholder. The
                            // working file stays on disk, and the hidden slot is left out of any
                            // later capture.
                            mainImageView1.setVisibility(View.GONE);
                            selectImage1.setVisibility(View.VISIBLE);
                        } else {
                            mainImageView2.setVisibility(View.GONE);
                            selectImage2.setVisibility(View.VISIBLE);
                        }
                        break;

                    case 4:

                        // The rotation changes only the slot view's display orientation, not the
                        // working file.
                        rotatePhoto(position);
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
     * The same menu without the blur row, so every action after Change sits one row lower: Delete
     * is row 2 and Rotate is row 3 here, compared with rows 3 and 4 in showPhotoOptionsWithBlur.
     */
    public void showPhotoOptions(final int position) {

        List<String> options = new ArrayList<>();
        options.add("Edit");
        options.add("Change");
        options.add("Delete");
        options.add("Rotate");

        final CharSequence[] items = options.toArray(new String[options.size()]);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Choose Option");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {

                switch (item) {
                    case 0:
                        if (position == 0) {

                            Intent intent = new Intent(getApplicationContext(), FilterActivity.class);
                            intent.putExtra("image", outputPaths[0]);
                            startActivityForResult(intent, 10);
                        } else {
                            Intent intent = new Intent(getApplicationContext(), FilterActivity.class);
                            intent.putExtra("image", outputPaths[1]);
                            startActivityForResult(intent, 11);
                        }
                        break;

                    case 1:
                        if (position == 0) {

                            galleryConfig = new GalleryConfig.ImageLoaderConfigBuilder(getApplicationContext(), imageLoader, themeConfig).setDisplayOptions(functionConfig).setCacheOptions(new CacheOptions(false, true)).build();
                            GalleryManager.init(galleryConfig);
                            GalleryManager.openGallery(requestCode1, functionConfig, singleSlotPickCallback);
                        } else {
                            galleryConfig = new GalleryConfig.ImageLoaderConfigBuilder(getApplicationContext(), imageLoader, themeConfig).setDisplayOptions(functionConfig).setCacheOptions(new CacheOptions(false, true)).build();
                            GalleryManager.init(galleryConfig);
                            GalleryManager.openGallery(requestCode2, functionConfig, singleSlotPickCallback);
                        }
                        break;
                    case 2:
                        if (position == 0) {

                            mainImageView1.setVisibility(View.GONE);
                            selectImage1.setVisibility(View.VISIBLE);
                        } else {
                            mainImageView2.setVisibility(View.GONE);
                            selectImage2.setVisibility(View.VISIBLE);
                        }
                        break;

                    case 3:
                        rotatePhoto(position);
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
     * Binds every view field from the layout chosen in onCreate. All eight layouts must define
     * these ids, because findViewById returns null for a missing id and the field is then
     * dereferenced later.
     */
    private void findViews() {

        mainImageView1 = (SubsamplingScaleImageView) findViewById(R.id.img_main1);
        mainImageView2 = (SubsamplingScaleImageView) findViewById(R.id.img_main2);
        blurImage = (ImageView) findViewById(R.id.img_blur);
        selectImage1 = (ImageView) findViewById(R.id.img_main_select1);
        selectImage2 = (ImageView) findViewById(R.id.img_main_select2);
        overlayImage = (ImageView) findViewById(R.id.Overlay);
        categoryGrid = (TwoWayGridView) findViewById(R.id.gridviewForBOSTCatagory);
        itemGrid = (TwoWayGridView) findViewById(R.id.gridviewForBOSTItem);
        backButton = (ImageView) findViewById(R.id.back);
        fullImageLayout = (RelativeLayout) findViewById(R.id.rlout_full_img);
        selectPanel1 = (LinearLayout) findViewById(R.id.card_view_select1);
        selectPanel2 = (LinearLayout) findViewById(R.id.card_view_select2);
        selectPanel3 = (LinearLayout) findViewById(R.id.card_view_select3);
        selectPanel4 = (LinearLayout) findViewById(R.id.card_view_select4);
        unselectPanel1 = (LinearLayout) findViewById(R.id.card_view_unselect1);
        unselectPanel2 = (LinearLayout) findViewById(R.id.card_view_unselect2);
        unselectPanel3 = (LinearLayout) findViewById(R.id.card_view_unselect3);
        unselectPanel4 = (LinearLayout) findViewById(R.id.card_view_unselect4);
        backgroundLayout = (RelativeLayout) findViewById(R.id.rlout_background);
        backgroundBlurImage = (ImageView) findViewById(R.id.BackgroundBlurLayer);
        textLayout = (FrameLayout) findViewById(R.id.TextLayout);
        stickerLayout = (FrameLayout) findViewById(R.id.StickerLayout);
        processLayout = (RelativeLayout) findViewById(R.id.processLout);
        bigGearImage = (ImageView) findViewById(R.id.bigGear);
        smallGearImage = (ImageView) findViewById(R.id.smallGear);
        bannerContainer = (LinearLayout) findViewById(R.id.BannerAd);
        stickerNoTextIcon = (ImageView) findViewById(R.id.ImageWithoutTextSticker);
        stickerTextIcon = (ImageView) findViewById(R.id.ImageWithTextSticker);
        backgroundNoTextIcon = (ImageView) findViewById(R.id.ImageWithoutTextBackground);
        backgroundTextIcon = (ImageView) findViewById(R.id.ImageWithTextBackground);
        overlayNoTextIcon = (ImageView) findViewById(R.id.ImageWithoutTextOverlay);
        overlayTextIcon = (ImageView) findViewById(R.id.ImageWithTextOverlay);
    }

    /**
     * Routes results by request code: 50 is a new text sticker from the text editor, and 10 and 11
     * are filtered images for slot 0 and slot 1. Any result other than RESULT_OK is dropped before
     * routing, so cancelling either screen changes nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (resultCode != RESULT_OK)
            return;

        if (requestCode == 50) {
            if (resultCode == RESULT_OK) {

                // The editor returns the text, an int color and a font name. A missing Color extra
                // reads as 0, which the check below treats as keeping the default color.
                stickerText = data.getStringExtra("Text");
                stickerTextColor = data.getIntExtra("Color", 0);
                stickerFont = data.getStringExtra("Font");

                final StickerTextView textSticker = new StickerTextView(getApplicationContext());

                // Text sticker ids come from a counter separate from the image stickers' counter,
                // so a text sticker and an image sticker can share an id. The click handlers
                // compare ids only within their own list. The first text sticker gets id 1.
                textStickerIdCounter++;

                textSticker.setId(textStickerIdCounter);
                textSticker.setText(stickerText);

                if (stickerTextColor != 0) {
                    textSticker.setTextColor(stickerTextColor);
                }
                if (stickerFont != null) {
                    textSticker.setTextFamily(stickerFont);
                }

                // It is added to stickerTexts before it joins the layout, so the selection loop in
                // its own click handler already includes it.
                stickerTexts.add(textSticker);

                // New stickers start with their controls hidden, and a tap on the sticker reveals
                // them.
                textSticker.setControlItemsHidden(true);

                textSticker.setOnStickerClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Tapping the selected sticker hides its controls. Tapping any other
                        // sticker shows controls only on the sticker whose id matches the tapped
                        // view, raises it above its siblings, and hides the controls of every
                        // other text and image sticker, so one sticker at a time shows handles.
                        if (textSticker.isControlItemsVisible()) {

                            textSticker.setControlItemsHidden(true);
                        } else {
                            for (int i = 0; i < stickerTexts.size(); i++) {
                                if (stickerTexts.get(i).getId() == v.getId()) {
                                    stickerTexts.get(i).setControlItemsHidden(false);
                                    stickerTexts.get(i).bringToFront();
                                } else {
                                    stickerTexts.get(i).setControlItemsHidden(true);
                                }
                            }

                            for (int i = 0; i < stickerImages.size(); i++) {
                                StickerImageView stickerImageView = stickerImages.get(i);
                                if (stickerImageView != null) {
                                    stickerImages.get(i).setControlItemsHidden(true);
                                }
                            }
                        }
                    }
                });

                textLayout.addView(textSticker);

                // After the sticker is added, all four closed tab panels are shown, both grids are
                // hidden, and the category and item lists are cleared.
                unselectPanel1.setVisibility(View.VISIBLE);
                unselectPanel2.setVisibility(View.VISIBLE);
                unselectPanel3.setVisibility(View.VISIBLE);
                unselectPanel4.setVisibility(View.VISIBLE);
                backgroundItems.clear();
                backgroundCategories.clear();
                overlayItems.clear();
                overlayCategories.clear();
                stickerItems.clear();
                stickerCategories.clear();
                itemGrid.setVisibility(View.GONE);
                backButton.setVisibility(View.GONE);
                categoryGrid.setVisibility(View.GONE);
            }
        } else if (requestCode == 10) {

            if (resultCode == RESULT_OK) {

                // Only the path part of the returned URI string is used, so the filter screen has
                // to return a file URI for the copy to find the image.
                Uri uri = Uri.parse(data.getStringExtra("ImageUri"));
                String imagePath = uri.getPath();
                File file = new File(imagePath);
                File saveFile = new File(outputPaths[0]);

                try {
                    // The filtered image overwrites slot 0's working file, so later edits, blurs
                    // and saves start from the filtered version.
                    FileCopier.copyFile(file, saveFile);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                mainImageView1.setImage(BitmapSourceUtil.fromPath(outputPaths[0]));
            }

        } else if (requestCode == 11) {

            if (resultCode == RESULT_OK) {

                // Slot 1 follows the same steps, overwriting outputPaths[1] and reloading
                // mainImageView2.
                Uri uri = Uri.parse(data.getStringExtra("ImageUri"));
                String imagePath = uri.getPath();
                File file = new File(imagePath);
                File saveFile = new File(outputPaths[1]);
                try {
                    FileCopier.copyFile(file, saveFile);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                mainImageView2.setImage(BitmapSourceUtil.fromPath(outputPaths[1]));
            }
        }

    }

    /**
     * Inflates the save action, and returning true lets the menu be shown.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.save, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // When saving succeeds, saveCollage has already called finish before this returns.
        if (id == R.id.save) {
            saveCollage();
            return false;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Renders the visible collage to a timestamped JPEG in the app's save folder, announces the
     * file to the media scanner, and moves on to the share screen. Sticker control handles are
     * hidden first because the capture draws fullImageLayout exactly as it currently appears.
     */
    private void saveCollage() {

        for (int i = 0; i < stickerImages.size(); i++) {
            StickerImageView stickerImageView = stickerImages.get(i);
            if (stickerImageView != null) {
                stickerImages.get(i).setControlItemsHidden(true);
            }
        }

        for (int i = 0; i < stickerTexts.size(); i++) {
            StickerTextView textSticker = stickerTexts.get(i);
            if (textSticker != null) {
                stickerTexts.get(i).setControlItemsHidden(true);
            }

        }

        FileOutputStream outputStream;
        try {

            // The bitmap matches fullImageLayout's on-screen size, so a 1080 by 1350 layout
            // produces a 1080 by 1350 JPEG whatever the resolution of the source photos.
            Bitmap bitmap = captureViewBitmap(fullImageLayout);
            Date now = new Date();
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");

            // The file name is the current time to the second plus .jpeg, inside
            // AppConstants.saveFolderPath under external storage. That folder is not created here,
            // so if it is missing the save ends in the FileNotFoundException branch.
            String path = Environment.getExternalStorageDirectory() + AppConstants.saveFolderPath + "/" + simpleDateFormat.format(now) + ".jpeg";

            outputStream = new FileOutputStream(path);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);

            outputStream.close();

            File resultFile = new File(path);

            // The scan broadcast makes the new file visible to gallery apps without waiting for a
            // full media rescan.
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri contentUri = Uri.fromFile(resultFile);
            mediaScanIntent.setData(contentUri);
            sendBroadcast(mediaScanIntent);

            Toast.makeText(getApplicationContext(), "Image Saved in " + resultFile.getAbsolutePath(), Toast.LENGTH_LONG).show();
            Intent intent = new Intent(getApplicationContext(), ShareActivitySingle.class);
            intent.putExtra("ImagePath", path);
            startActivity(intent);
            finish();
            // The interstitial is shown only if it has already finished loading. Otherwise the
            // user goes straight to the share screen.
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
     * The back press asks whether to save first. Save renders and writes the collage the same way
     * saveCollage does, then reuses the same dialog to offer sharing, while Exit finishes without
     * saving. When isSaved is true the press does nothing, because this method never calls the
     * superclass.
     */
    @Override
    public void onBackPressed() {

        if (!isSaved) {

            new ConfirmDialog(this, 3).setTitleText("Are you sure?").setContentText("Won't be able to recover this file!").setConfirmText("Save").setConfirmClickListener(new ConfirmDialog.DialogListener() {
                @Override
                public void onClick(final ConfirmDialog confirmDialog) {

                    // Hides every sticker's handles so they are left out of the capture below.
                    for (int i = 0; i < stickerImages.size(); i++) {
                        StickerImageView stickerImageView = stickerImages.get(i);
                        if (stickerImageView != null) {
                            stickerImages.get(i).setControlItemsHidden(true);
                        }
                    }

                    for (int i = 0; i < stickerTexts.size(); i++) {
                        StickerTextView textSticker = stickerTexts.get(i);
                        if (textSticker != null) {
                            stickerTexts.get(i).setControlItemsHidden(true);
                        }

                    }

                    Bitmap bitmap = captureViewBitmap(fullImageLayout);
                    Date now = new Date();
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
                    // Declared final so that the share listener below can hand this path to the
                    // share screen.
                    final String path = Environment.getExternalStorageDirectory() + AppConstants.saveFolderPath + "/" + simpleDateFormat.format(now) + ".jpeg";
                    FileOutputStream out = null;
                    try {
                        out = new FileOutputStream(path);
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

                    File file = new File(path);
                    Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    Uri contentUri = Uri.fromFile(file);
                    mediaScanIntent.setData(contentUri);
                    sendBroadcast(mediaScanIntent);

                    Toast.makeText(getApplicationContext(), "Image Saved in " + file.getAbsolutePath(), Toast.LENGTH_LONG).show();
                    // The open dialog is reused rather than replaced: its title, text and buttons
                    // are switched to a share prompt.
                    confirmDialog.setTitleText("Image Saved").setContentText("Share Image?").setConfirmText("Share").setConfirmClickListener(new ConfirmDialog.DialogListener() {
                        @Override
                        public void onClick(ConfirmDialog dialog) {

                            confirmDialog.cancel();
                            Intent intent = new Intent(getApplicationContext(), ShareActivitySingle.class);
                            intent.putExtra("ImagePath", path);
                            startActivity(intent);
                            finish();
                            if (interstitialAd.isLoaded()) {
                                interstitialAd.show();
                            }
                        }
                    }).setCancelText("Not now").setCancelClickListener(new ConfirmDialog.DialogListener() {
                        @Override
                        public void onClick(ConfirmDialog dialog) {

                            // Not now leaves after the save, skipping the share screen.
                            finish();
                            if (interstitialAd.isLoaded()) {
                                interstitialAd.show();
                            }
                        }
                    }).changeAlertType(2);
                }
            }).setCancelText("Exit").setCancelClickListener(new ConfirmDialog.DialogListener() {
                @Override
                public void onClick(ConfirmDialog confirmDialog) {
                    // Exit leaves without writing any file.
                    finish();
                    if (interstitialAd.isLoaded()) {
                        interstitialAd.show();
                    }
                }
            }).show();
        }
    }

    /**
     * Draws the view into a new ARGB_8888 bitmap of its laid-out size, for example about 5.8 MB
     * for 1080 by 1350. The view must already be laid out, because a zero width or height makes
     * createBitmap throw. The BitmapDrawable wrapper hands back the same bitmap.
     */
    public Bitmap captureViewBitmap(View view) {

        Bitmap returnedBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(returnedBitmap);

        view.draw(canvas);

        BitmapDrawable drawable = new BitmapDrawable(getResources(), returnedBitmap);
        return drawable.getBitmap();
    }

    /**
     * The result comes back under request code 50 and becomes a new text sticker.
     */
    public void openTextEditor() {
        Intent intent = new Intent(getApplicationContext(), TextFormatActivity.class);
        startActivityForResult(intent, 50);
    }

    /**
     * Fills the category grid with background categories and binds both grids' click listeners to
     * background actions, replacing whatever the overlay or sticker loader set before. Categories
     * map by position: 0 picks an image from the gallery, 1 opens the color picker, and 2 and 3
     * list built-in backgrounds. Tapping a category beyond 3 only clears the item list.
     */
    private void loadBackgroundCategories() {

        backgroundCategories.clear();
        backgroundItems.clear();

        for (int i = 0; i < AppConstants.backgroundCategoryThumbs.length; i++) {
            backgroundCategory = new ArrayListForCheckBOSTCatagory();
            backgroundCategory.setDrawableThumb(AppConstants.backgroundCategoryThumbs[i]);
            backgroundCategory.setType(true);
            // The id is the position as a string, for example "2" for the third category.
            backgroundCategory.setID("" + i);
            backgroundCategories.add(backgroundCategory);
        }

        // A new adapter on each call binds the grid to the freshly built list.
        categoryGrid.setAdapter(new CategoryAdapter(getApplicationContext(), backgroundCategories));

        categoryGrid.setOnItemClickListener(new TwoWayAdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(TwoWayAdapterView<?> parent, View view, int position, long id) {

                idText = (TextView) view.findViewById(R.id.IDText);
                backgroundItems.clear();

                if (position == 0) {

                    galleryConfig = new GalleryConfig.ImageLoaderConfigBuilder(getApplicationContext(), imageLoader, themeConfig).setDisplayOptions(functionConfig).setCacheOptions(new CacheOptions(false, true)).build();
                    GalleryManager.init(galleryConfig);
                    // blurRequestCode together with blurPickCallback sends the picked image to the
                    // backdrop instead of to a photo slot.
                    GalleryManager.openGallery(blurRequestCode, functionConfig, blurPickCallback);
                } else if (position == 1) {

                    /* Create the color picker dialog. */
                    ColorPickerDialogFragment colorPickerDialogFragment = ColorPickerDialogFragment.newInstance(0, null, null, Color.BLACK, true);
                    colorPickerDialogFragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.Theme_AppCompat_Light_Dialog);
                    // The chosen color comes back through onColorSelected.
                    colorPickerDialogFragment.show(getFragmentManager(), "d");
                } else if (position == 2) {

                    // Each built-in background becomes an item whose thumbnail and full drawable
                    // are the same resource. The item grid then replaces the category grid and the
                    // back button appears.
                    for (int i = 0; i < AppConstants.backgroundCategory2Items.length; i++) {
                        backgroundItem = new ArrayListForCheckBOSTItem();
                        backgroundItem.setID("0");
                        backgroundItem.setType(true);
                        backgroundItem.setDrawableThumb(AppConstants.backgroundCategory2Items[i]);
                        backgroundItem.setDrawableOrignal(AppConstants.backgroundCategory2Items[i]);
                        backgroundItems.add(backgroundItem);
                    }
                    categoryGrid.setVisibility(View.GONE);
                    itemGrid.setAdapter(new ItemAdapter(getApplicationContext(), backgroundItems));
                    itemGrid.setVisibility(View.VISIBLE);
                    backButton.setVisibility(View.VISIBLE);
                } else if (position == 3) {

                    for (int i = 0; i < AppConstants.backgroundCategory3Items.length; i++) {
                        backgroundItem = new ArrayListForCheckBOSTItem();
                        backgroundItem.setID("1");
                        backgroundItem.setType(true);
                        backgroundItem.setDrawableThumb(AppConstants.backgroundCategory3Items[i]);
                        backgroundItem.setDrawableOrignal(AppConstants.backgroundCategory3Items[i]);
                        backgroundItems.add(backgroundItem);
                        // With an empty item array this block never runs and the category grid
                        // stays visible. Otherwise the item grid ends up showing every item.
                        categoryGrid.setVisibility(View.GONE);
                        itemGrid.setAdapter(new ItemAdapter(getApplicationContext(), backgroundItems));
                        itemGrid.setVisibility(View.VISIBLE);
                        backButton.setVisibility(View.VISIBLE);
                    }

                }
            }
        });

        // Item taps read backgroundItems, the list filled by the most recent category tap, indexed
        // directly by position. Only items with a true type flag are applied, and every item built
        // above sets it to true.
        itemGrid.setOnItemClickListener(new TwoWayAdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(TwoWayAdapterView<?> parent, View view, int position, long id) {

                if (backgroundItems.get(position).getType()) {

                    // Only the drawable is replaced, so a color set earlier by the picker stays as
                    // the view's background underneath the bitmap.
                    blurImage.setImageDrawable(null);
                    blurImage.setImageBitmap(backgroundItems.get(position).getBitmapFromAsset(getApplicationContext()));
                }
            }
        });
    }

    /**
     * Same pattern for overlays: position 0 sets the none drawable, positions 1 and 2 list
     * built-in overlays, and both grids' listeners are rebound to overlay actions.
     */
    private void loadOverlayCategories() {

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
            public void onItemClick(TwoWayAdapterView<?> parent, View view, int position, long id) {

                idText = (TextView) view.findViewById(R.id.IDText);
                overlayItems.clear();

                if (position == 0) {

                    overlayImage.setImageResource(R.drawable.none);

                } else if (position == 1) {

                    // As in the background list, an empty item array leaves the category grid
                    // showing, because the grid swap sits inside the loop.
                    for (int i = 0; i < AppConstants.overlayCategory1Items.length; i++) {
                        overlayItem = new ArrayListForCheckBOSTItem();
                        overlayItem.setID("0");
                        overlayItem.setType(true);
                        overlayItem.setDrawableThumb(AppConstants.overlayCategory1Items[i]);
                        overlayItem.setDrawableOrignal(AppConstants.overlayCategory1Items[i]);
                        overlayItems.add(overlayItem);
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

        // A tapped overlay item's asset bitmap directly replaces whatever overlay is currently
        // shown.
        itemGrid.setOnItemClickListener(new TwoWayAdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(TwoWayAdapterView<?> parent, View view, int position, long id) {

                if (overlayItems.get(position).getType()) {

                    overlayImage.setImageBitmap(overlayItems.get(position).getBitmapFromAsset(getApplicationContext()));
                }

            }
        });
    }

    /**
     * Same pattern for stickers. Positions 0 to 3 fill the item list. For any other position the
     * list stays empty but the item grid is still shown, because the grid swap comes after the if
     * chain.
     */
    private void loadStickerCategories() {

        stickerCategories.clear();
        stickerItems.clear();

        for (int i = 0; i < AppConstants.stickerCategoryThumbs.length; i++) {
            stickerCategory = new ArrayListForCheckBOSTCatagory();
            stickerCategory.setDrawableThumb(AppConstants.stickerCategoryThumbs[i]);
            stickerCategory.setType(true);
            stickerCategory.setID("" + i);
            stickerCategories.add(stickerCategory);
        }

        categoryGrid.setAdapter(new CategoryAdapter(getApplicationContext(), stickerCategories));

        categoryGrid.setOnItemClickListener(new TwoWayAdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(TwoWayAdapterView<?> parent, View view, int position, long id) {

                idText = (TextView) view.findViewById(R.id.IDText);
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
                categoryGrid.setVisibility(View.GONE);
                itemGrid.setAdapter(new ItemAdapter(getApplicationContext(), stickerItems));
                itemGrid.setVisibility(View.VISIBLE);
                backButton.setVisibility(View.VISIBLE);
            }
        });

        // Each tap adds a new sticker, so tapping the same item twice gives two stickers. The
        // counter advances before the type check: the first tap gets id 1 and the second id 2.
        itemGrid.setOnItemClickListener(new TwoWayAdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(TwoWayAdapterView<?> parent, View view, int position, long id) {

                stickerIdCounter++;

                if (stickerItems.get(position).getType()) {
                    final StickerImageView stickerImage = new StickerImageView(getApplicationContext());

                    stickerImage.setId(stickerIdCounter);
                    stickerImage.setControlItemsHidden(true);
                    stickerImage.setImageBitmap(stickerItems.get(position).getBitmapFromAsset(getApplicationContext()));

                    stickerImage.setOnStickerClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            if (stickerImage.isControlItemsVisible()) {

                                stickerImage.setControlItemsHidden(true);
                            } else {
                                for (int i = 0; i < stickerImages.size(); i++) {
                                    if (stickerImages.get(i).getId() == v.getId()) {
                                        stickerImages.get(i).setControlItemsHidden(false);
                                        stickerImages.get(i).bringToFront();
                                    } else {
                                        stickerImages.get(i).setControlItemsHidden(true);
                                    }
                                }

                                for (int i = 0; i < stickerTexts.size(); i++) {
                                    StickerTextView textSticker = stickerTexts.get(i);
                                    if (textSticker != null) {
                                        stickerTexts.get(i).setControlItemsHidden(true);
                                    }

                                }
                            }
                        }
                    });

                    // It is registered in stickerImages before joining the layout, so the
                    // selection and save loops can reach it.
                    stickerImages.add(stickerImage);
                    stickerLayout.addView(stickerImage);
                }

            }
        });

    }

    /**
     * Copies the intent's photos to the working files off the main thread and then shows them. The
     * gear overlay covers the editor from onPreExecute until the last filled slot reports that its
     * image has loaded.
     */
    public class CopyImagesTask extends AsyncTask<Void, Void, Void> {

        SubsamplingScaleImageView mainImageViews[];
        ImageView selectImageViews[];

        /**
         * The slot views are collected when the task is constructed in onCreate after findViews,
         * so the arrays hold the bound views.
         */
        public CopyImagesTask() {
            mainImageViews = new SubsamplingScaleImageView[]{

                    mainImageView1,
                    mainImageView2,
            };
            selectImageViews = new ImageView[]{
                    selectImage1,
                    selectImage2
            };
        }

        /**
         * Runs on the main thread before the copy starts, so the gear overlay is up for the whole
         * copy and decode.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            processLayout.setVisibility(View.VISIBLE);
            Animation bigGearAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate_clockwise);
            Animation smallGearAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate_anticlockwise);
            bigGearImage.startAnimation(bigGearAnimation);
            smallGearImage.startAnimation(smallGearAnimation);
        }

        @Override
        protected Void doInBackground(Void... voids) {

            // imagePaths must be non-null here, and copying index i to outputPaths[i] limits it to
            // two entries. A failed copy is only logged, and onPostExecute still points the slot
            // at its working file.
            for (int i = 0; i < imagePaths.length; i++) {

                File file = new File(imagePaths[i]);
                File saveFile = new File(outputPaths[i]);

                try {
                    FileCopier.copyFile(file, saveFile);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // Example with one path: slot 0 gets IMG1 and the loaded listener, while slot 1 keeps
            // its picker placeholder. With two paths only slot 1 carries the listener, so the
            // overlay clears when the second image has loaded.
            for (int i = 0; i < selectImageViews.length; i++) {

                if (i < imagePaths.length) {

                    mainImageViews[i].setImage(BitmapSourceUtil.fromPath(outputPaths[i]));

                    mainImageViews[i].setVisibility(View.VISIBLE);
                    selectImageViews[i].setVisibility(View.GONE);

                    if (i == imagePaths.length - 1) {

                        // Only this callback hides the overlay and loads both ads. If the image
                        // fails to load, only the empty error callbacks run, so the gears keep
                        // spinning and no ad is requested. The same happens when imagePaths is
                        // empty and no listener is set.
                        mainImageViews[i].setOnImageEventListener(new SubsamplingScaleImageView.OnImageEventListener() {
                            @Override
                            public void onReady() {
                            }

                            @Override
                            public void onImageLoaded() {

                                bigGearImage.clearAnimation();
                                smallGearImage.clearAnimation();
                                processLayout.setVisibility(View.GONE);
                                bannerAdView.loadAd(adRequest);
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
            }

        }
    }

    /**
     * Dismissing the color dialog changes nothing, and only onColorSelected updates the backdrop.
     */
    @Override
    public void onDialogDismissed(int dialogId) {

    }

    /**
     * Paints the backdrop with a flat color. The drawable is cleared so the background color shows
     * through, and the color is stored in currentColor with isColorChanged set.
     */
    @Override
    public void onColorSelected(int dialogId, int color) {

        blurImage.setImageDrawable(null);
        blurImage.setBackgroundColor(color);
        currentColor = color;
        isColorChanged = true;
    }

    /**
     * Returns every tab to its closed state and empties the category and item data whenever the
     * activity comes back, including after the gallery, filter or text screens, so no grid is left
     * open.
     */
    @Override
    public void onResume() {

        unselectPanel1.setVisibility(View.VISIBLE);
        unselectPanel2.setVisibility(View.VISIBLE);
        unselectPanel3.setVisibility(View.VISIBLE);
        unselectPanel4.setVisibility(View.VISIBLE);
        selectPanel1.setVisibility(View.GONE);
        selectPanel2.setVisibility(View.GONE);
        selectPanel3.setVisibility(View.GONE);
        selectPanel4.setVisibility(View.GONE);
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

    /**
     * Applies the same reset as onResume when the activity leaves the foreground.
     */
    @Override
    public void onPause() {
        Log.i("ON_PAUSE", "CALLED-------------------------");
        unselectPanel1.setVisibility(View.VISIBLE);
        unselectPanel2.setVisibility(View.VISIBLE);
        unselectPanel3.setVisibility(View.VISIBLE);
        unselectPanel4.setVisibility(View.VISIBLE);
        selectPanel1.setVisibility(View.GONE);
        selectPanel2.setVisibility(View.GONE);
        selectPanel3.setVisibility(View.GONE);
        selectPanel4.setVisibility(View.GONE);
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

    /**
     * Adds 90 degrees to the slot's display orientation, wrapping at 360, so 270 becomes (270 +
     * 90) % 360 = 0. Only the view turns, so edit and blur read the unrotated working file, while
     * a save captures the rotated view.
     */
    private void rotatePhoto(int currentPosition) {

        SubsamplingScaleImageView imageMain[] = {mainImageView1, mainImageView2};
        imageMain[currentPosition].setOrientation((imageMain[currentPosition].getOrientation() + 90) % 360);
    }
}
