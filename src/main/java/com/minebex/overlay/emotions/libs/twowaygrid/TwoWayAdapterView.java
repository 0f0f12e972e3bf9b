package com.minebex.overlay.emotions.libs.twowaygrid;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

/**
 * A row of an adapter's views that scrolls sideways. The item views are made when the adapter is
 * set, and a tap on one reaches the OnItemClickListener with that view and its position.
 */
public abstract class TwoWayAdapterView<T extends Adapter> extends HorizontalScrollView {

    /** Told of a tap on an item. */
    public interface OnItemClickListener {
        void onItemClick(TwoWayAdapterView<?> parent, View view, int position, long id);
    }

    private final LinearLayout row;
    private OnItemClickListener onItemClickListener;

    public TwoWayAdapterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        row = new LinearLayout(context);
        addView(row);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    /** Replaces the items with the views of the given adapter. */
    public void setAdapter(final T adapter) {
        row.removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            View item = adapter.getView(i, null, row);
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(TwoWayAdapterView.this, view, position,
                                adapter.getItemId(position));
                    }
                }
            });
            row.addView(item);
        }
    }
}
