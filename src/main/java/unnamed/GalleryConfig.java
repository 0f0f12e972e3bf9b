package unnamed;

import android.content.Context;

import com.minebex.overlay.emotions.libs.galleryfinal.ImageLoader;
import com.minebex.overlay.emotions.libs.galleryfinal.ThemeConfig;

/**
 * What GalleryManager.init keeps: the context that starts the picker, the thumbnail loader, the
 * theme, and the display and cache options (stored only).
 */
public class GalleryConfig {

    Context context;
    ImageLoader imageLoader;
    ThemeConfig themeConfig;
    DisplayOptions displayOptions;
    CacheOptions cacheOptions;

    /** Builds a GalleryConfig; each setter returns the builder. */
    public static class ImageLoaderConfigBuilder {

        private final GalleryConfig config = new GalleryConfig();

        public ImageLoaderConfigBuilder(Context context, ImageLoader imageLoader, ThemeConfig themeConfig) {
            config.context = context;
            config.imageLoader = imageLoader;
            config.themeConfig = themeConfig;
        }

        public ImageLoaderConfigBuilder setDisplayOptions(DisplayOptions displayOptions) {
            config.displayOptions = displayOptions;
            return this;
        }

        public ImageLoaderConfigBuilder setCacheOptions(CacheOptions cacheOptions) {
            config.cacheOptions = cacheOptions;
            return this;
        }

        public GalleryConfig build() {
            return config;
        }
    }
}
