package unnamed;

import com.minebex.overlay.emotions.R;

/**
 * Resources and values that several screens share.
 */
public class AppConstants {

    public static int defaultBlurBackground = R.drawable.default_blur_background;
}
