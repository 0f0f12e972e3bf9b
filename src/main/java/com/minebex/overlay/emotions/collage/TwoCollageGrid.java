package com.minebex.overlay.emotions.collage;

import com.minebex.overlay.emotions.R;

/**
 * The layouts of TwoCollageFrame; a chosen layout and its photos open TwoCollageFrame.
 */
public class TwoCollageGrid extends CollageGrid {

    public TwoCollageGrid() {
        super(TwoCollageFrame.class, "Position", 8, 2, R.drawable.ic_two_collage);
    }
}
