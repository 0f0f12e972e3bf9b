package com.minebex.overlay.emotions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.minebex.overlay.emotions.edit.FilterActivity;
import com.minebex.overlay.emotions.libs.galleryfinal.PhotoSelectActivity;
import com.minebex.overlay.emotions.libs.twowaygrid.TwoWayGridView;
import com.minebex.overlay.emotions.sticker_view.StickerView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import unnamed.AppConstants;

/**
 * What the screen tests share: photos written as files, the gallery's picker, the filter and text
 * screens answered for real, the colour picker, the category and item grids, dialogs, Picasso's
 * loads, stickers, the saved photo and its share screen.
 */
public final class EditorTestSupport {

    private EditorTestSupport() {
    }

    /** Writes a one-colour JPEG into the shared Pictures folder and returns its path. */
    public static String jpeg(String name, int width, int height, int color) throws IOException {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        File file = new File(dir, name);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file.getPath();
    }

    /** True when some pixel of the image file is within 24 of the colour in each channel. */
    public static boolean shows(String path, int color) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        for (int y = 0; y < bitmap.getHeight(); y += 2) {
            for (int x = 0; x < bitmap.getWidth(); x += 2) {
                int pixel = bitmap.getPixel(x, y);
                if (Math.abs(Color.red(pixel) - Color.red(color)) < 24
                        && Math.abs(Color.green(pixel) - Color.green(color)) < 24
                        && Math.abs(Color.blue(pixel) - Color.blue(color)) < 24) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The save folder, made as MainActivity makes it. */
    public static File saveFolder() {
        File folder = new File(Environment.getExternalStorageDirectory() + AppConstants.saveFolderPath);
        folder.mkdirs();
        return folder;
    }

    /** The path of the only file in the save folder, which shows each of these colours. */
    public static String saved(int... colours) {
        File[] files = saveFolder().listFiles();
        assertEquals(1, files.length);
        for (int colour : colours) {
            assertTrue(shows(files[0].getPath(), colour));
        }
        return files[0].getPath();
    }

    /** Checks that the activity finishes into the share screen with this photo. */
    public static void assertShares(Activity activity, String path) {
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareActivitySingle.class.getName(), share.getComponent().getClassName());
        assertEquals(path, share.getStringExtra("ImagePath"));
        assertTrue(activity.isFinishing());
    }

    /** Waits for Picasso (own threads, batches on the looper's clock) to fill the view; returns its bitmap. */
    public static Bitmap awaitPicasso(ImageView view) throws InterruptedException {
        for (int i = 0; i < 200 && view.getDrawable() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    /** Runs AsyncTasks on the calling thread, so that their results arrive with idle(). */
    public static void inlineAsyncTasks() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Presses the view long enough for a long press. */
    public static void longPress(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        view.dispatchTouchEvent(MotionEvent.obtain(now, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
        idle();
    }

    /**
     * Taps these positions in the picker that was started last (position 0 is the camera tile when
     * the camera is on), then Done when the picker takes several photos.
     */
    public static void pick(int... positions) {
        PhotoSelectActivity picker = Robolectric.buildActivity(PhotoSelectActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        idle();
        GridView grid = picker.findViewById(R.id.gallery_grid);
        for (int position : positions) {
            grid.performItemClick(grid.getChildAt(position), position, position);
        }
        View done = picker.findViewById(R.id.gallery_done);
        if (done.getVisibility() == View.VISIBLE) {
            done.performClick();
        }
        idle();
    }

    /** Answers the FilterActivity that the activity started last: the photo inverted and saved. */
    public static void invertInFilter(Activity activity) {
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        FilterActivity filter = Robolectric.buildActivity(FilterActivity.class, started.intent).setup().get();
        filter.findViewById(R.id.invert).performClick();
        filter.findViewById(R.id.save).performClick();
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(filter).getResultIntent());
        idle();
    }

    /** Answers the TextFormatActivity that the activity started last with this text in red. */
    public static void writeText(Activity activity, String text) {
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        TextFormatActivity format = Robolectric.buildActivity(TextFormatActivity.class, started.intent).setup().get();
        ((EditText) format.findViewById(R.id.text)).setText(text);
        format.findViewById(R.id.red).performClick();
        format.findViewById(R.id.done).performClick();
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(format).getResultIntent());
        idle();
    }

    /** Picks swatch i (0 black, 1 white, 2 red, 3 green, 4 blue, 5 yellow) in the shown colour picker. */
    public static void pickColour(Activity activity, int swatch) {
        idle();
        DialogFragment picker = (DialogFragment) activity.getFragmentManager().findFragmentByTag("d");
        ((ViewGroup) picker.getView()).getChildAt(swatch).performClick();
        idle();
    }

    /** Taps the item at this position of a category or item grid. */
    public static void tap(TwoWayGridView grid, int position) {
        ((ViewGroup) grid.getChildAt(0)).getChildAt(position).performClick();
        idle();
    }

    /** Long-presses the view and chooses this item of its menu. */
    public static void longPressAndChoose(View view, String label) {
        longPress(view);
        choose(label);
    }

    /** Taps the sticker and checks that it shows its controls and the others do not. */
    public static void assertTapSelects(StickerView sticker, StickerView... others) {
        sticker.performClick();
        assertTrue(sticker.isControlItemsVisible());
        for (StickerView other : others) {
            assertFalse(other.isControlItemsVisible());
        }
    }

    /** Taps the category at this position of the activity's category grid. */
    public static void tapCategory(Activity activity, int position) {
        tap(activity.findViewById(R.id.gridviewForBOSTCatagory), position);
    }

    /** Taps the item at this position of the activity's item grid. */
    public static void tapItem(Activity activity, int position) {
        tap(activity.findViewById(R.id.gridviewForBOSTItem), position);
    }

    /** Chooses the item with this label in the list dialog shown last, such as the long-press menu. */
    public static void choose(String label) {
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < list.getCount(); i++) {
            if (label.equals(String.valueOf(list.getItemAtPosition(i)))) {
                list.performItemClick(list.getChildAt(i), i, i);
                idle();
                return;
            }
        }
        throw new AssertionError("No item " + label);
    }

    /** Clicks the confirm (true) or cancel (false) button of the ConfirmDialog shown last. */
    public static void answer(boolean confirm) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(confirm ? R.id.confirm_button : R.id.cancel_button).performClick();
        idle();
    }
}
