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
import com.minebex.overlay.emotions.ShareActivitySingle;
import com.minebex.overlay.emotions.libs.twowaygrid.TwoWayGridView;
import com.minebex.overlay.emotions.sticker_view.StickerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TwoCollageFrameTest {

    /** Starts the editor as TwoCollageGrid does: a frame position and the picked photos. */
    private static TwoCollageFrame open(int position, String... paths) {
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
        for (int i = 0; i < 200 && view.getDrawable() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        int pixel = ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(0, 0);
        assertEquals(colour & 0xFFF0F0F0, pixel & 0xFFF0F0F0);
    }

    private static TwoWayGridView grid(TwoCollageFrame frame, int id) {
        return (TwoWayGridView) frame.findViewById(id);
    }

    /** The only JPEG in the save folder. */
    private static String saved() {
        File[] files = saveFolder().listFiles();
        assertEquals(1, files.length);
        return files[0].getPath();
    }

    @Test
    public void opensThePhotoAndAPickFillsTheEmptySlot() throws Exception {
        TwoCollageFrame frame = open(0, jpeg("red.jpg", 40, 40, Color.RED));
        assertEquals(View.VISIBLE, frame.findViewById(R.id.img_main1).getVisibility());
        assertEquals(View.GONE, frame.findViewById(R.id.img_main_select1).getVisibility());
        assertEquals(View.GONE, frame.findViewById(R.id.processLout).getVisibility());
        View add = frame.findViewById(R.id.img_main_select2);
        assertEquals(View.VISIBLE, add.getVisibility());

        jpeg("blue.jpg", 40, 40, Color.BLUE);
        add.performClick();
        pick(1);
        assertEquals(View.GONE, add.getVisibility());
        assertEquals(View.VISIBLE, frame.findViewById(R.id.img_main2).getVisibility());
        assertTrue(shows(frame.outputPaths[1], Color.BLUE));
    }

    @Test
    public void longPressEditsChangesBlursRotatesAndDeletes() throws Exception {
        TwoCollageFrame frame = open(3, jpeg("red.jpg", 40, 40, Color.RED));
        SubsamplingScaleImageView slot = (SubsamplingScaleImageView) frame.findViewById(R.id.img_main1);
        longPress(slot);
        choose("Edit");
        invertInFilter(frame);
        assertTrue(shows(frame.outputPaths[0], Color.CYAN));

        longPress(slot);
        choose("Set as blur background");
        ImageView blur = (ImageView) frame.findViewById(R.id.img_blur);
        assertPicassoShows(Color.CYAN, blur);

        jpeg("green.jpg", 40, 40, Color.GREEN);
        longPress(slot);
        choose("Change");
        pick(1);
        assertTrue(shows(frame.outputPaths[0], Color.GREEN));

        longPress(slot);
        choose("Rotate");
        assertEquals(90, slot.getOrientation());
        longPress(slot);
        choose("Delete");
        assertEquals(View.GONE, slot.getVisibility());
        assertEquals(View.VISIBLE, frame.findViewById(R.id.img_main_select1).getVisibility());
    }

    @Test
    public void framesWithoutBlurOfferNoBlurAndKeepTheirOrder() throws Exception {
        TwoCollageFrame frame = open(0, jpeg("red.jpg", 40, 40, Color.RED), jpeg("blue.jpg", 40, 40, Color.BLUE));
        View slot = frame.findViewById(R.id.img_main2);
        longPress(slot);
        assertEquals(4, ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getCount());
        choose("Delete");
        assertEquals(View.GONE, slot.getVisibility());
        assertEquals(View.VISIBLE, frame.findViewById(R.id.img_main_select2).getVisibility());
    }

    @Test
    public void backgroundPanelTakesAPhotoAColourAndAPreset() throws Exception {
        TwoCollageFrame frame = open(4, jpeg("red.jpg", 40, 40, Color.RED));
        ImageView blur = (ImageView) frame.findViewById(R.id.img_blur);
        TwoWayGridView categories = grid(frame, R.id.gridviewForBOSTCatagory);
        frame.findViewById(R.id.card_view_unselect1).performClick();
        assertEquals(View.VISIBLE, categories.getVisibility());

        jpeg("yellow.jpg", 40, 40, Color.YELLOW);
        tap(categories, 0);
        pick(2);
        assertPicassoShows(Color.YELLOW, blur);

        tap(categories, 1);
        pickColour(frame, 4);
        assertNull(blur.getDrawable());
        assertEquals(Color.BLUE, ((ColorDrawable) blur.getBackground()).getColor());

        tap(categories, 2);
        tap(grid(frame, R.id.gridviewForBOSTItem), 0);
        assertTrue(blur.getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void overlayPanelSetsAPresetAndNone() throws Exception {
        TwoCollageFrame frame = open(0, jpeg("red.jpg", 40, 40, Color.RED));
        ImageView overlay = (ImageView) frame.findViewById(R.id.Overlay);
        frame.findViewById(R.id.card_view_unselect2).performClick();
        tap(grid(frame, R.id.gridviewForBOSTCatagory), 1);
        tap(grid(frame, R.id.gridviewForBOSTItem), 0);
        assertTrue(overlay.getDrawable() instanceof BitmapDrawable);

        frame.findViewById(R.id.back).performClick();
        tap(grid(frame, R.id.gridviewForBOSTCatagory), 0);
        assertEquals(Color.TRANSPARENT, ((ColorDrawable) overlay.getDrawable()).getColor());
    }

    @Test
    public void stickersAreAddedAndATapSelectsOnlyThatOne() throws Exception {
        TwoCollageFrame frame = open(0, jpeg("red.jpg", 40, 40, Color.RED));
        frame.findViewById(R.id.card_view_unselect3).performClick();
        tap(grid(frame, R.id.gridviewForBOSTCatagory), 3);
        TwoWayGridView items = grid(frame, R.id.gridviewForBOSTItem);
        tap(items, 0);
        tap(items, 1);
        ViewGroup stickers = (ViewGroup) frame.findViewById(R.id.StickerLayout);
        StickerView first = (StickerView) stickers.getChildAt(0);
        StickerView second = (StickerView) stickers.getChildAt(1);
        first.performClick();
        assertTrue(first.isControlItemsVisible());
        second.performClick();
        assertTrue(second.isControlItemsVisible());
        assertFalse(first.isControlItemsVisible());
    }

    @Test
    public void textBecomesATextSticker() throws Exception {
        TwoCollageFrame frame = open(0, jpeg("red.jpg", 40, 40, Color.RED));
        frame.findViewById(R.id.card_view_unselect4).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        writeText(frame, "Hi");
        ViewGroup sticker = (ViewGroup) ((ViewGroup) frame.findViewById(R.id.TextLayout)).getChildAt(0);
        TextView text = (TextView) sticker.getChildAt(0);
        assertEquals("Hi", text.getText().toString());
        assertEquals(0xFFD32F2F, text.getCurrentTextColor()); // TextFormatActivity's red
    }

    @Test
    public void menuSaveWritesTheCollageAndOpensShare() throws Exception {
        TwoCollageFrame frame = open(0, jpeg("red.jpg", 40, 40, Color.RED), jpeg("blue.jpg", 40, 40, Color.BLUE));
        shadowOf(frame).clickMenuItem(R.id.save);
        String path = saved();
        assertTrue(shows(path, Color.RED));
        assertTrue(shows(path, Color.BLUE));
        Intent share = shadowOf(frame).getNextStartedActivity();
        assertEquals(ShareActivitySingle.class.getName(), share.getComponent().getClassName());
        assertEquals(path, share.getStringExtra("ImagePath"));
        assertTrue(frame.isFinishing());
    }

    @Test
    public void backSavesThenSharesOrNotOrExits() throws Exception {
        String red = jpeg("red.jpg", 40, 40, Color.RED);
        for (int choice = 0; choice < 3; choice++) { // Save then Share, Save then Not now, Exit
            TwoCollageFrame frame = open(0, red);
            frame.onBackPressed();
            answer(choice < 2);
            String path = choice < 2 ? saved() : null;
            if (path != null) {
                assertTrue(shows(path, Color.RED));
                answer(choice == 0);
                new File(path).delete();
            }
            Intent share = shadowOf(frame).getNextStartedActivity();
            assertEquals(choice == 0 ? path : null, share == null ? null : share.getStringExtra("ImagePath"));
            assertTrue(frame.isFinishing());
        }
        assertEquals(0, saveFolder().listFiles().length);
    }
}
