package com.minebex.overlay.emotions.collage;

import com.minebex.overlay.emotions.R;

/**
 * The layouts of FourCollageFrame; a chosen layout and its photos open FourCollageFrame.
 */
public class FourCollageGrid extends CollageGrid {

    public FourCollageGrid() {
        super(FourCollageFrame.class, "Position", 8, 4, R.drawable.ic_four_collage);
    }
}
