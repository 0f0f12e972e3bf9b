/*
 * Robolectric tests for the text-format screen. One test checks that Done returns the typed text,
 * chosen colour and font as a RESULT_OK Intent; the other checks that Done with empty text keeps
 * the screen open with a toast.
 */
package com.minebex.overlay.emotions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TextFormatActivityTest {

    @Test
    public void doneReturnsTextColorAndFont() {
        // Type the text, pick the red swatch and the serif font, then press Done.
        Activity activity = Robolectric.setupActivity(TextFormatActivity.class);
        ((EditText) activity.findViewById(R.id.text)).setText("Hello");
        activity.findViewById(R.id.red).performClick();
        activity.findViewById(R.id.serif).performClick();
        activity.findViewById(R.id.done).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals("Hello", result.getStringExtra("Text"));
        // The red swatch must return this exact ARGB value, so changing its colour resource breaks
        // this assertion.
        assertEquals(0xFFD32F2F, result.getIntExtra("Color", 0));
        assertEquals("serif", result.getStringExtra("Font"));
    }

    @Test
    public void emptyTextReturnsNoResultAndSaysWhy() {
        Activity activity = Robolectric.setupActivity(TextFormatActivity.class);
        activity.findViewById(R.id.done).performClick();
        // With no text, Done must neither finish the activity nor set a result; it only shows the
        // toast.
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(activity).getResultIntent());
        assertEquals("Type a text first", ShadowToast.getTextOfLatestToast());
    }
}
