package com.minebex.overlay.emotions.bost;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * One cell of an item grid: a category cell plus the asset path of the full picture that a tap
 * puts on the collage.
 */
public class ArrayListForCheckBOSTItem extends ArrayListForCheckBOSTCatagory {

    private String drawableOrignal;

    public void setDrawableOrignal(String drawableOrignal) {
        this.drawableOrignal = drawableOrignal;
    }

    /** The full picture decoded from the assets, or null if it cannot be read. */
    public Bitmap getBitmapFromAsset(Context context) {
        return decodeAsset(context, drawableOrignal);
    }
}
