/*
 * Feeds a grid from two parallel arrays, inflating collage_grid_item cells. The count comes from
 * labels alone, so icons needs at least as many entries as labels.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.minebex.overlay.emotions.R;

/**
 * Grid cells of an icon over a label; labels and icons are parallel arrays.
 */
public class CollageGridAdapter extends BaseAdapter {

    private final Context context;
    private final String[] labels;
    private final Integer[] icons;

    public CollageGridAdapter(Context context, String[] labels, Integer[] icons) {
        this.context = context;
        this.labels = labels;
        this.icons = icons;
    }

    @Override
    public int getCount() {
        return labels.length;
    }

    @Override
    public Object getItem(int position) {
        // The item is the label string, and the ID is the position.
        return labels[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled cells are reused; the icon and label are both reset for the new position.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.collage_grid_item, parent, false);
        }
        ((ImageView) convertView.findViewById(R.id.grid_icon)).setImageResource(icons[position]);
        ((TextView) convertView.findViewById(R.id.grid_label)).setText(labels[position]);
        return convertView;
    }
}
