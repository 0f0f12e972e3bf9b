/*
 * Runs the photo picker that open starts: open stores the loader, theme, request code, mode flags
 * and callback in static fields, because the launching intent carries none of them, and onCreate
 * and later taps read them from there. onCreate walks the Pictures and DCIM folders into a sorted
 * list of image paths, puts a null camera entry at its head if the camera is on, and shows them in
 * a grid. Every ending, whether a single tap, Done, a camera result or Back, goes through deliver,
 * which reports to the callback and finishes.
 */
package com.minebex.overlay.emotions.libs.galleryfinal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.minebex.overlay.emotions.R;
import com.minebex.overlay.emotions.libs.galleryfinal.model.PhotoInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import unnamed.GalleryManager;

/**
 * The gallery's picker: a grid of the jpg, jpeg and png files under the shared Pictures and DCIM
 * folders, after a camera tile when the camera is on. In single select a tap picks a photo; in
 * multi-select a tap toggles it and Done picks the chosen ones in the order tapped. The camera
 * tile picks the photo taken. Back, or nothing picked, tells the callback that the select failed.
 */
public class PhotoSelectActivity extends Activity implements AdapterView.OnItemClickListener {

    /**
     * Static, so only one picker setup exists at a time: a second open replaces the first one's
     * values and callback.
     */
    private static ImageLoader imageLoader;
    private static ThemeConfig themeConfig;
    private static int requestCode;
    private static boolean multiSelect;
    private static boolean enableCamera;
    private static GalleryManager.PhotoSelectCallback callback;

    /** The grid's photo paths; null stands for the camera tile. */
    private final List<String> paths = new ArrayList<>();
    /**
     * Multi-select picks in tap order; Done hands this list to deliver as it stands.
     */
    private final List<String> chosen = new ArrayList<>();
    /**
     * Set just before the camera starts, and read in onActivityResult for the taken photo's path.
     */
    private File cameraFile;

    /** Keeps what the picker needs and starts it in a new task, as context is the application's. */
    public static void open(Context context, ImageLoader loader, ThemeConfig theme, int code,
                            boolean multi, boolean camera, GalleryManager.PhotoSelectCallback cb) {
        imageLoader = loader;
        themeConfig = theme;
        requestCode = code;
        multiSelect = multi;
        enableCamera = camera;
        callback = cb;
        context.startActivity(new Intent(context, PhotoSelectActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gallery_picker);
        collect(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));
        collect(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM));
        // Sorting comes before the null camera entry is added, since comparing a String with null
        // would throw; the camera tile thus sits at index 0.
        Collections.sort(paths);
        if (enableCamera) {
            paths.add(0, null);
        }
        // Each cell is a square a third of the screen width wide.
        final int cellSize = getResources().getDisplayMetrics().widthPixels / 3;
        GridView grid = findViewById(R.id.gallery_grid);
        grid.setOnItemClickListener(this);
        grid.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return paths.size();
            }

            @Override
            public Object getItem(int position) {
                return paths.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                String path = paths.get(position);
                // The camera tile is built afresh each time and never reused as convertView,
                // because only an ImageView is reused below.
                if (path == null) {
                    TextView camera = new TextView(PhotoSelectActivity.this);
                    camera.setLayoutParams(new AbsListView.LayoutParams(cellSize, cellSize));
                    camera.setGravity(Gravity.CENTER);
                    camera.setBackgroundColor(Color.DKGRAY);
                    camera.setTextColor(Color.WHITE);
                    camera.setText("Camera");
                    return camera;
                }
                ImageView image;
                if (convertView instanceof ImageView) {
                    image = (ImageView) convertView;
                } else {
                    image = new ImageView(PhotoSelectActivity.this);
                    image.setLayoutParams(new AbsListView.LayoutParams(cellSize, cellSize));
                    image.setBackgroundResource(R.drawable.gallery_cell);
                    image.setPadding(8, 8, 8, 8);
                    image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                }
                imageLoader.displayImage(PhotoSelectActivity.this, path, image);
                return image;
            }
        });
        View done = findViewById(R.id.gallery_done);
        done.setVisibility(multiSelect ? View.VISIBLE : View.GONE);
        // titleBarColor holds a colour resource id, so it is resolved through getResources;
        // iconColor is already a colour value.
        done.setBackgroundColor(getResources().getColor(themeConfig.titleBarColor));
        ((TextView) done).setTextColor(themeConfig.iconColor);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deliver(chosen);
            }
        });
    }

    /** Adds the image files under folder and its subfolders. */
    private void collect(File folder) {
        File[] files = folder.listFiles();
        // listFiles gives null for a missing or unreadable folder, which then adds nothing.
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                collect(file);
            } else if (file.getName().toLowerCase().matches(".*\\.(jpe?g|png)")) {
                paths.add(file.getPath());
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String path = paths.get(position);
        if (path == null) {
            cameraFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                    "IMG_" + System.currentTimeMillis() + ".jpg");
            startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                    .putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile)), 1);
        } else if (!multiSelect) {
            deliver(Collections.singletonList(path));
        } else if (!chosen.remove(path)) {
            chosen.add(path);
        }
    }

    @Override
    protected void onActivityResult(int request, int result, Intent data) {
        // Any result other than RESULT_OK, such as a cancelled capture, reports a failed select.
        deliver(result == RESULT_OK ? Collections.singletonList(cameraFile.getPath())
                : Collections.emptyList());
    }

    @Override
    public void onBackPressed() {
        // super is not called; deliver finishes the activity after telling the callback that
        // nothing was picked.
        deliver(Collections.emptyList());
    }

    /** Gives the picked paths to the callback, or tells it that none was picked, and closes. */
    private void deliver(List<String> picked) {
        // An empty list, from Done with nothing chosen, Back or a cancelled capture, becomes
        // onSelectFailed; otherwise each path becomes a PhotoInfo in the same order.
        if (picked.isEmpty()) {
            callback.onSelectFailed(requestCode, "No photo selected");
        } else {
            List<PhotoInfo> photos = new ArrayList<>();
            for (String path : picked) {
                photos.add(new PhotoInfo(path));
            }
            callback.onPhotosSelected(requestCode, photos);
        }
        finish();
    }
}
