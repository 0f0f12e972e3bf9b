package com.minebex.overlay.emotions.libs.twowaygrid;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListAdapter;

/**
 * The sideways scrolling row of a ListAdapter's views that the editors' panels show.
 */
public class TwoWayGridView extends TwoWayAdapterView<ListAdapter> {

    public TwoWayGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
