/*
 * Robolectric tests for the six-slot collage editor. Each test starts from the state built in
 * open(), with a green c.jpg left on disk so pick(3) yields a colour unlike either starting photo.
 * Slot and add-button ids are kept in two parallel arrays, and temp() gives each slot's working
 * copy, which tests read to see what a slot holds. card() opens a bottom card and one of its
 * categories, and the tests cover the long-press menu, the background, overlay, sticker and text
 * panels, saving, and the failure toasts.
 */
package com.minebex.overlay.emotions.collage;

import static com.minebex.overlay.emotions.EditorTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.minebex.overlay.emotions.R;
import com.minebex.overlay.emotions.sticker_view.StickerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** SixCollageFrame as the Three tile's grid starts it: layout 3 with two photos, red and blue. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SixCollageFrameTest {

    /**
     * Index i holds slot i+1, and ADDS lines up with it, so SLOTS[i] and ADDS[i] are one slot's
     * image view and its add button.
     */
    private static final int[] SLOTS = {R.id.img_main1, R.id.img_main2, R.id.img_main3, R.id.img_main4,
            R.id.img_main5, R.id.img_main6};
    private static final int[] ADDS = {R.id.img_main_select1, R.id.img_main_select2, R.id.img_main_select3,
            R.id.img_main_select4, R.id.img_main_select5, R.id.img_main_select6};
    private SixCollageFrame frame;

    @Before
    public void open() throws Exception {
        inlineAsyncTasks();
        saveFolder();
        // Only a.jpg and b.jpg are passed to the editor; c.jpg is written after them, and the
        // tests expect pick(3) to land on it.
        String[] paths = {jpeg("a.jpg", 40, 40, Color.RED), jpeg("b.jpg", 40, 40, Color.BLUE)};
        jpeg("c.jpg", 40, 40, Color.GREEN);
        frame = Robolectric.buildActivity(SixCollageFrame.class,
                new Intent().putExtra("Position", 3).putExtra("Path", paths)).setup().get();
        idle();
    }

    private View view(int id) {
        return frame.findViewById(id);
    }

    private static String temp(int slot) {
        // Slot numbers are 1-based, so temp(2) is IMG2.jpeg, the copy of the second slot.
        return Environment.getExternalStorageDirectory() + "/.collagetemp/IMG" + slot + ".jpeg";
    }

    /**
     * Runs pending main-looper work after opening the card and before tapping the category.
     */
    private void card(int id, int category) {
        view(id).performClick();
        idle();
        tapCategory(frame, category);
    }

    @Test
    public void opensPhotosInTheirSlotsAndAddButtonsInTheRest() {
        for (int i = 0; i < SLOTS.length; i++) {
            // Slots 1 and 2 (i equal to 0 and 1) hold photos, while slots 3 to 6 show only add
            // buttons.
            assertEquals(i < 2 ? View.VISIBLE : View.GONE, view(SLOTS[i]).getVisibility());
            assertEquals(i < 2 ? View.GONE : View.VISIBLE, view(ADDS[i]).getVisibility());
        }
        assertTrue(shows(temp(2), Color.BLUE));
        assertEquals(View.GONE, view(R.id.processLout).getVisibility());
    }

    @Test
    public void emptySlotTakesThePickedPhoto() {
        view(R.id.img_main_select4).performClick();
        // pick(3) is the green c.jpg, which is expected in slot 4's working copy IMG4.jpeg.
        pick(3);
        assertEquals(View.VISIBLE, view(R.id.img_main4).getVisibility());
        assertEquals(View.GONE, view(R.id.img_main_select4).getVisibility());
        assertTrue(shows(temp(4), Color.GREEN));
    }

    @Test
    public void longPressEditsRotatesDeletesAndChanges() {
        longPressAndChoose(view(R.id.img_main1), "Edit");
        // Inverting red (255, 0, 0) gives cyan (0, 255, 255).
        invertInFilter(frame);
        assertTrue(shows(temp(1), Color.CYAN));
        longPressAndChoose(view(R.id.img_main1), "Rotate");
        assertEquals(90, ((SubsamplingScaleImageView) view(R.id.img_main1)).getOrientation());
        longPressAndChoose(view(R.id.img_main1), "Delete");
        assertEquals(View.GONE, view(R.id.img_main1).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.img_main_select1).getVisibility());
        // Slot 2 is still filled, so Change replaces blue with green in IMG2.jpeg.
        longPressAndChoose(view(R.id.img_main2), "Change");
        pick(3);
        assertTrue(shows(temp(2), Color.GREEN));
    }

    @Test
    public void longPressSetsTheSlotAsBlurBackground() throws Exception {
        longPressAndChoose(view(R.id.img_main2), "Set as blur background");
        int pixel = awaitPicasso((ImageView) view(R.id.img_blur)).getPixel(4, 4);
        // Slot 2 is blue. Requiring blue above 200 and red below 50 at (4, 4) allows for JPEG
        // drift and the blur.
        assertTrue(Color.blue(pixel) > 200 && Color.red(pixel) < 50);
    }

    @Test
    public void backgroundPanelTakesColourPresetAndGalleryPhoto() throws Exception {
        ImageView blur = (ImageView) view(R.id.img_blur);
        card(R.id.card_view_unselect1, 1);
        // The test expects palette entry 4 to be blue, set as the view's background.
        pickColour(frame, 4);
        assertEquals(Color.BLUE, ((ColorDrawable) blur.getBackground()).getColor());
        tapCategory(frame, 2);
        tapItem(frame, 0);
        assertTrue(blur.getDrawable() instanceof BitmapDrawable);
        view(R.id.back).performClick();
        // Clearing the preset first means a non-null drawable below can only come from the gallery
        // photo's Picasso load.
        blur.setImageDrawable(null);
        tapCategory(frame, 0);
        pick(3);
        assertNotNull(awaitPicasso(blur));
    }

    @Test
    public void overlayPanelSetsAPresetAndNone() {
        ImageView overlay = (ImageView) view(R.id.Overlay);
        card(R.id.card_view_unselect2, 1);
        tapItem(frame, 0);
        assertTrue(overlay.getDrawable() instanceof BitmapDrawable);
        view(R.id.back).performClick();
        tapCategory(frame, 0);
        // Category 0 must drop the preset; only the drawable's type is checked here.
        assertFalse(overlay.getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void stickerIsAddedAndATapSelectsIt() {
        card(R.id.card_view_unselect3, 0);
        tapItem(frame, 0);
        StickerView sticker = (StickerView) ((ViewGroup) view(R.id.StickerLayout)).getChildAt(0);
        // A new sticker starts with its controls hidden until it is tapped.
        assertFalse(sticker.isControlItemsVisible());
        assertTapSelects(sticker);
    }

    @Test
    public void textCardAddsTheWrittenTextAsSticker() {
        view(R.id.card_view_unselect4).performClick();
        idle();
        writeText(frame, "Hello");
        ViewGroup sticker = (ViewGroup) ((ViewGroup) view(R.id.TextLayout)).getChildAt(0);
        TextView text = (TextView) sticker.getChildAt(0);
        assertEquals("Hello", text.getText().toString());
        int colour = text.getCurrentTextColor();
        // This is a range, not an exact value: a red such as 0xD32F2F (211, 47, 47) passes.
        assertTrue(Color.red(colour) > 150 && Color.green(colour) < 100);
    }

    @Test
    public void menuSaveWritesTheCollageAndOpensShare() {
        shadowOf(frame).clickMenuItem(R.id.save);
        // saved() gets the colours of slots 1 and 2, in order.
        assertShares(frame, saved(Color.RED, Color.BLUE));
    }

    @Test
    public void backSavesThenShares() {
        frame.onBackPressed();
        answer(true);
        // The file exists as soon as Save is answered, before the share question.
        assertEquals(1, saveFolder().list().length);
        answer(true);
        assertShares(frame, saved(Color.RED, Color.BLUE));
    }

    @Test
    public void backSavesThenNotNowLeaves() {
        frame.onBackPressed();
        answer(true);
        answer(false);
        assertEquals(1, saveFolder().list().length);
        assertTrue(frame.isFinishing());
        assertNull(shadowOf(frame).getNextStartedActivity());
    }

    @Test
    public void backExitLeavesWithoutSaving() {
        frame.onBackPressed();
        answer(false);
        // Exit writes nothing to the folder that open() prepared.
        assertEquals(0, saveFolder().list().length);
        assertTrue(frame.isFinishing());
    }

    @Test
    public void aWorkingFileOrSaveFolderThatCannotBeWrittenIsToldAndTheEditorStays() {
        // A directory at IMG4.jpeg blocks the working copy, so the pick fails and slot 4 keeps its
        // add button.
        new File(temp(4)).mkdirs();
        view(R.id.img_main_select4).performClick();
        pick(3);
        assertEquals("Photo could not be loaded", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, view(R.id.img_main_select4).getVisibility());
        // With the save folder removed, saving after back fails with a toast, and the editor stays
        // open.
        saveFolder().delete();
        frame.onBackPressed();
        answer(true);
        assertEquals("Image could not be saved", ShadowToast.getTextOfLatestToast());
        assertFalse(frame.isFinishing());
    }
}
