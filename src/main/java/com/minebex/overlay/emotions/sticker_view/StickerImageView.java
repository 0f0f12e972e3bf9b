/*
 * Puts one ImageView inside the sticker's frame. The picture sits within StickerView's padding and
 * moves, scales and rotates with the sticker.
 */
package com.minebex.overlay.emotions.sticker_view;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * A sticker that shows a picture inside its frame.
 */
public class StickerImageView extends StickerView {

    private final ImageView imageView;

    public StickerImageView(Context context) {
        super(context);
        imageView = new ImageView(context);
        addView(imageView);
    }

    /**
     * Replaces only the picture; the sticker keeps the size that StickerView gave it.
     */
    public void setImageBitmap(Bitmap bitmap) {
        imageView.setImageBitmap(bitmap);
    }
}
