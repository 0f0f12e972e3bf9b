/*
 * Adapts a list of category entries, or ItemAdapter's items, to bost_cell views, using the
 * position as the item ID. Each cell's image and ID text come from its entry.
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
import com.minebex.overlay.emotions.bost.ArrayListForCheckBOSTCatagory;

import java.util.ArrayList;

/**
 * Shows each category's thumb in a grid cell, with its ID in the cell's (hidden) TextView IDText.
 */
public class CategoryAdapter extends BaseAdapter {

    private final Context context;
    /**
     * The wildcard lets ItemAdapter pass its item list; only getThumbBitmap and getID are called
     * on the entries.
     */
    private final ArrayList<? extends ArrayListForCheckBOSTCatagory> list;

    public CategoryAdapter(Context context, ArrayList<? extends ArrayListForCheckBOSTCatagory> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // A recycled cell is reused. Both fields are set every time, so nothing from the cell's
        // earlier position stays.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.bost_cell, parent, false);
        }
        // The thumb bitmap is asked for again on each getView call, also when the grid scrolls
        // back.
        ArrayListForCheckBOSTCatagory cell = list.get(position);
        ((ImageView) view.findViewById(R.id.thumb)).setImageBitmap(cell.getThumbBitmap(context));
        ((TextView) view.findViewById(R.id.IDText)).setText(cell.getID());
        return view;
    }
}
