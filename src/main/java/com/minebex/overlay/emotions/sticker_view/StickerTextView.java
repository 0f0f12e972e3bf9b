package com.minebex.overlay.emotions.sticker_view;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.widget.TextView;

/**
 * A sticker that shows a text, centred inside its frame, in a given colour and font family.
 */
public class StickerTextView extends StickerView {

    private final TextView textView;

    public StickerTextView(Context context) {
        super(context);
        textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(30);
        addView(textView);
    }

    public void setText(String text) {
        textView.setText(text);
    }

    public void setTextColor(int color) {
        textView.setTextColor(color);
    }

    /** Shows the text in the named system font family, such as "serif". */
    public void setTextFamily(String family) {
        textView.setTypeface(Typeface.create(family, Typeface.NORMAL));
    }
}
