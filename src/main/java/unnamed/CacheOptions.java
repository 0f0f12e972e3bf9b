package unnamed;

/**
 * Whether the gallery pauses loading thumbnails while its grid scrolls or flings. Stored only.
 */
public class CacheOptions {

    boolean pauseOnScroll;
    boolean pauseOnFling;

    public CacheOptions(boolean pauseOnScroll, boolean pauseOnFling) {
        this.pauseOnScroll = pauseOnScroll;
        this.pauseOnFling = pauseOnFling;
    }
}
