/*
 * Exercises the PIPFrame collage editor through Robolectric. Each test opens it at a layout
 * position on a red 60×60 JPEG and checks what is drawn, added, saved or shared. Helpers from
 * EditorTestSupport run async tasks inline, idle the looper, answer dialogs and pick photos.
 * Colour checks sample the centre of a captured view and compare red and blue within a tolerance.
 * Several tests go through the working copy at tempImagePath, either overwriting it or turning it
 * into a directory, to show which file the editor reads and how it reports failures.
 */
package com.minebex.overlay.emotions.pip;

import static com.minebex.overlay.emotions.EditorTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;

import com.minebex.overlay.emotions.R;
import com.minebex.overlay.emotions.sticker_view.StickerImageView;
import com.minebex.overlay.emotions.sticker_view.StickerTextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import unnamed.FileCopier;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PIPFrameTest {

    private static final int RED = Color.rgb(220, 20, 20), BLUE = Color.rgb(20, 20, 220);
    /**
     * Path of the source photo passed as the Path extra; a test may repoint it before calling
     * open.
     */
    private String photo;

    @Before
    public void setUp() throws Exception {
        inlineAsyncTasks();
        photo = jpeg("a.jpg", 60, 60, RED);
    }

    private PIPFrame open(int position) {
        PIPFrame pip = Robolectric.buildActivity(PIPFrame.class,
                new Intent().putExtra("position", position).putExtra("Path", photo)).setup().get();
        // Lets work posted during setup run before the views are checked.
        idle();
        return pip;
    }

    /** The colour at the middle of the view as drawn. */
    private static int middle(PIPFrame pip, View view) {
        return pip.captureView(view).getPixel(view.getWidth() / 2, view.getHeight() / 2);
    }

    /**
     * Green is not compared, and a gap under 24 in both red and blue counts as the same colour,
     * which absorbs JPEG and scaling loss.
     */
    private static boolean near(int a, int b) {
        return Math.abs(Color.red(a) - Color.red(b)) < 24 && Math.abs(Color.blue(a) - Color.blue(b)) < 24;
    }

    @Test
    public void everyLayoutShowsThePhotoAndHidesTheProgress() throws Exception {
        // Each of the positions 0 to 9 must hide processLout and show red in the middle of
        // img_main.
        for (int i = 0; i < 10; i++) {
            PIPFrame pip = open(i);
            assertEquals(View.GONE, pip.findViewById(R.id.processLout).getVisibility());
            assertTrue(near(RED, middle(pip, pip.findViewById(R.id.img_main))));
        }
    }

    @Test
    public void editAndChangeReplaceThePhoto() throws Exception {
        jpeg("b.jpg", 60, 60, BLUE);
        PIPFrame pip = open(1);
        longPressAndChoose(pip.mainImageView, "Edit");
        invertInFilter(pip);
        // Inverting rgb(220, 20, 20) takes each channel from 255, giving rgb(35, 235, 235).
        assertTrue(near(Color.rgb(35, 235, 235), middle(pip, pip.mainImageView)));
        longPressAndChoose(pip.mainImageView, "Change");
        pick(2, 1);
        assertTrue(near(BLUE, middle(pip, pip.mainImageView)));
    }

    @Test
    public void rotateTurnsThePhotoAndBlurReadsTheWorkingCopy() throws Exception {
        PIPFrame pip = open(2);
        assertTrue(near(RED, awaitPicasso(pip.blurImageView).getPixel(0, 0)));
        longPressAndChoose(pip.mainImageView, "Rotate");
        assertEquals(90, pip.mainImageView.getOrientation());
        // Overwriting the working copy with blue shows that the blur reads tempImagePath rather
        // than the original red photo.
        FileCopier.copyFile(new File(jpeg("b.jpg", 60, 60, BLUE)), new File(pip.tempImagePath));
        longPressAndChoose(pip.mainImageView, "Set as blur background");
        assertTrue(near(BLUE, awaitPicasso(pip.blurImageView).getPixel(0, 0)));
    }

    @Test
    public void stickerAndTextAreAddedAndATapSelectsOne() {
        PIPFrame pip = open(3);
        pip.findViewById(R.id.card_view_unselect1).performClick();
        tapCategory(pip, 1);
        tapItem(pip, 0);
        StickerImageView sticker = (StickerImageView) pip.stickerLayout.getChildAt(0);
        assertTapSelects(sticker);
        pip.findViewById(R.id.card_view_unselect2).performClick();
        // Moves the main looper on by a second so delayed work after the tap has run before the
        // text is written.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        writeText(pip, "Hi");
        StickerTextView text = (StickerTextView) pip.textLayout.getChildAt(0);
        assertTapSelects(text, sticker);
    }

    @Test
    public void saveWritesTheCollageAndSharesIt() {
        saveFolder();
        PIPFrame pip = open(4);
        shadowOf(pip).clickMenuItem(R.id.save);
        assertShares(pip, saved(RED));
    }

    /** Presses back, saves, answers the share question and returns the saved photo. */
    private String backThenSave(PIPFrame pip, boolean share) {
        saveFolder();
        pip.onBackPressed();
        answer(true);
        answer(share);
        assertTrue(pip.isFinishing());
        return saved();
    }

    @Test
    public void backSaveThenShare() {
        PIPFrame pip = open(5);
        String path = backThenSave(pip, true);
        assertTrue(shows(path, RED));
        assertShares(pip, path);
    }

    @Test
    public void backSaveThenNotNow() {
        PIPFrame pip = open(6);
        backThenSave(pip, false);
        // Declining the share question must start no activity.
        assertNull(shadowOf(pip).getNextStartedActivity());
    }

    @Test
    public void backExitSavesNothing() {
        File folder = saveFolder();
        PIPFrame pip = open(7);
        pip.onBackPressed();
        answer(false);
        assertTrue(pip.isFinishing());
        // The save folder stays empty when the user exits without saving.
        assertEquals(0, folder.listFiles().length);
    }

    @Test
    public void aPhotoThatCannotBeCopiedIsToldAndClosesTheEditorInsteadOfAnOldWorkingCopy() throws Exception {
        open(0); // an earlier editor leaves its working copy behind
        // gone.jpg sits in the same folder but does not exist, so copying it fails.
        photo = new File(photo).getParent() + "/gone.jpg";
        PIPFrame pip = open(0);
        assertEquals("Photo could not be loaded", ShadowToast.getTextOfLatestToast());
        assertTrue(pip.isFinishing());
    }

    @Test
    public void aWorkingFileOrSaveFolderThatCannotBeWrittenIsToldAndTheEditorStays() {
        PIPFrame pip = open(0);
        // Replacing the working file with a directory makes writes to tempImagePath fail, for both
        // the change and the save.
        new File(pip.tempImagePath).delete();
        new File(pip.tempImagePath).mkdir();
        longPressAndChoose(pip.mainImageView, "Change");
        pick(1);
        assertEquals("Photo could not be loaded", ShadowToast.getTextOfLatestToast());
        pip.onBackPressed();
        answer(true);
        assertEquals("Image could not be saved", ShadowToast.getTextOfLatestToast());
        // After both failures the editor must stay open.
        assertFalse(pip.isFinishing());
    }
}
