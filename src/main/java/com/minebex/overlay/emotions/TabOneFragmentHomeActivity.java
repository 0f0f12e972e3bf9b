/*
 * Shows a home-screen grid of six entries, one picture-in-picture mode and five collage layouts
 * with one to five frames, and opens the matching screen when an entry is tapped. onCreate builds
 * gallery-related settings and keeps them in fields: a ThemeConfig, a GlideImageLoader, cache and
 * display options, an empty photo list and request code 1000. onCreateView inflates the layout and
 * attaches a CollageGridAdapter fed with the parallel label and icon arrays. Grid position is the
 * only link between a label, its icon and the activity started for it.
 */
package com.minebex.overlay.emotions;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.minebex.overlay.emotions.collage.FiveCollageGrid;
import com.minebex.overlay.emotions.collage.FourCollageGrid;
import com.minebex.overlay.emotions.collage.OneCollageGrid;
import com.minebex.overlay.emotions.collage.ThreeCollageGrid;
import com.minebex.overlay.emotions.collage.TwoCollageGrid;
import com.minebex.overlay.emotions.gellery_action.GlideImageLoader;
import com.minebex.overlay.emotions.libs.galleryfinal.ImageLoader;
import com.minebex.overlay.emotions.libs.galleryfinal.ThemeConfig;
import com.minebex.overlay.emotions.libs.galleryfinal.model.PhotoInfo;
import com.minebex.overlay.emotions.pip.PIPGrid;

import java.util.ArrayList;
import java.util.List;

import unnamed.CacheOptions;
import unnamed.CollageGridAdapter;
import unnamed.DisplayOptions;

public class TabOneFragmentHomeActivity extends Fragment {

    GridView gridView;
    /**
     * Labels and icons are matched by index and must stay in the same order as the cases in
     * onItemClick; six entries here mean positions 0 to 5.
     */
    private String[] gridLabels = {"PIP", "One Frame", "Two Frame", "Three Frame", "Four Frame", "Five Frame"};
    private Integer[] gridIcons = {R.drawable.ic_pip, R.drawable.ic_one_collage, R.drawable.ic_two_collage, R.drawable.ic_three_collage, R.drawable.ic_four_collage, R.drawable.ic_five_collage};
    CollageGridAdapter gridAdapter;
    Integer requestCode;
    DisplayOptions displayOptions;
    ImageLoader imageLoader;
    CacheOptions cacheOptions;
    ThemeConfig themeConfig;
    /**
     * Overwritten on each tap with the intent for the chosen screen.
     */
    Intent launchIntent;
    private List<PhotoInfo> photoList;
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        requestCode = 1000;
        themeConfig = new ThemeConfig.Builder().setEditPhotoBackground(getActivity().getResources().getDrawable(R.drawable.background_image))
                .setPreviewBackground(getActivity().getResources().getDrawable(R.drawable.background_image))
                .setTitleBarColor(R.color.transpent)
                .setCheckNormalColor(R.color.transpent)
                .setTitleTextColor(R.color.transpent)
                .setTitleBarColor(R.color.white)
                .setButtonColor(R.color.transpent)
                .setIconColor(Color.BLACK)
                .build();

        imageLoader = new GlideImageLoader();
        cacheOptions = new CacheOptions(false, true);
        // The display options turn on editing, multi-select, rotation and the camera, and turn off
        // preview and forced cropping.
        displayOptions = new DisplayOptions.GalleryOptionsBuilder()
                .setEnableEdit(true)
                .setMultiSelect(true)
                .setEnableRotate(true)
                .setEnableCamera(true)
                .setEnablePreview(false)
                .setForceCrop(false)
                .build();

        photoList = new ArrayList<PhotoInfo>();

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.one_tab_fragment_home_activity,
                container, false);


        gridView = (GridView) view.findViewById(R.id.gridViewOfOne);
        // A new adapter is created each time the view is created, so returning to this fragment
        // rebuilds the grid from the same arrays.
        gridAdapter = new CollageGridAdapter(getActivity(), gridLabels, gridIcons);
        if (gridAdapter != null) {
            gridView.setAdapter(gridAdapter);
        }
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 opens PIPGrid, and positions 1 to 5 open the collage screen with that
                // many frames. For example, tapping "Three Frame" at index 3 starts
                // ThreeCollageGrid.
                switch (position) {
                    case 0:
                        launchIntent = new Intent(getActivity(), PIPGrid.class);
                        startActivity(launchIntent);
                        break;
                    case 1:
                        launchIntent = new Intent(getActivity(), OneCollageGrid.class);
                        startActivity(launchIntent);
                        break;
                    case 2:
                        launchIntent = new Intent(getActivity(), TwoCollageGrid.class);
                        startActivity(launchIntent);
                        break;
                    case 3:
                        launchIntent = new Intent(getActivity(), ThreeCollageGrid.class);
                        startActivity(launchIntent);
                        break;
                    case 4:
                        launchIntent = new Intent(getActivity(), FourCollageGrid.class);
                        startActivity(launchIntent);
                        break;
                    case 5:
                        launchIntent = new Intent(getActivity(), FiveCollageGrid.class);
                        startActivity(launchIntent);
                        break;

                    // Any position outside 0 to 5 does nothing.
                    default:
                        break;
                }
            }
        });
        return view;
    }


}
