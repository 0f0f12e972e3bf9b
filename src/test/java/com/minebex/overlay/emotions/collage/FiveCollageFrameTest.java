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
import com.minebex.overlay.emotions.ShareActivitySingle;
import com.minebex.overlay.emotions.libs.twowaygrid.TwoWayGridView;
import com.minebex.overlay.emotions.sticker_view.StickerImageView;
import com.minebex.overlay.emotions.sticker_view.StickerTextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.IOException;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FiveCollageFrameTest {

    private FiveCollageFrame frame;

    /** Opens frame 4 with a red and a blue photo, as FiveCollageGrid will; slots 3 to 5 stay empty. */
    private void open() throws IOException {
        inlineAsyncTasks();
        String[] paths = {jpeg("red.jpg", 40, 40, Color.RED), jpeg("blue.jpg", 40, 40, Color.BLUE)};
        frame = Robolectric.buildActivity(FiveCollageFrame.class,
                new Intent().putExtra("Position", 3).putExtra("Path", paths)).setup().get();
        idle();
    }

    private <T extends View> T view(int id) {
        return frame.findViewById(id);
    }

    private int shown(int id) {
        return view(id).getVisibility();
    }

    private static String temp(int slot) {
        return Environment.getExternalStorageDirectory() + "/.collagetemp/IMG" + slot + ".jpeg";
    }

    /** Lets Picasso's threads (and its dispatcher's delayed batch) deliver into img_blur. */
    private int blurColour() throws InterruptedException {
        ImageView blur = view(R.id.img_blur);
        for (int i = 0; i < 100 && blur.getDrawable() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        int pixel = ((BitmapDrawable) blur.getDrawable()).getBitmap().getPixel(2, 2);
        return Color.red(pixel) > 200 ? Color.RED : Color.blue(pixel) > 200 ? Color.BLUE : pixel;
    }

    @Test
    public void opensPhotosInTheirSlotsAndAddButtonsInTheEmptyOnes() throws IOException {
        open();
        assertEquals(View.GONE, shown(R.id.processLout));
        assertEquals(View.VISIBLE, shown(R.id.img_main2));
        assertEquals(View.GONE, shown(R.id.img_main_select2));
        assertEquals(View.GONE, shown(R.id.img_main3));
        assertEquals(View.VISIBLE, shown(R.id.img_main_select5));
        assertTrue(shows(temp(2), Color.BLUE));
    }

    @Test
    public void tappingAnEmptySlotShowsThePickedPhotoThere() throws IOException {
        open();
        jpeg("green.jpg", 40, 40, Color.GREEN);
        view(R.id.img_main_select4).performClick();
        pick(2);
        assertEquals(View.GONE, shown(R.id.img_main_select4));
        assertEquals(View.VISIBLE, shown(R.id.img_main4));
        assertTrue(shows(temp(4), Color.GREEN));
    }

    @Test
    public void longPressEditsChangesBlursRotatesAndDeletesAPhoto() throws Exception {
        open();
        longPress(view(R.id.img_main1));
        choose("Edit");
        invertInFilter(frame);
        assertTrue(shows(temp(1), Color.CYAN));
        longPress(view(R.id.img_main2));
        choose("Change");
        pick(2);
        assertTrue(shows(temp(2), Color.RED));
        longPress(view(R.id.img_main1));
        choose("Rotate");
        assertEquals(90, ((SubsamplingScaleImageView) view(R.id.img_main1)).getOrientation());
        longPress(view(R.id.img_main2));
        choose("Set as blur background");
        assertEquals(Color.RED, blurColour());
        longPress(view(R.id.img_main1));
        choose("Delete");
        assertEquals(View.GONE, shown(R.id.img_main1));
        assertEquals(View.VISIBLE, shown(R.id.img_main_select1));
    }

    @Test
    public void backgroundCardSetsAPickedPhotoAColourAndAPreset() throws Exception {
        open();
        view(R.id.card_view_unselect1).performClick();
        TwoWayGridView categories = view(R.id.gridviewForBOSTCatagory);
        tap(categories, 0);
        pick(1);
        assertEquals(Color.BLUE, blurColour());
        ImageView blur = view(R.id.img_blur);
        tap(categories, 1);
        pickColour(frame, 2);
        assertEquals(Color.RED, ((ColorDrawable) blur.getBackground()).getColor());
        assertNull(blur.getDrawable());
        tap(categories, 2);
        tap(view(R.id.gridviewForBOSTItem), 0);
        assertNotNull(blur.getDrawable());
        view(R.id.back).performClick();
        assertEquals(View.VISIBLE, shown(R.id.gridviewForBOSTCatagory));
    }

    @Test
    public void overlayCardSetsAPresetThenNoneAndCollapses() throws IOException {
        open();
        view(R.id.card_view_unselect2).performClick();
        assertEquals(View.VISIBLE, shown(R.id.card_view_select2));
        TwoWayGridView categories = view(R.id.gridviewForBOSTCatagory);
        ImageView overlay = view(R.id.Overlay);
        tap(categories, 1);
        tap(view(R.id.gridviewForBOSTItem), 0);
        assertTrue(overlay.getDrawable() instanceof BitmapDrawable);
        view(R.id.back).performClick();
        tap(categories, 0);
        assertEquals(0, ((ColorDrawable) overlay.getDrawable()).getColor());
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
        tap(view(R.id.gridviewForBOSTCatagory), 0);
        tap(view(R.id.gridviewForBOSTItem), 1);
        StickerImageView sticker = (StickerImageView) ((ViewGroup) view(R.id.StickerLayout)).getChildAt(0);
        assertFalse(sticker.isControlItemsVisible());
        sticker.performClick();
        assertTrue(sticker.isControlItemsVisible());
        view(R.id.card_view_unselect4).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        writeText(frame, "Hi");
        StickerTextView text = (StickerTextView) ((ViewGroup) view(R.id.TextLayout)).getChildAt(0);
        assertEquals("Hi", ((TextView) text.getChildAt(0)).getText().toString());
    }

    @Test
    public void menuSaveWritesTheCollageAndOpensTheShareScreen() throws IOException {
        File folder = saveFolder();
        open();
        shadowOf(frame).clickMenuItem(R.id.save);
        File saved = folder.listFiles()[0];
        assertTrue(shows(saved.getPath(), Color.RED));
        assertTrue(shows(saved.getPath(), Color.BLUE));
        Intent share = shadowOf(frame).getNextStartedActivity();
        assertEquals(ShareActivitySingle.class.getName(), share.getComponent().getClassName());
        assertEquals(saved.getPath(), share.getStringExtra("ImagePath"));
        assertTrue(frame.isFinishing());
    }

    @Test
    public void backSavesThenSharesOrNotNowOrExitsWithoutSaving() throws IOException {
        File folder = saveFolder();
        open();
        frame.onBackPressed();
        answer(true);
        File saved = folder.listFiles()[0];
        assertTrue(shows(saved.getPath(), Color.BLUE));
        answer(true);
        assertEquals(saved.getPath(), shadowOf(frame).getNextStartedActivity().getStringExtra("ImagePath"));
        assertTrue(frame.isFinishing());
        saved.delete();

        open();
        frame.onBackPressed();
        answer(true);
        answer(false);
        assertEquals(1, folder.listFiles().length);
        assertNull(shadowOf(frame).getNextStartedActivity());
        assertTrue(frame.isFinishing());
        folder.listFiles()[0].delete();

        open();
        frame.onBackPressed();
        answer(false);
        assertEquals(0, folder.listFiles().length);
        assertTrue(frame.isFinishing());
    }
}
