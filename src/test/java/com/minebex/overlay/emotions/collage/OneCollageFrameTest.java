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
import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OneCollageFrameTest {

    /** The editor's working copy of its photo. */
    private static String working() {
        return Environment.getExternalStorageDirectory() + "/.collagetemp/IMG1.jpeg";
    }

    /** Opens layout position on a red photo, as OneCollageGrid starts the editor. */
    private static OneCollageFrame open(int position) throws IOException {
        saveFolder();
        inlineAsyncTasks();
        String path = jpeg("a.jpg", 60, 40, Color.RED);
        OneCollageFrame activity = Robolectric.buildActivity(OneCollageFrame.class,
                new Intent().putExtra("Position", position).putExtra("Path", path)).setup().get();
        idle();
        return activity;
    }

    /** Lets the clock run until Picasso's threads have delivered (its dispatcher waits 200 ms). */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(done.getAsBoolean());
    }

    private static TwoWayGridView grid(OneCollageFrame a, int id) {
        return (TwoWayGridView) a.findViewById(id);
    }

    private static File[] saved() {
        return saveFolder().listFiles();
    }

    @Test
    public void opensThePhotoAndDeleteLeavesAnAddButtonThatPicksAnother() throws Exception {
        OneCollageFrame a = open(0);
        assertEquals(View.GONE, a.findViewById(R.id.processLout).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.img_main_select).getVisibility());
        assertTrue(shows(working(), Color.RED));
        ImageView blur = (ImageView) a.findViewById(R.id.img_blur);
        await(() -> blur.getDrawable() != null);

        longPress(a.findViewById(R.id.img_main));
        choose("Delete");
        assertEquals(View.GONE, a.findViewById(R.id.img_main).getVisibility());
        jpeg("b.jpg", 60, 40, Color.BLUE);
        a.findViewById(R.id.img_main_select).performClick();
        pick(2);
        assertEquals(View.VISIBLE, a.findViewById(R.id.img_main).getVisibility());
        assertTrue(shows(working(), Color.BLUE));
    }

    @Test
    public void longPressEditsRotatesChangesAndBlurs() throws Exception {
        OneCollageFrame a = open(4);
        SubsamplingScaleImageView photo = (SubsamplingScaleImageView) a.findViewById(R.id.img_main);
        longPress(photo);
        choose("Edit");
        invertInFilter(a);
        assertTrue(shows(working(), Color.CYAN));
        longPress(photo);
        choose("Rotate");
        assertEquals(90, photo.getOrientation());
        longPress(photo);
        choose("Change");
        pick(1);
        ImageView blur = (ImageView) a.findViewById(R.id.img_blur);
        longPress(photo);
        choose("Set as blur background");
        await(() -> blur.getDrawable() != null);
        assertTrue(shows(working(), Color.RED));
    }

    @Test
    public void layoutWithoutBlurHidesTheBackgroundAndItsMenuEntry() throws Exception {
        OneCollageFrame a = open(2);
        assertEquals(View.GONE, a.findViewById(R.id.rlout_background).getVisibility());
        longPress(a.findViewById(R.id.img_main));
        assertEquals(4, ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getCount());
        choose("Rotate");
        assertEquals(90, ((SubsamplingScaleImageView) a.findViewById(R.id.img_main)).getOrientation());
    }

    @Test
    public void backgroundTakesAPhotoAColourAndAPreset() throws Exception {
        OneCollageFrame a = open(0);
        ImageView blur = (ImageView) a.findViewById(R.id.img_blur);
        await(() -> blur.getDrawable() != null);
        a.findViewById(R.id.card_view_unselect1).performClick();
        TwoWayGridView categories = grid(a, R.id.gridviewForBOSTCatagory);
        tap(categories, 1);
        pickColour(a, 2);
        assertNull(blur.getDrawable());
        assertEquals(Color.RED, ((ColorDrawable) blur.getBackground()).getColor());
        tap(categories, 3);
        assertEquals(View.VISIBLE, grid(a, R.id.gridviewForBOSTItem).getVisibility());
        tap(grid(a, R.id.gridviewForBOSTItem), 0);
        assertTrue(blur.getDrawable() instanceof BitmapDrawable);
        a.findViewById(R.id.back).performClick();
        assertEquals(View.VISIBLE, categories.getVisibility());
        jpeg("b.jpg", 60, 40, Color.BLUE);
        tap(categories, 0);
        pick(2);
        await(() -> blur.getDrawable() != null);
        int pixel = ((BitmapDrawable) blur.getDrawable()).getBitmap().getPixel(5, 5);
        assertTrue(Color.blue(pixel) > 230 && Color.red(pixel) < 25);
    }

    @Test
    public void overlayTakesAPresetAndNone() throws Exception {
        OneCollageFrame a = open(1);
        ImageView overlay = (ImageView) a.findViewById(R.id.Overlay);
        a.findViewById(R.id.card_view_unselect2).performClick();
        tap(grid(a, R.id.gridviewForBOSTCatagory), 1);
        tap(grid(a, R.id.gridviewForBOSTItem), 0);
        assertTrue(overlay.getDrawable() instanceof BitmapDrawable);
        a.findViewById(R.id.back).performClick();
        tap(grid(a, R.id.gridviewForBOSTCatagory), 0);
        assertTrue(overlay.getDrawable() instanceof ColorDrawable);
    }

    @Test
    public void stickersAndTextAreAddedAndATapSelectsOne() throws Exception {
        OneCollageFrame a = open(3);
        a.findViewById(R.id.card_view_unselect3).performClick();
        tap(grid(a, R.id.gridviewForBOSTCatagory), 2);
        tap(grid(a, R.id.gridviewForBOSTItem), 0);
        tap(grid(a, R.id.gridviewForBOSTItem), 1);
        ViewGroup stickers = (ViewGroup) a.findViewById(R.id.StickerLayout);
        assertEquals(2, stickers.getChildCount());
        StickerView first = (StickerView) stickers.getChildAt(0);
        StickerView second = (StickerView) stickers.getChildAt(1);
        first.performClick();
        assertTrue(first.isControlItemsVisible());
        second.performClick();
        assertFalse(first.isControlItemsVisible());
        assertTrue(second.isControlItemsVisible());

        a.findViewById(R.id.card_view_unselect4).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        writeText(a, "Hi");
        ViewGroup texts = (ViewGroup) a.findViewById(R.id.TextLayout);
        assertEquals(1, texts.getChildCount());
        texts.getChildAt(0).performClick();
        assertTrue(((StickerView) texts.getChildAt(0)).isControlItemsVisible());
        assertFalse(second.isControlItemsVisible());
    }

    @Test
    public void menuSaveWritesTheCollageAndSharesIt() throws Exception {
        OneCollageFrame a = open(0);
        shadowOf(a).clickMenuItem(R.id.save);
        File[] files = saved();
        assertEquals(1, files.length);
        assertTrue(shows(files[0].getPath(), Color.RED));
        Intent share = shadowOf(a).getNextStartedActivity();
        assertEquals(ShareActivitySingle.class.getName(), share.getComponent().getClassName());
        assertEquals(files[0].getPath(), share.getStringExtra("ImagePath"));
        assertTrue(a.isFinishing());
    }

    @Test
    public void backOffersSaveThenShareOrNotNowAndExit() throws Exception {
        OneCollageFrame a = open(0);
        a.onBackPressed();
        answer(true);
        assertEquals(1, saved().length);
        answer(true);
        assertEquals(saved()[0].getPath(), shadowOf(a).getNextStartedActivity().getStringExtra("ImagePath"));
        assertTrue(a.isFinishing());

        for (File f : saved()) {
            f.delete();
        }
        a = open(0);
        a.onBackPressed();
        answer(true);
        answer(false);
        assertEquals(1, saved().length);
        assertNull(shadowOf(a).getNextStartedActivity());
        assertTrue(a.isFinishing());

        a = open(0);
        a.onBackPressed();
        answer(false);
        assertNull(shadowOf(a).getNextStartedActivity());
        assertTrue(a.isFinishing());
    }
}
