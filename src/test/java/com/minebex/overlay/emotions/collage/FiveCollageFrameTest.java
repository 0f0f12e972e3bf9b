/*
 * Robolectric tests for the five-slot collage editor, opened on frame index 3 with two photos so
 * slots 3 to 5 start empty. Each test calls open first, which runs AsyncTasks inline and idles the
 * looper so images are in place before any assertion. The tests tap slots and cards and use the
 * shared picker and dialog helpers. Results are checked through view visibility, the per-slot
 * working JPEGs under .collagetemp, the blur and overlay drawables, sticker children, and the
 * files and share Intents that saving produces.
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
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.minebex.overlay.emotions.R;
import com.minebex.overlay.emotions.sticker_view.StickerImageView;
import com.minebex.overlay.emotions.sticker_view.StickerTextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FiveCollageFrameTest {

    /**
     * Replaced on every call to open, so a test that opens again works on a fresh editor.
     */
    private FiveCollageFrame frame;

    /** Opens frame 4 with a red and a blue photo, as FiveCollageGrid will; slots 3 to 5 stay empty. */
    private void open() throws IOException {
        // Runs AsyncTask work on the calling thread, so photo copies and loads have finished by
        // the time setup returns.
        inlineAsyncTasks();
        String[] paths = {jpeg("red.jpg", 40, 40, Color.RED), jpeg("blue.jpg", 40, 40, Color.BLUE)};
        frame = Robolectric.buildActivity(FiveCollageFrame.class,
                new Intent().putExtra("Position", 3).putExtra("Path", paths)).setup().get();
        // Drains main-looper work posted during setup, such as hiding the progress layout.
        idle();
    }

    private <T extends View> T view(int id) {
        return frame.findViewById(id);
    }

    private int shown(int id) {
        return view(id).getVisibility();
    }

    /**
     * Slots are numbered from 1, and each slot's working copy is a JPEG named after that number.
     */
    private static String temp(int slot) {
        return Environment.getExternalStorageDirectory() + "/.collagetemp/IMG" + slot + ".jpeg";
    }

    /** Waits for Picasso to fill img_blur and tells whether it shows red or blue. */
    private int blurColour() throws InterruptedException {
        // Pixel (2,2) is sampled; any channel above 200 counts as that colour, and anything else
        // comes back raw so a failure shows the actual pixel.
        int pixel = awaitPicasso(view(R.id.img_blur)).getPixel(2, 2);
        return Color.red(pixel) > 200 ? Color.RED : Color.blue(pixel) > 200 ? Color.BLUE : pixel;
    }

    /** The slot view shows its photo, whose working copy has this colour, in place of its add view. */
    private void assertFilled(int slotId, int addId, int slot, int colour) {
        assertEquals(View.VISIBLE, shown(slotId));
        assertEquals(View.GONE, shown(addId));
        assertTrue(shows(temp(slot), colour));
    }

    @Test
    public void opensPhotosInTheirSlotsAndAddButtonsInTheEmptyOnes() throws IOException {
        open();
        // The progress layout being gone shows that loading finished.
        assertEquals(View.GONE, shown(R.id.processLout));
        // The second path, the blue photo, goes to slot 2, and its working copy holds blue.
        assertFilled(R.id.img_main2, R.id.img_main_select2, 2, Color.BLUE);
        assertEquals(View.GONE, shown(R.id.img_main3));
        // Slot 3's image view is hidden and the empty slots show their add buttons.
        assertEquals(View.VISIBLE, shown(R.id.img_main_select5));
    }

    @Test
    public void tappingAnEmptySlotShowsThePickedPhotoThere() throws IOException {
        open();
        // green.jpg is written after opening so the picker lists it; pick(2) must land on it for
        // the green assertion to hold.
        jpeg("green.jpg", 40, 40, Color.GREEN);
        view(R.id.img_main_select4).performClick();
        pick(2);
        assertFilled(R.id.img_main4, R.id.img_main_select4, 4, Color.GREEN);
    }

    @Test
    public void longPressEditsChangesBlursRotatesAndDeletesAPhoto() throws Exception {
        open();
        longPressAndChoose(view(R.id.img_main1), "Edit");
        invertInFilter(frame);
        // Inverting red (255,0,0) gives (0,255,255), which is cyan, so the edited working copy
        // proves the filter was applied.
        assertTrue(shows(temp(1), Color.CYAN));
        longPressAndChoose(view(R.id.img_main2), "Change");
        pick(2);
        assertTrue(shows(temp(2), Color.RED));
        longPressAndChoose(view(R.id.img_main1), "Rotate");
        // One Rotate turns the slot view by 90 degrees.
        assertEquals(90, ((SubsamplingScaleImageView) view(R.id.img_main1)).getOrientation());
        longPressAndChoose(view(R.id.img_main2), "Set as blur background");
        // Slot 2 was changed to red above, so the blur now shows red.
        assertEquals(Color.RED, blurColour());
        longPressAndChoose(view(R.id.img_main1), "Delete");
        assertEquals(View.GONE, shown(R.id.img_main1));
        // Delete hides the photo and brings back the add button.
        assertEquals(View.VISIBLE, shown(R.id.img_main_select1));
    }

    @Test
    public void backgroundCardSetsAPickedPhotoAColourAndAPreset() throws Exception {
        open();
        view(R.id.card_view_unselect1).performClick();
        // Background category 0 picks a photo; category 1 is colours and category 2 is presets.
        tapCategory(frame, 0);
        pick(1);
        assertEquals(Color.BLUE, blurColour());
        ImageView blur = view(R.id.img_blur);
        tapCategory(frame, 1);
        pickColour(frame, 2);
        assertEquals(Color.RED, ((ColorDrawable) blur.getBackground()).getColor());
        // Choosing a colour clears the image, so only the background colour is visible.
        assertNull(blur.getDrawable());
        tapCategory(frame, 2);
        tapItem(frame, 0);
        assertNotNull(blur.getDrawable());
        view(R.id.back).performClick();
        // Back returns from the item list to the category grid.
        assertEquals(View.VISIBLE, shown(R.id.gridviewForBOSTCatagory));
    }

    @Test
    public void overlayCardSetsAPresetThenNoneAndCollapses() throws IOException {
        open();
        view(R.id.card_view_unselect2).performClick();
        assertEquals(View.VISIBLE, shown(R.id.card_view_select2));
        ImageView overlay = view(R.id.Overlay);
        tapCategory(frame, 1);
        tapItem(frame, 0);
        assertTrue(overlay.getDrawable() instanceof BitmapDrawable);
        view(R.id.back).performClick();
        tapCategory(frame, 0);
        // Overlay category 0 is "none" and sets a transparent ColorDrawable, whose colour is 0.
        assertEquals(0, ((ColorDrawable) overlay.getDrawable()).getColor());
        // Tapping the selected card again collapses it and hides the category grid, so all three
        // unselected cards show.
        view(R.id.card_view_select2).performClick();
        assertEquals(View.GONE, shown(R.id.card_view_select2));
        assertEquals(View.GONE, shown(R.id.gridviewForBOSTCatagory));
        for (int id : new int[]{R.id.card_view_unselect1, R.id.card_view_unselect2, R.id.card_view_unselect3}) {
            assertEquals(View.VISIBLE, shown(id));
        }
    }

    @Test
    public void stickerAndTextCardsAddStickersThatATapSelects() throws IOException {
        open();
        view(R.id.card_view_unselect3).performClick();
        tapCategory(frame, 0);
        tapItem(frame, 1);
        StickerImageView sticker = (StickerImageView) ((ViewGroup) view(R.id.StickerLayout)).getChildAt(0);
        // A new sticker starts without visible controls until it is tapped.
        assertFalse(sticker.isControlItemsVisible());
        assertTapSelects(sticker);
        view(R.id.card_view_unselect4).performClick();
        // Advances the clock two seconds so delayed work posted by the text card runs before text
        // is typed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        writeText(frame, "Hi");
        StickerTextView text = (StickerTextView) ((ViewGroup) view(R.id.TextLayout)).getChildAt(0);
        assertEquals("Hi", ((TextView) text.getChildAt(0)).getText().toString());
    }

    @Test
    public void menuSaveWritesTheCollageAndOpensTheShareScreen() throws IOException {
        // The save folder must exist before the editor opens.
        saveFolder();
        open();
        shadowOf(frame).clickMenuItem(R.id.save);
        assertShares(frame, saved(Color.RED, Color.BLUE));
    }

    @Test
    public void backSavesThenSharesOrNotNowOrExitsWithoutSaving() throws IOException {
        File folder = saveFolder();
        open();
        frame.onBackPressed();
        // First round: Yes to saving, then Yes to sharing.
        answer(true);
        String path = saved(Color.BLUE);
        answer(true);
        assertShares(frame, path);
        // Each saved file is deleted so the folder is empty for the last round's count.
        new File(path).delete();

        open();
        frame.onBackPressed();
        answer(true);
        // Second round: the collage is saved, but "not now" finishes the editor without starting
        // the share screen.
        answer(false);
        path = saved();
        assertNull(shadowOf(frame).getNextStartedActivity());
        assertTrue(frame.isFinishing());
        new File(path).delete();

        open();
        frame.onBackPressed();
        // Third round: No exits at once, and the save folder stays empty.
        answer(false);
        assertEquals(0, folder.listFiles().length);
        assertTrue(frame.isFinishing());
    }

    @Test
    public void aWorkingFileOrSaveFolderThatCannotBeWrittenIsToldAndTheEditorStays() throws IOException {
        open();
        // A directory in place of slot 4's working file makes writing that file fail.
        new File(temp(4)).mkdirs();
        view(R.id.img_main_select4).performClick();
        pick(1);
        assertEquals("Photo could not be loaded", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, shown(R.id.img_main_select4));
        // saveFolder is not called in this test, and the save after Back is expected to fail with
        // a toast while the editor stays open.
        frame.onBackPressed();
        answer(true);
        assertEquals("Image could not be saved", ShadowToast.getTextOfLatestToast());
        assertFalse(frame.isFinishing());
    }
}
