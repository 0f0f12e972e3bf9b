package unnamed;

import com.minebex.overlay.emotions.libs.galleryfinal.PhotoSelectActivity;
import com.minebex.overlay.emotions.libs.galleryfinal.model.PhotoInfo;

import java.util.List;

/**
 * Opens the gallery's picker with the config of the last init.
 */
public class GalleryManager {

    private static GalleryConfig config;

    public static void init(GalleryConfig galleryConfig) {
        config = galleryConfig;
    }

    /** Starts the picker; its result goes to callback with requestCode. */
    public static void openGallery(int requestCode, DisplayOptions options, PhotoSelectCallback callback) {
        PhotoSelectActivity.open(config.context, config.imageLoader, config.themeConfig, requestCode,
                options.multiSelect, options.enableCamera, callback);
    }

    /** Hears the picker's result, on the main thread. */
    public interface PhotoSelectCallback {

        /** photos is never empty. */
        void onPhotosSelected(int requestCode, List<PhotoInfo> photos);

        void onSelectFailed(int requestCode, String message);
    }
}
