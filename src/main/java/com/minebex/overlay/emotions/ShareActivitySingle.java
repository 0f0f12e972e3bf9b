package com.minebex.overlay.emotions;

import android.os.Bundle;

/**
 * ShareActivity for one image, given as extra "ImagePath": with empty lists it shows just that one.
 */
public class ShareActivitySingle extends ShareActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra("FilePathStrings", new String[0]);
        getIntent().putExtra("FileNameStrings", new String[0]);
        super.onCreate(savedInstanceState);
    }
}
