package com.minebex.overlay.emotions.bost;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

/**
 * One cell of a category grid: the asset path of its thumb, a type flag and its ID.
 */
public class ArrayListForCheckBOSTCatagory {

    private String drawableThumb;
    private boolean type;
    private String ID;

    public void setDrawableThumb(String drawableThumb) {
        this.drawableThumb = drawableThumb;
    }

    public boolean getType() {
        return type;
    }

    public void setType(boolean type) {
        this.type = type;
    }

    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    /** The thumb decoded from the assets, or null if it cannot be read. */
    public Bitmap getThumbBitmap(Context context) {
        return decodeAsset(context, drawableThumb);
    }

    static Bitmap decodeAsset(Context context, String path) {
        try {
            InputStream in = context.getAssets().open(path);
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
