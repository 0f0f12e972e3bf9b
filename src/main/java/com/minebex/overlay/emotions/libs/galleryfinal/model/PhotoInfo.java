package com.minebex.overlay.emotions.libs.galleryfinal.model;

/**
 * One photo picked in the gallery.
 */
public class PhotoInfo {

    private final String photoPath;

    public PhotoInfo(String photoPath) {
        this.photoPath = photoPath;
    }

    /** The absolute path of the image file. */
    public String getPhotoPath() {
        return photoPath;
    }
}
