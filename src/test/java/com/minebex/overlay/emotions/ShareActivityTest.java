/*
 * Robolectric tests for the collage share screens, which show saved images in a ViewPager and send
 * the current one to chosen apps. A shared helper opens ShareActivity on page 1 of three JPEGs
 * whose widths (20, 30, 40) identify each page. Another helper checks that every share button
 * sends the current page's file. The edit tests run a real FilterActivity and feed its result back
 * through the pause/receiveResult/resume order of a return from another activity. They check that
 * a good result overwrites the page file and a bad one leaves it as it was.
 */
package com.minebex.overlay.emotions;

import static com.minebex.overlay.emotions.EditorTestSupport.jpeg;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import com.minebex.overlay.emotions.edit.FilterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareActivityTest {

    /**
     * The caller passes an empty three-element array and gets the generated paths back in it, so
     * the tests can compare against the files later.
     */
    private static ActivityController<ShareActivity> openOnSecondOfThree(String[] paths) throws IOException {
        paths[0] = jpeg("a.jpg", 20, 10, Color.RED);
        paths[1] = jpeg("b.jpg", 30, 10, Color.GREEN);
        paths[2] = jpeg("c.jpg", 40, 10, Color.BLUE);
        Intent intent = new Intent().putExtra("FilePathStrings", paths)
                .putExtra("FileNameStrings", new String[]{"a.jpg", "b.jpg", "c.jpg"}).putExtra("current", 1);
        return Robolectric.buildActivity(ShareActivity.class, intent).setup();
    }

    /**
     * Idles the main looper first so that adapter work posted during setup has created the pages
     * before they are read.
     */
    private static ViewPager pager(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        return (ViewPager) activity.findViewById(R.id.pager);
    }

    /** The widths of the images on the pager's pages, sorted. */
    private static List<Integer> shownWidths(Activity activity) {
        ViewPager pager = pager(activity);
        List<Integer> widths = new ArrayList<>();
        for (int i = 0; i < pager.getChildCount(); i++) {
            ImageView page = (ImageView) pager.getChildAt(i);
            widths.add(((BitmapDrawable) page.getDrawable()).getBitmap().getWidth());
        }
        Collections.sort(widths);
        return widths;
    }

    /**
     * Buttons and expected target packages run in parallel arrays; the null for "more" means the
     * send Intent names no package, so the chooser offers any app.
     */
    private static void assertShares(Activity activity, String path) {
        int[] buttons = {R.id.facebook, R.id.instagram, R.id.whatsapp, R.id.more};
        String[] packages = {"com.facebook.katana", "com.instagram.android", "com.whatsapp", null};
        for (int i = 0; i < buttons.length; i++) {
            activity.findViewById(buttons[i]).performClick();
            Intent chooser = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, send.getAction());
            // The stream must be a file URI built from the same path, so the file of the current
            // page is the one shared.
            assertEquals(Uri.fromFile(new File(path)), send.getParcelableExtra(Intent.EXTRA_STREAM));
            assertEquals(packages[i], send.getPackage());
            assertEquals("Made with #Emotions Overlay android app", send.getStringExtra(Intent.EXTRA_TEXT));
        }
    }

    @Test
    public void opensOnPageCurrentAndSharesThatPage() throws IOException {
        String[] paths = new String[3];
        ShareActivity activity = openOnSecondOfThree(paths).get();
        assertEquals(1, pager(activity).getCurrentItem());
        // The default offscreen limit of one keeps both neighbours of page 1 alive, so all three
        // widths show up.
        assertEquals(Arrays.asList(20, 30, 40), shownWidths(activity));
        assertShares(activity, paths[1]);
    }

    @Test
    public void editCopiesTheFilteredImageOverThePageFile() throws IOException {
        String[] paths = new String[3];
        ActivityController<ShareActivity> controller = openOnSecondOfThree(paths);
        ShareActivity activity = controller.get();
        shadowOf(activity).clickMenuItem(R.id.action_edit);
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(FilterActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(paths[1], edit.getStringExtra("image"));

        // FilterActivity is run for real, with invert and save, so its result Intent carries the
        // URI of an actual edited file.
        FilterActivity filter = Robolectric.buildActivity(FilterActivity.class, edit).setup().get();
        filter.findViewById(R.id.invert).performClick();
        filter.findViewById(R.id.save).performClick();
        Intent result = shadowOf(filter).getResultIntent();
        // Pausing before delivering the result and resuming after it follows the order a real
        // return from another activity takes.
        controller.pause();
        shadowOf(activity).receiveResult(edit, Activity.RESULT_OK, result);
        controller.resume();

        // The page file must now hold the same bytes as the filtered output, which means it was
        // copied over rather than re-encoded.
        byte[] edited = Files.readAllBytes(Paths.get(Uri.parse(result.getStringExtra("ImageUri")).getPath()));
        assertArrayEquals(edited, Files.readAllBytes(Paths.get(paths[1])));
        // After the copy the pager must still show page 1 and not jump back to the start.
        assertEquals(1, pager(activity).getCurrentItem());
    }

    @Test
    public void anEditThatCannotBeCopiedBackIsToldAndLeavesThePageFile() throws IOException {
        String[] paths = new String[3];
        ShareActivity activity = openOnSecondOfThree(paths).get();
        byte[] before = Files.readAllBytes(Paths.get(paths[1]));
        shadowOf(activity).clickMenuItem(R.id.action_edit);
        Intent edit = shadowOf(activity).getNextStartedActivity();
        shadowOf(activity).receiveResult(edit, Activity.RESULT_OK,
                new Intent().putExtra("ImageUri", Uri.fromFile(new File(paths[1] + ".gone")).toString()));
        assertEquals("Image could not be saved", ShadowToast.getTextOfLatestToast());
        // The failed copy must leave the page file's bytes untouched.
        assertArrayEquals(before, Files.readAllBytes(Paths.get(paths[1])));
    }

    @Test
    public void singleShowsAndSharesTheOneImagePath() throws IOException {
        String path = jpeg("single.jpg", 50, 10, Color.YELLOW);
        // ShareActivitySingle takes one path under "ImagePath" instead of the three parallel
        // extras.
        Intent intent = new Intent().putExtra("ImagePath", path);
        Activity activity = Robolectric.buildActivity(ShareActivitySingle.class, intent).setup().get();
        assertEquals(Collections.singletonList(50), shownWidths(activity));
        assertShares(activity, path);
    }
}
