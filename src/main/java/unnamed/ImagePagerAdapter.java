/*
 * Backs a pager with one ImageView per path. Views are added to the container when a page is made
 * and removed when it is destroyed, so only the pages the pager keeps hold bitmaps.
 */
package unnamed;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

/**
 * Shows the image file of each path as one page, read from disk whenever the page is made.
 */
public class ImagePagerAdapter extends PagerAdapter {

    private final Context context;
    private final List<String> imagePaths;

    public ImagePagerAdapter(Context context, List<String> imagePaths) {
        this.context = context;
        this.imagePaths = imagePaths;
    }

    @Override
    public int getCount() {
        return imagePaths.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The key object for each page is its ImageView itself.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(context);
        // Decodes the whole file at full size each time the page is made. BitmapFactory returns
        // null for a file it cannot decode, which leaves the page empty.
        imageView.setImageBitmap(BitmapFactory.decodeFile(imagePaths.get(position)));
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
