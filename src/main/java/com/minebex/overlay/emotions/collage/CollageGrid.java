/*
 * Shows one grid cell per layout of a collage editor, all with the same icon and labelled "Frame
 * 1" upward. A tap remembers the cell's index, sets up the gallery with the Glide loader and a
 * theme, and opens it with multi-select only when the editor has more than one slot. When photos
 * come back, the editor starts with the remembered index under positionKey and the photo paths
 * under "Path"; a failed pick only shows its message. Subclasses fix the editor, layout count,
 * slot count and icon in their constructors.
 */
package com.minebex.overlay.emotions.collage;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.minebex.overlay.emotions.R;
import com.minebex.overlay.emotions.gellery_action.GlideImageLoader;
import com.minebex.overlay.emotions.libs.galleryfinal.ThemeConfig;
import com.minebex.overlay.emotions.libs.galleryfinal.model.PhotoInfo;

import java.util.List;

import unnamed.CollageGridAdapter;
import unnamed.DisplayOptions;
import unnamed.GalleryConfig;
import unnamed.GalleryManager;

/**
 * A grid of an editor's layouts. A tap picks photos in the gallery, then starts the editor with
 * that layout's index and the photos' paths, never more paths than the editor has slots.
 */
public abstract class CollageGrid extends AppCompatActivity implements GalleryManager.PhotoSelectCallback {

    private final Class<?> editor;
    private final String positionKey;
    private final int layoutCount;
    private final int slotCount;
    private final int icon;
    /**
     * Written by a grid tap and read by onPhotosSelected, which runs later, once the gallery
     * returns.
     */
    int position;

    /**
     * @param positionKey the extra that carries the layout index ("Position", PIPFrame's "position")
     * @param slotCount one slot sends "Path" as a String, more as a String[]
     */
    protected CollageGrid(Class<?> editor, String positionKey, int layoutCount, int slotCount, int icon) {
        this.editor = editor;
        this.positionKey = positionKey;
        this.layoutCount = layoutCount;
        this.slotCount = slotCount;
        this.icon = icon;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.one_tab_fragment_home_activity);
        String[] labels = new String[layoutCount];
        Integer[] icons = new Integer[layoutCount];
        for (int i = 0; i < layoutCount; i++) {
            labels[i] = "Frame " + (i + 1);
            icons[i] = icon;
        }
        GridView gridView = (GridView) findViewById(R.id.gridViewOfOne);
        gridView.setAdapter(new CollageGridAdapter(this, labels, icons));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The listener's own position parameter hides the field, so the field is reached
                // through CollageGrid.this.
                CollageGrid.this.position = position;
                // The gallery is set up again on every tap; the title bar colour is a colour
                // resource id and the icon colour a colour value, as ThemeConfig's setters take
                // them.
                GalleryManager.init(new GalleryConfig.ImageLoaderConfigBuilder(getApplicationContext(),
                        new GlideImageLoader(), new ThemeConfig.Builder().setTitleBarColor(R.color.white)
                        .setIconColor(Color.BLACK).build()).build());
                GalleryManager.openGallery(1000, new DisplayOptions.GalleryOptionsBuilder()
                        .setEnableCamera(true)
                        .setMultiSelect(slotCount > 1)
                        .build(), CollageGrid.this);
            }
        });
    }

    @Override
    public void onPhotosSelected(int requestCode, List<PhotoInfo> photos) {
        Intent intent = new Intent(this, editor);
        intent.putExtra(positionKey, position);
        // One slot sends a single String and needs at least one photo; more slots send an array
        // cut to the slot count, e.g. FiveCollageGrid with 7 photos picked sends 5 paths, with 3
        // picked sends 3.
        if (slotCount == 1) {
            intent.putExtra("Path", photos.get(0).getPhotoPath());
        } else {
            String[] paths = new String[Math.min(slotCount, photos.size())];
            for (int i = 0; i < paths.length; i++) {
                paths[i] = photos.get(i).getPhotoPath();
            }
            intent.putExtra("Path", paths);
        }
        startActivity(intent);
    }

    @Override
    public void onSelectFailed(int requestCode, String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }
}
