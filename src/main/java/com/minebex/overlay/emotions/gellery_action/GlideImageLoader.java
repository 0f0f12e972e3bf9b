/*
 * Adapts Glide to the picker's ImageLoader interface.
 */
package com.minebex.overlay.emotions.gellery_action;

import android.app.Activity;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.minebex.overlay.emotions.libs.galleryfinal.ImageLoader;

import java.io.File;

/**
 * Loads the gallery's thumbnails with Glide.
 */
public class GlideImageLoader implements ImageLoader {

    @Override
    public void displayImage(Activity activity, String path, ImageView imageView) {
        // Loads from a File rather than a string; centerCrop fills the cell, as the interface
        // asks.
        Glide.with(activity).load(new File(path)).centerCrop().into(imageView);
    }
}
