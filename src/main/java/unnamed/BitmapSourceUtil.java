package unnamed;

import android.net.Uri;

import java.io.File;

/**
 * Makes the image source that SubsamplingScaleImageView.setImage takes from a file path.
 */
public class BitmapSourceUtil {

    /** A file Uri for the given absolute path; the view reads the file anew on each load. */
    public static Uri fromPath(String absPath) {
        return Uri.fromFile(new File(absPath));
    }
}
