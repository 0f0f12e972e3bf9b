package com.minebex.overlay.emotions.collage;

import com.minebex.overlay.emotions.R;

/**
 * The layouts of FiveCollageFrame; a chosen layout and its photos open FiveCollageFrame.
 */
public class FiveCollageGrid extends CollageGrid {

    public FiveCollageGrid() {
        super(FiveCollageFrame.class, "Position", 8, 5, R.drawable.ic_five_collage);
    }
}
