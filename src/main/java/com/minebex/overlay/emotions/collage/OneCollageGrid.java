package com.minebex.overlay.emotions.collage;

import com.minebex.overlay.emotions.R;

/**
 * The layouts of OneCollageFrame; a chosen layout and its photos open OneCollageFrame.
 */
public class OneCollageGrid extends CollageGrid {

    public OneCollageGrid() {
        super(OneCollageFrame.class, "Position", 8, 1, R.drawable.ic_one_collage);
    }
}
