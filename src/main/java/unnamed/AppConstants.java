package unnamed;

import com.minebex.overlay.emotions.R;

/**
 * The values that all editors share: the default blur background, the save folder and the asset
 * paths of the background, overlay and sticker grids.
 */
public class AppConstants {

    public static int defaultBlurBackground = R.drawable.default_blur_background;

    /** Appended to the external storage folder. */
    public static String saveFolderPath = "/Emotions Overlay";

    /** 0 gallery, 1 colour, 2 and 3 the preset sets below. */
    public static String[] backgroundCategoryThumbs = {"background/thumb0.png", "background/thumb1.png",
            "background/thumb2.png", "background/thumb3.png"};
    public static String[] backgroundCategory2Items = {"background/category2_0.png",
            "background/category2_1.png", "background/category2_2.png"};
    public static String[] backgroundCategory3Items = {"background/category3_0.png",
            "background/category3_1.png", "background/category3_2.png"};

    /** 0 none, 1 and 2 the sets below. */
    public static String[] overlayCategoryThumbs = {"overlay/thumb0.png", "overlay/thumb1.png",
            "overlay/thumb2.png"};
    public static String[] overlayCategory1Items = {"overlay/category1_0.png", "overlay/category1_1.png",
            "overlay/category1_2.png"};
    public static String[] overlayCategory2Items = {"overlay/category2_0.png", "overlay/category2_1.png",
            "overlay/category2_2.png"};

    public static String[] stickerCategoryThumbs = {"sticker/thumb0.png", "sticker/thumb1.png",
            "sticker/thumb2.png", "sticker/thumb3.png"};
    public static String[] stickerCategory0Items = {"sticker/category0_0.png", "sticker/category0_1.png",
            "sticker/category0_2.png"};
    public static String[] stickerCategory1Items = {"sticker/category1_0.png", "sticker/category1_1.png",
            "sticker/category1_2.png"};
    public static String[] stickerCategory2Items = {"sticker/category2_0.png", "sticker/category2_1.png",
            "sticker/category2_2.png"};
    public static String[] stickerCategory3Items = {"sticker/category3_0.png", "sticker/category3_1.png",
            "sticker/category3_2.png"};
}
