/*
 * Robolectric tests that drive the four-slot collage editor end to end with solid-colour JPEGs, so
 * each check comes down to comparing colours. open() writes one photo per colour, starts
 * FourCollageFrame with the layout position and the path array, and stores the editor in the
 * activity field that view() and asset() read, so open() must run first in every test. Checks
 * either sample the centre of a drawn view through displays() or read the editor's working copies
 * under .collagetemp. Each later open() replaces the field, so after a reopen view() sees only the
 * newest editor.
 */
package com.minebex.overlay.emotions.collage;

import static com.minebex.overlay.emotions.EditorTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.minebex.overlay.emotions.R;
import com.minebex.overlay.emotions.libs.galleryfinal.PhotoSelectActivity;
import com.minebex.overlay.emotions.sticker_view.StickerImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import unnamed.AppConstants;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FourCollageFrameTest {

    /**
     * Set by each open() call and null until then, so view() and asset() throw a
     * NullPointerException if called first.
     */
    private FourCollageFrame activity;

    /** Starts the editor as FourCollageGrid does, with photos of these colours. */
    private FourCollageFrame open(int position, int... colours) throws Exception {
        // Photo i gets the name p<i>.jpg and the colour colours[i]. With open(3, RED, BLUE),
        // p0.jpg is red and fills slot 1, and p1.jpg is blue and fills slot 2.
        String[] paths = new String[colours.length];
        for (int i = 0; i < colours.length; i++) {
            paths[i] = jpeg("p" + i + ".jpg", 40, 40, colours[i]);
        }
        // Called before the activity is built, so it is in force when onCreate starts loading the
        // photos.
        inlineAsyncTasks();
        activity = Robolectric.buildActivity(FourCollageFrame.class,
                new Intent().putExtra("Position", position).putExtra("Path", paths)).setup().get();
        idle();
        return activity;
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    /** Whether the centre of the view, as drawn, has about this colour. */
    private static boolean displays(View view, int colour) {
        // Renders the view into an offscreen ARGB bitmap of its own size. A view not yet laid out
        // has a width or height of 0, which makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        int pixel = bitmap.getPixel(view.getWidth() / 2, view.getHeight() / 2);
        // Each channel may differ by at most 23, which absorbs JPEG drift on pure colours: a drawn
        // red of (250, 6, 3) matches Color.RED, while (255, 128, 0) fails on green.
        return Math.abs(Color.red(pixel) - Color.red(colour)) < 24 && Math.abs(Color.green(pixel) - Color.green(colour)) < 24
                && Math.abs(Color.blue(pixel) - Color.blue(colour)) < 24;
    }

    private int asset(String path) throws Exception {
        // Only the asset's top-left pixel is returned, to serve as the expected colour of a
        // preset.
        return BitmapFactory.decodeStream(activity.getAssets().open(path)).getPixel(0, 0);
    }

    @Test
    public void opensPhotosInTheirSlotsAndAddButtonsInTheEmptyOnes() throws Exception {
        open(3, Color.RED, Color.BLUE);
        assertTrue(displays(view(R.id.img_main1), Color.RED));
        assertTrue(displays(view(R.id.img_main2), Color.BLUE));
        // Filled slots hide their add button. Slots 3 and 4 have no photo, so their image views
        // stay GONE and their add buttons show.
        assertEquals(View.GONE, view(R.id.img_main_select2).getVisibility());
        assertEquals(View.GONE, view(R.id.img_main3).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.img_main_select3).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.img_main_select4).getVisibility());
        assertEquals(View.GONE, view(R.id.processLout).getVisibility());
    }

    @Test
    public void anEmptySlotShowsThePhotoPickedForItAndStaysEmptyWhenNoneIs() throws Exception {
        open(0, Color.RED);
        view(R.id.img_main_select3).performClick();
        // The picker that the add button started is built by hand from the recorded intent and
        // then backed out of, which the editor must treat as no photo chosen.
        Robolectric.buildActivity(PhotoSelectActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get().onBackPressed();
        assertEquals("No photo selected", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, view(R.id.img_main_select3).getVisibility());

        // The second attempt picks index 1; with only p0.jpg on disk, the slot is expected to show
        // its red.
        view(R.id.img_main_select3).performClick();
        pick(1);
        assertEquals(View.GONE, view(R.id.img_main_select3).getVisibility());
        assertTrue(displays(view(R.id.img_main3), Color.RED));
    }

    @Test
    public void longPressEditsChangesBlursDeletesAndRotates() throws Exception {
        open(1, Color.RED, Color.GREEN);
        View slot = view(R.id.img_main2);
        longPressAndChoose(slot, "Edit");
        // Inverting green (0xFF00FF00) gives magenta (0xFFFF00FF), which both the slot's working
        // copy and the drawn slot must show. The IMG2 file name carries the 1-based slot number.
        invertInFilter(activity);
        String copy = Environment.getExternalStorageDirectory() + "/.collagetemp/IMG2.jpeg";
        assertTrue(shows(copy, Color.MAGENTA));
        assertTrue(displays(slot, Color.MAGENTA));

        // Change replaces the slot's photo, and pick(1) brings back the red p0.jpg.
        longPressAndChoose(slot, "Change");
        pick(1);
        assertTrue(displays(slot, Color.RED));

        longPressAndChoose(slot, "Set as blur background");
        ImageView blur = (ImageView) view(R.id.img_blur);
        // Picasso fills the blur view off the main thread, so the test waits for it before
        // sampling.
        awaitPicasso(blur);
        assertTrue(displays(blur, Color.RED));

        longPressAndChoose(slot, "Rotate");
        // One Rotate turns the SubsamplingScaleImageView from 0 to 90 degrees.
        assertEquals(90, ((SubsamplingScaleImageView) slot).getOrientation());

        longPressAndChoose(slot, "Delete");
        assertEquals(View.GONE, slot.getVisibility());
        assertEquals(View.VISIBLE, view(R.id.img_main_select2).getVisibility());
    }

    @Test
    public void backgroundTakesAGalleryPhotoAColourAndAPreset() throws Exception {
        open(2, Color.BLUE);
        // In the background panel, category 0 takes a gallery photo, 1 a colour and 2 a preset, in
        // the order tapped below.
        view(R.id.card_view_unselect1).performClick();
        tapCategory(activity, 0);
        pick(1);
        ImageView blur = (ImageView) view(R.id.img_blur);
        awaitPicasso(blur);
        assertTrue(displays(blur, Color.BLUE));

        tapCategory(activity, 1);
        // The test expects palette entry 5 to be yellow. Choosing a colour clears the image
        // drawable and paints the view's background instead.
        pickColour(activity, 5);
        assertNull(blur.getDrawable());
        assertEquals(Color.YELLOW, ((ColorDrawable) blur.getBackground()).getColor());

        tapCategory(activity, 2);
        tapItem(activity, 0);
        // The preset is checked against the top-left pixel of the first item of
        // AppConstants.backgroundCategory2Items, sampled at the blur view's centre.
        assertTrue(displays(blur, asset(AppConstants.backgroundCategory2Items[0])));
    }

    @Test
    public void overlayTakesAPresetAndNone() throws Exception {
        open(4, Color.BLUE);
        ImageView overlay = (ImageView) view(R.id.Overlay);
        // In the overlay panel, category 1 lists presets, while category 0 resets the overlay to a
        // transparent ColorDrawable.
        view(R.id.card_view_unselect2).performClick();
        tapCategory(activity, 1);
        tapItem(activity, 0);
        assertEquals(asset(AppConstants.overlayCategory1Items[0]),
                ((BitmapDrawable) overlay.getDrawable()).getBitmap().getPixel(0, 0));

        // The back button returns from the item grid to the categories.
        view(R.id.back).performClick();
        tapCategory(activity, 0);
        assertEquals(Color.TRANSPARENT, ((ColorDrawable) overlay.getDrawable()).getColor());
    }

    @Test
    public void stickersAreAddedAndATapSelectsOne() throws Exception {
        open(5, Color.BLUE);
        view(R.id.card_view_unselect3).performClick();
        tapCategory(activity, 0);
        tapItem(activity, 0);
        // Each tapped item adds one StickerImageView to StickerLayout, in tap order.
        tapItem(activity, 1);
        ViewGroup stickers = (ViewGroup) view(R.id.StickerLayout);
        assertEquals(2, stickers.getChildCount());
        StickerImageView first = (StickerImageView) stickers.getChildAt(0);
        StickerImageView second = (StickerImageView) stickers.getChildAt(1);
        assertTapSelects(first);
        // Passing the first sticker along with the second checks that tapping the second one
        // leaves only it selected.
        assertTapSelects(second, first);
    }

    @Test
    public void theTextScreensResultBecomesATextSticker() throws Exception {
        open(6, Color.BLUE);
        view(R.id.card_view_unselect4).performClick();
        // Lets 500 ms of delayed main-looper work run before the text screen is driven.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        writeText(activity, "Hello");
        ViewGroup texts = (ViewGroup) view(R.id.TextLayout);
        assertEquals(1, texts.getChildCount());
        // Each text sticker is a ViewGroup whose first child is the TextView holding the written
        // text.
        TextView text = (TextView) ((ViewGroup) texts.getChildAt(0)).getChildAt(0);
        assertEquals("Hello", text.getText().toString());
    }

    @Test
    public void menuSaveWritesTheCollageAndOpensItsShareScreen() throws Exception {
        open(7, Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW);
        // The save folder is set up before saving, and saved() is given the four colours in slot
        // order.
        saveFolder();
        shadowOf(activity).clickMenuItem(R.id.save);
        assertShares(activity, saved(Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW));
    }

    @Test
    public void backSavesThenSharesOrNotOrExitsWithoutSaving() throws Exception {
        // Three rounds share one save folder. Each onBackPressed asks whether to save or exit, and
        // a saved collage then asks whether to share.
        File folder = saveFolder();
        open(0, Color.RED).onBackPressed();
        // On Exit the editor finishes and writes nothing.
        answer(false);
        assertTrue(activity.isFinishing());
        assertEquals(0, folder.listFiles().length);

        open(0, Color.RED).onBackPressed();
        answer(true);
        // Saving and then declining to share finishes the editor with no share screen started.
        String path = saved(Color.RED);
        answer(false);
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Removing the round-two file empties the folder again before the last round, whose save
        // is then shared.
        new File(path).delete();
        open(0, Color.RED).onBackPressed();
        answer(true);
        answer(true);
        assertShares(activity, saved());
    }

    @Test
    public void aWorkingFileOrSaveFolderThatCannotBeWrittenIsToldAndTheEditorStays() throws Exception {
        open(0, Color.RED);
        // A directory sitting where slot 3's working copy IMG3.jpeg should be written makes
        // loading the picked photo fail, so the slot keeps its add button.
        new File(Environment.getExternalStorageDirectory(), ".collagetemp/IMG3.jpeg").mkdirs();
        view(R.id.img_main_select3).performClick();
        pick(1);
        assertEquals("Photo could not be loaded", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, view(R.id.img_main_select3).getVisibility());
        // Unlike the save tests, this one never calls saveFolder(). The save is expected to fail
        // with a toast while the editor stays open.
        activity.onBackPressed();
        answer(true);
        assertEquals("Image could not be saved", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }
}
