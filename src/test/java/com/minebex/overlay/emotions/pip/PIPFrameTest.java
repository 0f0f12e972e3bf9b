package com.minebex.overlay.emotions.pip;

import static com.minebex.overlay.emotions.EditorTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;

import com.minebex.overlay.emotions.R;
import com.minebex.overlay.emotions.ShareActivitySingle;
import com.minebex.overlay.emotions.sticker_view.StickerImageView;
import com.minebex.overlay.emotions.sticker_view.StickerTextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.time.Duration;

import unnamed.FileCopier;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PIPFrameTest {

    private static final int RED = Color.rgb(220, 20, 20), BLUE = Color.rgb(20, 20, 220);
    private String photo;

    @Before
    public void setUp() throws Exception {
        inlineAsyncTasks();
        photo = jpeg("a.jpg", 60, 60, RED);
    }

    private PIPFrame open(int position) {
        PIPFrame pip = Robolectric.buildActivity(PIPFrame.class,
                new Intent().putExtra("position", position).putExtra("Path", photo)).setup().get();
        idle();
        return pip;
    }

    /** The colour at the middle of the view as drawn. */
    private static int middle(PIPFrame pip, View view) {
        return pip.captureView(view).getPixel(view.getWidth() / 2, view.getHeight() / 2);
    }

    private static boolean near(int a, int b) {
        return Math.abs(Color.red(a) - Color.red(b)) < 24 && Math.abs(Color.blue(a) - Color.blue(b)) < 24;
    }

    /** Waits for Picasso's blur of the photo (it delivers in batches 200 ms apart) and returns its colour. */
    private static int blur(PIPFrame pip) throws InterruptedException {
        for (int i = 0; i < 200 && pip.blurImageView.getDrawable() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        return ((BitmapDrawable) pip.blurImageView.getDrawable()).getBitmap().getPixel(0, 0);
    }

    @Test
    public void everyLayoutShowsThePhotoAndHidesTheProgress() throws Exception {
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
        longPress(pip.mainImageView);
        choose("Edit");
        invertInFilter(pip);
        assertTrue(near(Color.rgb(35, 235, 235), middle(pip, pip.mainImageView)));
        longPress(pip.mainImageView);
        choose("Change");
        pick(2);
        assertTrue(near(BLUE, middle(pip, pip.mainImageView)));
    }

    @Test
    public void rotateTurnsThePhotoAndBlurReadsTheWorkingCopy() throws Exception {
        PIPFrame pip = open(2);
        assertTrue(near(RED, blur(pip)));
        longPress(pip.mainImageView);
        choose("Rotate");
        assertEquals(90, pip.mainImageView.getOrientation());
        FileCopier.copyFile(new File(jpeg("b.jpg", 60, 60, BLUE)), new File(pip.tempImagePath));
        longPress(pip.mainImageView);
        choose("Set as blur background");
        assertTrue(near(BLUE, blur(pip)));
    }

    @Test
    public void stickerAndTextAreAddedAndATapSelectsOne() {
        PIPFrame pip = open(3);
        pip.findViewById(R.id.card_view_unselect1).performClick();
        tap(pip.findViewById(R.id.gridviewForBOSTCatagory), 1);
        tap(pip.findViewById(R.id.gridviewForBOSTItem), 0);
        StickerImageView sticker = (StickerImageView) pip.stickerLayout.getChildAt(0);
        sticker.performClick();
        assertTrue(sticker.isControlItemsVisible());
        pip.findViewById(R.id.card_view_unselect2).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        writeText(pip, "Hi");
        StickerTextView text = (StickerTextView) pip.textLayout.getChildAt(0);
        text.performClick();
        assertTrue(text.isControlItemsVisible());
        assertFalse(sticker.isControlItemsVisible());
    }

    @Test
    public void saveWritesTheCollageAndSharesIt() {
        File folder = saveFolder();
        PIPFrame pip = open(4);
        shadowOf(pip).clickMenuItem(R.id.save);
        File[] saved = folder.listFiles();
        assertEquals(1, saved.length);
        assertTrue(shows(saved[0].getPath(), RED));
        Intent share = shadowOf(pip).getNextStartedActivity();
        assertEquals(ShareActivitySingle.class.getName(), share.getComponent().getClassName());
        assertEquals(saved[0].getPath(), share.getStringExtra("ImagePath"));
        assertTrue(pip.isFinishing());
    }

    private File[] backThenSave(PIPFrame pip, boolean share) {
        File folder = saveFolder();
        pip.onBackPressed();
        answer(true);
        answer(share);
        assertTrue(pip.isFinishing());
        return folder.listFiles();
    }

    @Test
    public void backSaveThenShare() {
        PIPFrame pip = open(5);
        File[] saved = backThenSave(pip, true);
        assertTrue(shows(saved[0].getPath(), RED));
        assertEquals(saved[0].getPath(), shadowOf(pip).getNextStartedActivity().getStringExtra("ImagePath"));
    }

    @Test
    public void backSaveThenNotNow() {
        PIPFrame pip = open(6);
        assertEquals(1, backThenSave(pip, false).length);
        assertNull(shadowOf(pip).getNextStartedActivity());
    }

    @Test
    public void backExitSavesNothing() {
        File folder = saveFolder();
        PIPFrame pip = open(7);
        pip.onBackPressed();
        answer(false);
        assertTrue(pip.isFinishing());
        assertEquals(0, folder.listFiles().length);
    }
}
