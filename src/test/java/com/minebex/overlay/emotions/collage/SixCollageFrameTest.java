package com.minebex.overlay.emotions.collage;

import static com.minebex.overlay.emotions.EditorTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import com.minebex.overlay.emotions.ShareActivitySingle;
import com.minebex.overlay.emotions.libs.twowaygrid.TwoWayGridView;
import com.minebex.overlay.emotions.sticker_view.StickerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.time.Duration;

/** SixCollageFrame as the Three tile's grid starts it: layout 3 with two photos, red and blue. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SixCollageFrameTest {

    private static final int[] SLOTS = {R.id.img_main1, R.id.img_main2, R.id.img_main3, R.id.img_main4,
            R.id.img_main5, R.id.img_main6};
    private static final int[] ADDS = {R.id.img_main_select1, R.id.img_main_select2, R.id.img_main_select3,
            R.id.img_main_select4, R.id.img_main_select5, R.id.img_main_select6};
    private SixCollageFrame frame;

    @Before
    public void open() throws Exception {
        inlineAsyncTasks();
        saveFolder();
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
        return Environment.getExternalStorageDirectory() + "/.collagetemp/IMG" + slot + ".jpeg";
    }

    private void card(int id, int category) {
        view(id).performClick();
        idle();
        tap((TwoWayGridView) view(R.id.gridviewForBOSTCatagory), category);
    }

    /** Waits for Picasso, which loads on its own threads and batches on the clock, to fill img_blur. */
    private ImageView blurLoaded() throws InterruptedException {
        ImageView blur = (ImageView) view(R.id.img_blur);
        for (int i = 0; i < 200 && blur.getDrawable() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        return blur;
    }

    @Test
    public void opensPhotosInTheirSlotsAndAddButtonsInTheRest() {
        for (int i = 0; i < 6; i++) {
            assertEquals(i < 2 ? View.VISIBLE : View.GONE, view(SLOTS[i]).getVisibility());
            assertEquals(i < 2 ? View.GONE : View.VISIBLE, view(ADDS[i]).getVisibility());
        }
        assertTrue(shows(temp(2), Color.BLUE));
        assertEquals(View.GONE, view(R.id.processLout).getVisibility());
    }

    @Test
    public void emptySlotTakesThePickedPhoto() {
        view(R.id.img_main_select4).performClick();
        pick(3);
        assertEquals(View.VISIBLE, view(R.id.img_main4).getVisibility());
        assertEquals(View.GONE, view(R.id.img_main_select4).getVisibility());
        assertTrue(shows(temp(4), Color.GREEN));
    }

    @Test
    public void longPressEditsRotatesDeletesAndChanges() {
        longPress(view(R.id.img_main1));
        choose("Edit");
        invertInFilter(frame);
        assertTrue(shows(temp(1), Color.CYAN));
        longPress(view(R.id.img_main1));
        choose("Rotate");
        assertEquals(90, ((SubsamplingScaleImageView) view(R.id.img_main1)).getOrientation());
        longPress(view(R.id.img_main1));
        choose("Delete");
        assertEquals(View.GONE, view(R.id.img_main1).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.img_main_select1).getVisibility());
        longPress(view(R.id.img_main2));
        choose("Change");
        pick(3);
        assertTrue(shows(temp(2), Color.GREEN));
    }

    @Test
    public void longPressSetsTheSlotAsBlurBackground() throws Exception {
        longPress(view(R.id.img_main2));
        choose("Set as blur background");
        int pixel = ((BitmapDrawable) blurLoaded().getDrawable()).getBitmap().getPixel(4, 4);
        assertTrue(Color.blue(pixel) > 200 && Color.red(pixel) < 50);
    }

    @Test
    public void backgroundPanelTakesColourPresetAndGalleryPhoto() throws Exception {
        ImageView blur = (ImageView) view(R.id.img_blur);
        card(R.id.card_view_unselect1, 1);
        pickColour(frame, 4);
        assertEquals(Color.BLUE, ((ColorDrawable) blur.getBackground()).getColor());
        tap((TwoWayGridView) view(R.id.gridviewForBOSTCatagory), 2);
        tap((TwoWayGridView) view(R.id.gridviewForBOSTItem), 0);
        assertTrue(blur.getDrawable() instanceof BitmapDrawable);
        view(R.id.back).performClick();
        blur.setImageDrawable(null);
        tap((TwoWayGridView) view(R.id.gridviewForBOSTCatagory), 0);
        pick(3);
        assertTrue(blurLoaded().getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void overlayPanelSetsAPresetAndNone() {
        ImageView overlay = (ImageView) view(R.id.Overlay);
        card(R.id.card_view_unselect2, 1);
        tap((TwoWayGridView) view(R.id.gridviewForBOSTItem), 0);
        assertTrue(overlay.getDrawable() instanceof BitmapDrawable);
        view(R.id.back).performClick();
        tap((TwoWayGridView) view(R.id.gridviewForBOSTCatagory), 0);
        assertFalse(overlay.getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void stickerIsAddedAndATapSelectsIt() {
        card(R.id.card_view_unselect3, 0);
        tap((TwoWayGridView) view(R.id.gridviewForBOSTItem), 0);
        StickerView sticker = (StickerView) ((ViewGroup) view(R.id.StickerLayout)).getChildAt(0);
        assertFalse(sticker.isControlItemsVisible());
        sticker.performClick();
        assertTrue(sticker.isControlItemsVisible());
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
        assertTrue(Color.red(colour) > 150 && Color.green(colour) < 100);
    }

    /** The JPEG that the share screen was started with: in the save folder, showing the photos. */
    private String shared() {
        Intent share = shadowOf(frame).getNextStartedActivity();
        assertEquals(ShareActivitySingle.class.getName(), share.getComponent().getClassName());
        String path = share.getStringExtra("ImagePath");
        assertEquals(saveFolder(), new File(path).getParentFile());
        assertTrue(shows(path, Color.RED) && shows(path, Color.BLUE));
        assertTrue(frame.isFinishing());
        return path;
    }

    @Test
    public void menuSaveWritesTheCollageAndOpensShare() {
        shadowOf(frame).clickMenuItem(R.id.save);
        shared();
    }

    @Test
    public void backSavesThenShares() {
        frame.onBackPressed();
        answer(true);
        assertEquals(1, saveFolder().list().length);
        answer(true);
        shared();
    }

    @Test
    public void backSavesThenNotNowLeaves() {
        frame.onBackPressed();
        answer(true);
        answer(false);
        assertEquals(1, saveFolder().list().length);
        assertTrue(frame.isFinishing());
        assertEquals(null, shadowOf(frame).getNextStartedActivity());
    }

    @Test
    public void backExitLeavesWithoutSaving() {
        frame.onBackPressed();
        answer(false);
        assertEquals(0, saveFolder().list().length);
        assertTrue(frame.isFinishing());
    }
}
