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

    @Test
    public void opensThePhotoAndDeleteLeavesAnAddButtonThatPicksAnother() throws Exception {
        OneCollageFrame a = open(0);
        assertEquals(View.GONE, a.findViewById(R.id.processLout).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.img_main_select).getVisibility());
        assertTrue(shows(working(), Color.RED));
        ImageView blur = (ImageView) a.findViewById(R.id.img_blur);
        awaitPicasso(blur);

        longPressAndChoose(a.findViewById(R.id.img_main), "Delete");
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
        longPressAndChoose(photo, "Edit");
        invertInFilter(a);
        assertTrue(shows(working(), Color.CYAN));
        longPressAndChoose(photo, "Rotate");
        assertEquals(90, photo.getOrientation());
        longPressAndChoose(photo, "Change");
        pick(1);
        ImageView blur = (ImageView) a.findViewById(R.id.img_blur);
        longPressAndChoose(photo, "Set as blur background");
        awaitPicasso(blur);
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
        awaitPicasso(blur);
        a.findViewById(R.id.card_view_unselect1).performClick();
        View categories = a.findViewById(R.id.gridviewForBOSTCatagory);
        tapCategory(a, 1);
        pickColour(a, 2);
        assertNull(blur.getDrawable());
        assertEquals(Color.RED, ((ColorDrawable) blur.getBackground()).getColor());
        tapCategory(a, 3);
        assertEquals(View.VISIBLE, a.findViewById(R.id.gridviewForBOSTItem).getVisibility());
        tapItem(a, 0);
        assertTrue(blur.getDrawable() instanceof BitmapDrawable);
        a.findViewById(R.id.back).performClick();
        assertEquals(View.VISIBLE, categories.getVisibility());
        jpeg("b.jpg", 60, 40, Color.BLUE);
        tapCategory(a, 0);
        pick(2);
        int pixel = awaitPicasso(blur).getPixel(5, 5);
        assertTrue(Color.blue(pixel) > 230 && Color.red(pixel) < 25);
    }

    @Test
    public void overlayTakesAPresetAndNone() throws Exception {
        OneCollageFrame a = open(1);
        ImageView overlay = (ImageView) a.findViewById(R.id.Overlay);
        a.findViewById(R.id.card_view_unselect2).performClick();
        tapCategory(a, 1);
        tapItem(a, 0);
        assertTrue(overlay.getDrawable() instanceof BitmapDrawable);
        a.findViewById(R.id.back).performClick();
        tapCategory(a, 0);
        assertTrue(overlay.getDrawable() instanceof ColorDrawable);
    }

    @Test
    public void stickersAndTextAreAddedAndATapSelectsOne() throws Exception {
        OneCollageFrame a = open(3);
        a.findViewById(R.id.card_view_unselect3).performClick();
        tapCategory(a, 2);
        tapItem(a, 0);
        tapItem(a, 1);
        ViewGroup stickers = (ViewGroup) a.findViewById(R.id.StickerLayout);
        assertEquals(2, stickers.getChildCount());
        StickerView first = (StickerView) stickers.getChildAt(0);
        StickerView second = (StickerView) stickers.getChildAt(1);
        assertTapSelects(first);
        assertTapSelects(second, first);

        a.findViewById(R.id.card_view_unselect4).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        writeText(a, "Hi");
        ViewGroup texts = (ViewGroup) a.findViewById(R.id.TextLayout);
        assertEquals(1, texts.getChildCount());
        assertTapSelects((StickerView) texts.getChildAt(0), second);
    }

    @Test
    public void menuSaveWritesTheCollageAndSharesIt() throws Exception {
        OneCollageFrame a = open(0);
        shadowOf(a).clickMenuItem(R.id.save);
        assertShares(a, saved(Color.RED));
    }

    @Test
    public void backOffersSaveThenShareOrNotNowAndExit() throws Exception {
        OneCollageFrame a = open(0);
        a.onBackPressed();
        answer(true);
        String path = saved();
        answer(true);
        assertShares(a, path);

        new File(path).delete();
        a = open(0);
        a.onBackPressed();
        answer(true);
        answer(false);
        assertEquals(1, saveFolder().list().length);
        assertNull(shadowOf(a).getNextStartedActivity());
        assertTrue(a.isFinishing());

        a = open(0);
        a.onBackPressed();
        answer(false);
        assertNull(shadowOf(a).getNextStartedActivity());
        assertTrue(a.isFinishing());
    }

    @Test
    public void aWorkingFileOrSaveFolderThatCannotBeWrittenIsToldAndTheEditorStays() throws Exception {
        OneCollageFrame a = open(0);
        new File(working()).delete();
        new File(working()).mkdir();
        longPressAndChoose(a.findViewById(R.id.img_main), "Change");
        pick(1);
        assertEquals("Photo could not be loaded", ShadowToast.getTextOfLatestToast());
        saveFolder().delete();
        a.onBackPressed();
        answer(true);
        assertEquals("Image could not be saved", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
    }
}
