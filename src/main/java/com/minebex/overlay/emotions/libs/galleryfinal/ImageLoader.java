package com.minebex.overlay.emotions.libs.galleryfinal;

import android.app.Activity;
import android.widget.ImageView;

/**
 * Loads the picker's thumbnails.
 */
public interface ImageLoader {

    /** Shows the image file at path in imageView, cropped to fill it. */
    void displayImage(Activity activity, String path, ImageView imageView);
}
