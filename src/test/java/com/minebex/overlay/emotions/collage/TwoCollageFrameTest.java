/*
 * Robolectric tests for the two-slot collage editor, started through open() with a layout position
 * and any number of photo paths, with saveFolder() called each time. The editor's outputPaths
 * array gives each slot's working copy by 0-based index, and tests read it back to see what a slot
 * holds. Picks choose among the JPEGs written so far, and the assertions fix which one: with
 * red.jpg and blue.jpg on disk, pick(1) is expected to give blue. Background and blur checks go
 * through assertPicassoShows, since Picasso fills views off the main thread.
 */
package com.minebex.overlay.emotions.collage;

import static com.minebex.overlay.emotions.EditorTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.minebex.overlay.emotions.R;
import com.minebex.overlay.emotions.sticker_view.StickerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TwoCollageFrameTest {

    /** Starts the editor as TwoCollageGrid does: a frame position and the picked photos. */
    private static TwoCollageFrame open(int position, String... paths) {
        // Each call builds a fresh editor, which lets the back-dialog loop reopen it for every
        // answer.
        inlineAsyncTasks();
        saveFolder();
        TwoCollageFrame frame = Robolectric.buildActivity(TwoCollageFrame.class,
                new Intent().putExtra("Position", position).putExtra("Path", paths)).setup().get();
        idle();
        return frame;
    }

    /**
     * Waits for Picasso, which loads on its own thread, to fill the view, then checks its colour
     * (pure colours, so the JPEG's small drift stays within the masked bits).
     */
    private static void assertPicassoShows(int colour, ImageView view) throws InterruptedException {
        // The mask keeps the top four bits of alpha and of each channel. A read of 0xFFFB0A03
        // becomes 0xFFF00000, equal to masked red, while a drift from 0xFF down to 0xEF would
        // fail.
        assertEquals(colour & 0xFFF0F0F0, awaitPicasso(view).getPixel(0, 0) & 0xFFF0F0F0);
    }

    @Test
    public void opensThePhotoAndAPickFillsTheEmptySlot() throws Exception {
        TwoCollageFrame frame = open(0, jpeg("red.jpg", 40, 40, Color.RED));
        assertEquals(View.VISIBLE, frame.findViewById(R.id.img_main1).getVisibility());
        assertEquals(View.GONE, frame.findViewById(R.id.img_main_select1).getVisibility());
        assertEquals(View.GONE, frame.findViewById(R.id.processLout).getVisibility());
        // Slot 2 has no photo, so its add button is visible; it is tapped below.
        View add = frame.findViewById(R.id.img_main_select2);
        assertEquals(View.VISIBLE, add.getVisibility());

        // Written after start-up so the pick below can choose it. The assertion expects pick(1) to
        // be blue.jpg.
        jpeg("blue.jpg", 40, 40, Color.BLUE);
        add.performClick();
        pick(1);
        assertEquals(View.GONE, add.getVisibility());
        assertEquals(View.VISIBLE, frame.findViewById(R.id.img_main2).getVisibility());
        // outputPaths[1] is slot 2's working copy.
        assertTrue(shows(frame.outputPaths[1], Color.BLUE));
    }

    @Test
    public void longPressEditsChangesBlursRotatesAndDeletes() throws Exception {
        TwoCollageFrame frame = open(3, jpeg("red.jpg", 40, 40, Color.RED));
        SubsamplingScaleImageView slot = (SubsamplingScaleImageView) frame.findViewById(R.id.img_main1);
        longPressAndChoose(slot, "Edit");
        // Inverting red gives cyan in slot 1's working copy, outputPaths[0].
        invertInFilter(frame);
        assertTrue(shows(frame.outputPaths[0], Color.CYAN));

        longPressAndChoose(slot, "Set as blur background");
        ImageView blur = (ImageView) frame.findViewById(R.id.img_blur);
        // The blur is built from the edited copy, so it shows cyan, not the original red.
        assertPicassoShows(Color.CYAN, blur);

        jpeg("green.jpg", 40, 40, Color.GREEN);
        longPressAndChoose(slot, "Change");
        pick(1);
        // Change overwrites the same working copy with the green photo.
        assertTrue(shows(frame.outputPaths[0], Color.GREEN));

        longPressAndChoose(slot, "Rotate");
        // Rotate and Delete act on the green photo, and Delete leaves slot 1's add button showing.
        assertEquals(90, slot.getOrientation());
        longPressAndChoose(slot, "Delete");
        assertEquals(View.GONE, slot.getVisibility());
        assertEquals(View.VISIBLE, frame.findViewById(R.id.img_main_select1).getVisibility());
    }

    @Test
    public void framesWithoutBlurOfferNoBlurAndKeepTheirOrder() throws Exception {
        TwoCollageFrame frame = open(0, jpeg("red.jpg", 40, 40, Color.RED), jpeg("blue.jpg", 40, 40, Color.BLUE));
        View slot = frame.findViewById(R.id.img_main2);
        longPress(slot);
        // Layout 0 offers no blur, so the menu has four rows, and Delete is still among them.
        assertEquals(4, ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getCount());
        choose("Delete");
        assertEquals(View.GONE, slot.getVisibility());
        assertEquals(View.VISIBLE, frame.findViewById(R.id.img_main_select2).getVisibility());
    }

    @Test
    public void backgroundPanelTakesAPhotoAColourAndAPreset() throws Exception {
        TwoCollageFrame frame = open(4, jpeg("red.jpg", 40, 40, Color.RED));
        ImageView blur = (ImageView) frame.findViewById(R.id.img_blur);
        View categories = frame.findViewById(R.id.gridviewForBOSTCatagory);
        frame.findViewById(R.id.card_view_unselect1).performClick();
        // The card shows the category grid first.
        assertEquals(View.VISIBLE, categories.getVisibility());

        jpeg("yellow.jpg", 40, 40, Color.YELLOW);
        tapCategory(frame, 0);
        // With red.jpg and yellow.jpg on disk, the test expects pick(2) to be yellow.
        pick(2);
        assertPicassoShows(Color.YELLOW, blur);

        tapCategory(frame, 1);
        // The test expects palette entry 4 to be blue; a colour replaces the image drawable with a
        // background.
        pickColour(frame, 4);
        assertNull(blur.getDrawable());
        assertEquals(Color.BLUE, ((ColorDrawable) blur.getBackground()).getColor());

        tapCategory(frame, 2);
        tapItem(frame, 0);
        assertTrue(blur.getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void overlayPanelSetsAPresetAndNone() throws Exception {
        TwoCollageFrame frame = open(0, jpeg("red.jpg", 40, 40, Color.RED));
        ImageView overlay = (ImageView) frame.findViewById(R.id.Overlay);
        frame.findViewById(R.id.card_view_unselect2).performClick();
        tapCategory(frame, 1);
        tapItem(frame, 0);
        assertTrue(overlay.getDrawable() instanceof BitmapDrawable);

        frame.findViewById(R.id.back).performClick();
        tapCategory(frame, 0);
        // None resets the overlay to a transparent ColorDrawable rather than null.
        assertEquals(Color.TRANSPARENT, ((ColorDrawable) overlay.getDrawable()).getColor());
    }

    @Test
    public void stickersAreAddedAndATapSelectsOnlyThatOne() throws Exception {
        TwoCollageFrame frame = open(0, jpeg("red.jpg", 40, 40, Color.RED));
        frame.findViewById(R.id.card_view_unselect3).performClick();
        // Category 3 holds the stickers used here, and each tapped item adds one StickerView in
        // order.
        tapCategory(frame, 3);
        tapItem(frame, 0);
        tapItem(frame, 1);
        ViewGroup stickers = (ViewGroup) frame.findViewById(R.id.StickerLayout);
        StickerView first = (StickerView) stickers.getChildAt(0);
        StickerView second = (StickerView) stickers.getChildAt(1);
        assertTapSelects(first);
        // The second call also passes the first sticker: a tap on the second must leave only it
        // selected.
        assertTapSelects(second, first);
    }

    @Test
    public void textBecomesATextSticker() throws Exception {
        TwoCollageFrame frame = open(0, jpeg("red.jpg", 40, 40, Color.RED));
        frame.findViewById(R.id.card_view_unselect4).performClick();
        // Lets two seconds of delayed main-looper work run before the text screen is driven.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        writeText(frame, "Hi");
        // The text sticker is a ViewGroup whose first child is the TextView.
        ViewGroup sticker = (ViewGroup) ((ViewGroup) frame.findViewById(R.id.TextLayout)).getChildAt(0);
        TextView text = (TextView) sticker.getChildAt(0);
        assertEquals("Hi", text.getText().toString());
        assertEquals(0xFFD32F2F, text.getCurrentTextColor()); // TextFormatActivity's red
    }

    @Test
    public void menuSaveWritesTheCollageAndOpensShare() throws Exception {
        TwoCollageFrame frame = open(0, jpeg("red.jpg", 40, 40, Color.RED), jpeg("blue.jpg", 40, 40, Color.BLUE));
        shadowOf(frame).clickMenuItem(R.id.save);
        assertShares(frame, saved(Color.RED, Color.BLUE));
    }

    @Test
    public void backSavesThenSharesOrNotOrExits() throws Exception {
        String red = jpeg("red.jpg", 40, 40, Color.RED);
        // choice 0 saves and shares, 1 saves and declines sharing, and 2 exits; answer(choice < 2)
        // picks Save for the first two.
        for (int choice = 0; choice < 3; choice++) { // Save then Share, Save then Not now, Exit
            TwoCollageFrame frame = open(0, red);
            frame.onBackPressed();
            answer(choice < 2);
            // Only rounds that saved look up the new file's path.
            String path = choice < 2 ? saved(Color.RED) : null;
            if (path != null) {
                answer(choice == 0);
                // Deleting each saved file keeps the folder empty for the next round and for the
                // final count.
                new File(path).delete();
            }
            Intent share = shadowOf(frame).getNextStartedActivity();
            // Only choice 0 starts the share screen, carrying the path in the ImagePath extra. For
            // choices 1 and 2 no activity starts, so both sides are null.
            assertEquals(choice == 0 ? path : null, share == null ? null : share.getStringExtra("ImagePath"));
            assertTrue(frame.isFinishing());
        }
        assertEquals(0, saveFolder().listFiles().length);
    }

    @Test
    public void aWorkingFileOrSaveFolderThatCannotBeWrittenIsToldAndTheEditorStays() throws Exception {
        TwoCollageFrame frame = open(0, jpeg("red.jpg", 40, 40, Color.RED));
        // A directory at slot 2's working path makes writing the picked photo fail.
        new File(frame.outputPaths[1]).mkdirs();
        frame.findViewById(R.id.img_main_select2).performClick();
        pick(1);
        assertEquals("Photo could not be loaded", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, frame.findViewById(R.id.img_main_select2).getVisibility());
        // Removing the save folder makes the save after back fail, and the editor must not finish.
        saveFolder().delete();
        frame.onBackPressed();
        answer(true);
        assertEquals("Image could not be saved", ShadowToast.getTextOfLatestToast());
        assertFalse(frame.isFinishing());
    }
}
