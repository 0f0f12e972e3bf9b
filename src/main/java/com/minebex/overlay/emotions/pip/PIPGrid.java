package com.minebex.overlay.emotions.pip;

import com.minebex.overlay.emotions.R;
import com.minebex.overlay.emotions.collage.CollageGrid;

/**
 * The layouts of PIPFrame; a chosen layout and its photos open PIPFrame.
 */
public class PIPGrid extends CollageGrid {

    public PIPGrid() {
        super(PIPFrame.class, "position", 10, 1, R.drawable.ic_pip);
    }
}
