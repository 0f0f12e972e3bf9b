package com.minebex.overlay.emotions.libs.galleryfinal;

import android.graphics.drawable.Drawable;

/**
 * The gallery's look. The colour setters take colour resource ids, except setIconColor, which
 * takes a colour; the picker colours its Done button with the title bar and icon colours.
 */
public class ThemeConfig {

    Drawable editPhotoBackground;
    Drawable previewBackground;
    int titleBarColor;
    int checkNormalColor;
    int titleTextColor;
    int buttonColor;
    int iconColor;

    /** Builds a ThemeConfig; each setter returns the builder. */
    public static class Builder {

        private final ThemeConfig theme = new ThemeConfig();

        public Builder setEditPhotoBackground(Drawable drawable) {
            theme.editPhotoBackground = drawable;
            return this;
        }

        public Builder setPreviewBackground(Drawable drawable) {
            theme.previewBackground = drawable;
            return this;
        }

        public Builder setTitleBarColor(int colorRes) {
            theme.titleBarColor = colorRes;
            return this;
        }

        public Builder setCheckNormalColor(int colorRes) {
            theme.checkNormalColor = colorRes;
            return this;
        }

        public Builder setTitleTextColor(int colorRes) {
            theme.titleTextColor = colorRes;
            return this;
        }

        public Builder setButtonColor(int colorRes) {
            theme.buttonColor = colorRes;
            return this;
        }

        public Builder setIconColor(int color) {
            theme.iconColor = color;
            return this;
        }

        public ThemeConfig build() {
            return theme;
        }
    }
}
