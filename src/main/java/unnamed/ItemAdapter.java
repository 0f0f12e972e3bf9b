package unnamed;

import android.content.Context;

import com.minebex.overlay.emotions.bost.ArrayListForCheckBOSTItem;

import java.util.ArrayList;

/**
 * Shows each item's thumb in a grid cell, the same cell as the categories'.
 */
public class ItemAdapter extends CategoryAdapter {

    public ItemAdapter(Context context, ArrayList<ArrayListForCheckBOSTItem> list) {
        super(context, list);
    }
}
