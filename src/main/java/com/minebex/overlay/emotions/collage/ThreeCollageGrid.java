package com.minebex.overlay.emotions.collage;

import com.minebex.overlay.emotions.R;

/**
 * The layouts of SixCollageFrame; a chosen layout and its photos open SixCollageFrame.
 */
public class ThreeCollageGrid extends CollageGrid {

    public ThreeCollageGrid() {
        super(SixCollageFrame.class, "Position", 8, 6, R.drawable.ic_three_collage);
    }
}
