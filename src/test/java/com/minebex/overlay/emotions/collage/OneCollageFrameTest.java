/*
 * Robolectric tests for the single-photo collage editor, which keeps its photo as the working copy
 * IMG1.jpeg under .collagetemp; tests read that file or the editor's views to check results.
 * open() calls saveFolder(), writes a 60×40 red a.jpg and starts OneCollageFrame with a single
 * path string rather than an array, returning a fresh activity on each call. Tests then long-press
 * the photo for its menu, work the background, overlay, sticker and text panels, and save through
 * the menu or the back dialogs. Layout position 2 differs from the rest: it shows no background
 * and one fewer menu entry.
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
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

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
import java.io.IOException;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OneCollageFrameTest {

    /** The editor's working copy of its photo. */
    private static String working() {
        // Edit, Change and a new pick all rewrite this same path, so tests read it to see the
        // photo the editor currently holds.
        return Environment.getExternalStorageDirectory() + "/.collagetemp/IMG1.jpeg";
    }

    /** Opens layout position on a red photo, as OneCollageGrid starts the editor. */
    private static OneCollageFrame open(int position) throws IOException {
        saveFolder();
        inlineAsyncTasks();
        // The photo is red, and the later b.jpg is blue, so a pick of index 2 can be told apart
        // from a.jpg by colour.
        String path = jpeg("a.jpg", 60, 40, Color.RED);
        OneCollageFrame activity = Robolectric.buildActivity(OneCollageFrame.class,
                new Intent().putExtra("Position", position).putExtra("Path", path)).setup().get();
        idle();
        return activity;
    }

    @Test
    public void opensThePhotoAndDeleteLeavesAnAddButtonThatPicksAnother() throws Exception {
        OneCollageFrame frame = open(0);
        assertEquals(View.GONE, frame.findViewById(R.id.processLout).getVisibility());
        assertEquals(View.GONE, frame.findViewById(R.id.img_main_select).getVisibility());
        assertTrue(shows(working(), Color.RED));
        ImageView blur = (ImageView) frame.findViewById(R.id.img_blur);
        // Waits until the starting blur background has loaded off the main thread.
        awaitPicasso(blur);

        // Delete hides the photo view. Its add button then picks b.jpg, and the working copy must
        // switch from red to blue.
        longPressAndChoose(frame.findViewById(R.id.img_main), "Delete");
        assertEquals(View.GONE, frame.findViewById(R.id.img_main).getVisibility());
        jpeg("b.jpg", 60, 40, Color.BLUE);
        frame.findViewById(R.id.img_main_select).performClick();
        pick(2);
        assertEquals(View.VISIBLE, frame.findViewById(R.id.img_main).getVisibility());
        assertTrue(shows(working(), Color.BLUE));
    }

    @Test
    public void longPressEditsRotatesChangesAndBlurs() throws Exception {
        OneCollageFrame frame = open(4);
        SubsamplingScaleImageView photo = (SubsamplingScaleImageView) frame.findViewById(R.id.img_main);
        longPressAndChoose(photo, "Edit");
        // Inverting red (0xFFFF0000) gives cyan (0xFF00FFFF) in the working copy.
        invertInFilter(frame);
        assertTrue(shows(working(), Color.CYAN));
        longPressAndChoose(photo, "Rotate");
        assertEquals(90, photo.getOrientation());
        longPressAndChoose(photo, "Change");
        // pick(1) is a.jpg, so after Change the working copy is red again, and blurring from it
        // leaves the file unchanged.
        pick(1);
        ImageView blur = (ImageView) frame.findViewById(R.id.img_blur);
        longPressAndChoose(photo, "Set as blur background");
        awaitPicasso(blur);
        assertTrue(shows(working(), Color.RED));
    }

    @Test
    public void layoutWithoutBlurHidesTheBackgroundAndItsMenuEntry() throws Exception {
        OneCollageFrame frame = open(2);
        assertEquals(View.GONE, frame.findViewById(R.id.rlout_background).getVisibility());
        longPress(frame.findViewById(R.id.img_main));
        // With the background hidden, the menu lists four rows, and Rotate is still one of them.
        assertEquals(4, ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getCount());
        choose("Rotate");
        assertEquals(90, ((SubsamplingScaleImageView) frame.findViewById(R.id.img_main)).getOrientation());
    }

    @Test
    public void backgroundTakesAPhotoAColourAndAPreset() throws Exception {
        OneCollageFrame frame = open(0);
        ImageView blur = (ImageView) frame.findViewById(R.id.img_blur);
        awaitPicasso(blur);
        frame.findViewById(R.id.card_view_unselect1).performClick();
        // Kept so the test can check that back returns from the preset item grid to this category
        // grid.
        View categories = frame.findViewById(R.id.gridviewForBOSTCatagory);
        tapCategory(frame, 1);
        // The test expects palette entry 2 to be red; the colour replaces the image drawable with
        // a background.
        pickColour(frame, 2);
        assertNull(blur.getDrawable());
        assertEquals(Color.RED, ((ColorDrawable) blur.getBackground()).getColor());
        // Category 3 opens an item grid of presets instead of acting at once.
        tapCategory(frame, 3);
        assertEquals(View.VISIBLE, frame.findViewById(R.id.gridviewForBOSTItem).getVisibility());
        tapItem(frame, 0);
        assertTrue(blur.getDrawable() instanceof BitmapDrawable);
        frame.findViewById(R.id.back).performClick();
        assertEquals(View.VISIBLE, categories.getVisibility());
        jpeg("b.jpg", 60, 40, Color.BLUE);
        tapCategory(frame, 0);
        pick(2);
        // Samples pixel (5, 5) of the loaded blue photo. The bounds of 230 and 25 allow for JPEG
        // drift and any blur.
        int pixel = awaitPicasso(blur).getPixel(5, 5);
        assertTrue(Color.blue(pixel) > 230 && Color.red(pixel) < 25);
    }

    @Test
    public void overlayTakesAPresetAndNone() throws Exception {
        OneCollageFrame frame = open(1);
        ImageView overlay = (ImageView) frame.findViewById(R.id.Overlay);
        frame.findViewById(R.id.card_view_unselect2).performClick();
        // Category 1 presets give a BitmapDrawable overlay, and category 0 replaces it with a
        // ColorDrawable.
        tapCategory(frame, 1);
        tapItem(frame, 0);
        assertTrue(overlay.getDrawable() instanceof BitmapDrawable);
        frame.findViewById(R.id.back).performClick();
        tapCategory(frame, 0);
        assertTrue(overlay.getDrawable() instanceof ColorDrawable);
    }

    @Test
    public void stickersAndTextAreAddedAndATapSelectsOne() throws Exception {
        OneCollageFrame frame = open(3);
        frame.findViewById(R.id.card_view_unselect3).performClick();
        // Image stickers come from category 2 here, one per tapped item.
        tapCategory(frame, 2);
        tapItem(frame, 0);
        tapItem(frame, 1);
        ViewGroup stickers = (ViewGroup) frame.findViewById(R.id.StickerLayout);
        assertEquals(2, stickers.getChildCount());
        StickerView first = (StickerView) stickers.getChildAt(0);
        StickerView second = (StickerView) stickers.getChildAt(1);
        assertTapSelects(first);
        assertTapSelects(second, first);

        frame.findViewById(R.id.card_view_unselect4).performClick();
        // Lets one second of delayed main-looper work run before the text screen is driven.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        writeText(frame, "Hi");
        ViewGroup texts = (ViewGroup) frame.findViewById(R.id.TextLayout);
        assertEquals(1, texts.getChildCount());
        // Text and image stickers share one selection. Tapping the text sticker is checked against
        // the second image sticker, the one selected last.
        assertTapSelects((StickerView) texts.getChildAt(0), second);
    }

    @Test
    public void menuSaveWritesTheCollageAndSharesIt() throws Exception {
        OneCollageFrame frame = open(0);
        // open() already called saveFolder(), so the menu save writes a red collage.
        shadowOf(frame).clickMenuItem(R.id.save);
        assertShares(frame, saved(Color.RED));
    }

    @Test
    public void backOffersSaveThenShareOrNotNowAndExit() throws Exception {
        OneCollageFrame frame = open(0);
        frame.onBackPressed();
        answer(true);
        // saved() with no colours gives the path of the written file, which the share answer must
        // then pass on.
        String path = saved();
        answer(true);
        assertShares(frame, path);

        // Deleting the first file makes the folder count below exactly the one file from round
        // two.
        new File(path).delete();
        frame = open(0);
        frame.onBackPressed();
        answer(true);
        answer(false);
        // Not now keeps the saved file but starts no share screen.
        assertEquals(1, saveFolder().list().length);
        assertNull(shadowOf(frame).getNextStartedActivity());
        assertTrue(frame.isFinishing());

        frame = open(0);
        frame.onBackPressed();
        // Exit at the first question saves nothing and finishes the editor.
        answer(false);
        assertNull(shadowOf(frame).getNextStartedActivity());
        assertTrue(frame.isFinishing());
    }

    @Test
    public void aWorkingFileOrSaveFolderThatCannotBeWrittenIsToldAndTheEditorStays() throws Exception {
        OneCollageFrame frame = open(0);
        // Replacing the working file with a directory of the same name makes Change fail to write
        // it.
        new File(working()).delete();
        new File(working()).mkdir();
        longPressAndChoose(frame.findViewById(R.id.img_main), "Change");
        pick(1);
        assertEquals("Photo could not be loaded", ShadowToast.getTextOfLatestToast());
        // With the save folder removed, saving after back fails with a toast, and the editor must
        // not finish.
        saveFolder().delete();
        frame.onBackPressed();
        answer(true);
        assertEquals("Image could not be saved", ShadowToast.getTextOfLatestToast());
        assertFalse(frame.isFinishing());
    }
}
