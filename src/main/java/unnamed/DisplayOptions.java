/*
 * A builder fills package-private flags that classes in this package read directly.
 * GalleryManager.openGallery, for example, reads multiSelect and enableCamera.
 */
package unnamed;

/**
 * What the gallery offers. The picker acts on camera and multi-select (off unless set); the
 * other options are stored only.
 */
public class DisplayOptions {

    /**
     * Each flag is false unless its setter is called with true.
     */
    boolean enableCamera;
    boolean enableEdit;
    boolean enableCrop;
    boolean enableRotate;
    boolean enablePreview;
    boolean forceCrop;
    boolean cropSquare;
    boolean forceCropEdit;
    boolean multiSelect;

    /** Builds DisplayOptions; each setter returns the builder. */
    public static class GalleryOptionsBuilder {

        /**
         * The builder holds a single DisplayOptions, and build returns that same instance. Setters
         * called after build still change it, and repeated build calls return the same object.
         */
        private final DisplayOptions options = new DisplayOptions();

        public GalleryOptionsBuilder setEnableCamera(boolean enable) {
            options.enableCamera = enable;
            return this;
        }

        public GalleryOptionsBuilder setEnableEdit(boolean enable) {
            options.enableEdit = enable;
            return this;
        }

        public GalleryOptionsBuilder setEnableCrop(boolean enable) {
            options.enableCrop = enable;
            return this;
        }

        public GalleryOptionsBuilder setEnableRotate(boolean enable) {
            options.enableRotate = enable;
            return this;
        }

        public GalleryOptionsBuilder setEnablePreview(boolean enable) {
            options.enablePreview = enable;
            return this;
        }

        public GalleryOptionsBuilder setForceCrop(boolean force) {
            options.forceCrop = force;
            return this;
        }

        public GalleryOptionsBuilder setCropSquare(boolean square) {
            options.cropSquare = square;
            return this;
        }

        public GalleryOptionsBuilder setForceCropEdit(boolean force) {
            options.forceCropEdit = force;
            return this;
        }

        public GalleryOptionsBuilder setMultiSelect(boolean multi) {
            options.multiSelect = multi;
            return this;
        }

        /**
         * Returns the options without copying them.
         */
        public DisplayOptions build() {
            return options;
        }
    }
}
