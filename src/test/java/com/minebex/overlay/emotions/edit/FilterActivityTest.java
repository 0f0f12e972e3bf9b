/*
 * Drives FilterActivity under Robolectric with native graphics, opened on a small JPEG made by
 * EditorTestSupport.jpeg. One test clicks grayscale and then save, and reads the result back from
 * the file named in the ImageUri extra. The other presses back and expects a cancelled result with
 * no intent.
 */
package com.minebex.overlay.emotions.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;

import com.minebex.overlay.emotions.R;
import com.minebex.overlay.emotions.EditorTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FilterActivityTest {

    /**
     * The 8×10 photo is filled with rgb(200, 60, 20), the colour the grayscale check below is
     * worked from.
     */
    private static FilterActivity open() throws IOException {
        String path = EditorTestSupport.jpeg("colour.jpg", 8, 10, Color.rgb(200, 60, 20));
        return Robolectric.buildActivity(FilterActivity.class, new Intent().putExtra("image", path)).setup().get();
    }

    @Test
    public void grayscaleSavesEqualChannelsToANewFile() throws IOException {
        FilterActivity activity = open();
        activity.findViewById(R.id.grayscale).performClick();
        activity.findViewById(R.id.save).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        String saved = Uri.parse(shadowOf(activity).getResultIntent().getStringExtra("ImageUri")).getPath();
        // The save goes to a new file, so the input photo is left as it was.
        assertNotEquals(activity.getIntent().getStringExtra("image"), saved);
        int pixel = BitmapFactory.decodeFile(saved).getPixel(4, 4);
        // 97 matches the weighted grey 0.299·200 + 0.587·60 + 0.114·20 ≈ 97.3, and the delta of 3
        // allows for JPEG loss.
        assertEquals(97, Color.red(pixel), 3);
        assertEquals(Color.red(pixel), Color.green(pixel));
        assertEquals(Color.red(pixel), Color.blue(pixel));
    }

    @Test
    public void backReturnsNoResult() throws IOException {
        FilterActivity activity = open();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertNull(shadowOf(activity).getResultIntent());
    }
}
