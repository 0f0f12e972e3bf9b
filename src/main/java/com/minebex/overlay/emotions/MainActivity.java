/*
 * Sets up the launcher: it makes the save folder, appends a native ad to the root layout, adds the
 * home and settings fragments on first creation only, and switches tabs by visibility. My
 * Creations lists the save folder's JPEGs, sorts them, and sends ShareActivity their paths and
 * names as parallel arrays, opening at index 0.
 */
package com.minebex.overlay.emotions;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.sdk.ads.network.MyNativeExpressAdView;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Arrays;

import unnamed.AppConstants;

/**
 * The launcher: a home tab (TabOneFragmentHomeActivity), a settings tab (SettingActivity),
 * "My Creations", which shows the saved collages in ShareActivity, and a native ad below the tabs.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Both containers stay attached; the tab buttons only swap which one is visible, so neither
     * fragment is removed on a switch.
     */
    View homeContainer;
    View settingsContainer;
    File saveFolder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The editors save into this folder without creating it.
        saveFolder = new File(Environment.getExternalStorageDirectory() + AppConstants.saveFolderPath);
        // The two path parts are joined with no separator added; mkdirs also makes missing parents
        // and does nothing when the folder already exists.
        saveFolder.mkdirs();

        ((LinearLayout) findViewById(R.id.main_root)).addView(new MyNativeExpressAdView(this).createView(),
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 0.5f));

        homeContainer = findViewById(R.id.home_container);
        settingsContainer = findViewById(R.id.settings_container);
        // On re-creation the fragment managers restore these fragments themselves; adding them
        // again would put a second copy in each container.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.home_container, new TabOneFragmentHomeActivity()).commit();
            // Settings goes through the platform fragment manager and home through the support
            // one, each matching its fragment's type.
            getFragmentManager().beginTransaction()
                    .add(R.id.settings_container, new SettingActivity()).commit();
        }
        findViewById(R.id.tab_home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                homeContainer.setVisibility(View.VISIBLE);
                settingsContainer.setVisibility(View.GONE);
            }
        });
        findViewById(R.id.tab_settings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                homeContainer.setVisibility(View.GONE);
                settingsContainer.setVisibility(View.VISIBLE);
            }
        });
        findViewById(R.id.my_creations).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCreations();
            }
        });
    }

    /** Starts ShareActivity on the JPEGs in the save folder, first page shown. */
    void showCreations() {
        // listFiles returns null for a missing or unreadable folder. The suffix test is
        // case-sensitive: "a.jpg" and "a.jpeg" pass, "A.JPG" does not.
        File[] files = saveFolder.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.endsWith(".jpeg") || name.endsWith(".jpg");
            }
        });
        if (files == null || files.length == 0) {
            Toast.makeText(this, "No creations yet", Toast.LENGTH_SHORT).show();
            return;
        }
        // Files sort by path name, so "b.jpg" comes before "c.jpg"; paths[i] and names[i] then
        // describe the same file.
        Arrays.sort(files);
        String[] paths = new String[files.length];
        String[] names = new String[files.length];
        for (int i = 0; i < files.length; i++) {
            paths[i] = files[i].getAbsolutePath();
            names[i] = files[i].getName();
        }
        Intent intent = new Intent(this, ShareActivity.class);
        intent.putExtra("FilePathStrings", paths);
        intent.putExtra("FileNameStrings", names);
        intent.putExtra("current", 0);
        startActivity(intent);
    }
}
