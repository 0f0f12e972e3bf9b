/*
 * Robolectric tests that drive the home screen and the six layout grids through their click
 * handlers and check the Intents they start. Each collage flow runs in the same order: click a
 * home tile, click a layout, pick photos in the shared picker, then read the editor Intent. The
 * checks cover which editor class opens, its layout-position extra and how many photo paths it
 * gets. Other tests check that My Creations hands the files in the save folder to ShareActivity,
 * and that the settings tab swaps the home container for the settings fragment.
 */
package com.minebex.overlay.emotions;

import static com.minebex.overlay.emotions.EditorTestSupport.idle;
import static com.minebex.overlay.emotions.EditorTestSupport.jpeg;
import static com.minebex.overlay.emotions.EditorTestSupport.pick;
import static com.minebex.overlay.emotions.EditorTestSupport.saveFolder;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.minebex.overlay.emotions.collage.FiveCollageFrame;
import com.minebex.overlay.emotions.collage.FiveCollageGrid;
import com.minebex.overlay.emotions.collage.FourCollageFrame;
import com.minebex.overlay.emotions.collage.FourCollageGrid;
import com.minebex.overlay.emotions.collage.OneCollageFrame;
import com.minebex.overlay.emotions.collage.OneCollageGrid;
import com.minebex.overlay.emotions.collage.SixCollageFrame;
import com.minebex.overlay.emotions.collage.ThreeCollageGrid;
import com.minebex.overlay.emotions.collage.TwoCollageFrame;
import com.minebex.overlay.emotions.collage.TwoCollageGrid;
import com.minebex.overlay.emotions.pip.PIPFrame;
import com.minebex.overlay.emotions.pip.PIPGrid;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {

    /**
     * Grid activity classes in the same order as the home tiles, so index i is both a tile
     * position and the activity that tile must start; the editor test below reuses this order.
     */
    private static final Class<?>[] GRIDS = {PIPGrid.class, OneCollageGrid.class, TwoCollageGrid.class,
            ThreeCollageGrid.class, FourCollageGrid.class, FiveCollageGrid.class};

    /**
     * The home screen and every grid activity use the same GridView id, so one lookup serves both.
     */
    private static GridView homeGrid(Activity main) {
        return main.findViewById(R.id.gridViewOfOne);
    }

    @Test
    public void startShowsTheSixTilesAndEachStartsItsGrid() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        GridView grid = homeGrid(main);
        String[] labels = {"PIP", "One Frame", "Two Frame", "Three Frame", "Four Frame", "Five Frame"};
        // The adapter must hold exactly the six labelled tiles; a seventh tile would break the
        // GRIDS index pairing.
        assertEquals(labels.length, grid.getAdapter().getCount());
        for (int i = 0; i < labels.length; i++) {
            // getChildAt needs all six tiles laid out at once; if the grid scrolled, off-screen
            // children would be missing.
            View tile = grid.getChildAt(i);
            assertEquals(labels[i], ((TextView) tile.findViewById(R.id.grid_label)).getText().toString());
            grid.performItemClick(tile, i, i);
            // Each click queues one started activity, and getNextStartedActivity takes it off the
            // queue, so every loop pass sees only its own tile's launch.
            assertEquals(GRIDS[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void eachGridStartsItsEditorWithTheLayoutAndNoMorePathsThanSlots() throws IOException {
        // Seven photos, one more than the largest slot count, so a grid that passed every picked
        // path through would fail the slot-count check.
        String[] photos = new String[7];
        for (int i = 0; i < photos.length; i++) {
            // Each photo gets a different red level (0, 30, …, 180), so the files differ in
            // content as well as name.
            photos[i] = jpeg("photo" + i + ".jpg", 16, 16, Color.rgb(30 * i, 0, 0));
        }
        Class<?>[] editors = {PIPFrame.class, OneCollageFrame.class, TwoCollageFrame.class,
                SixCollageFrame.class, FourCollageFrame.class, FiveCollageFrame.class};
        // Expected slot counts per grid, in GRIDS order; ThreeCollageGrid is paired with
        // SixCollageFrame and six slots.
        int[] slots = {1, 1, 2, 6, 4, 5};
        for (int g = 0; g < GRIDS.length; g++) {
            // Each grid is set up as a fresh activity, so launches from one grid never show up in
            // another grid's queue.
            Activity grid = Robolectric.buildActivity((Class<Activity>) GRIDS[g]).setup().get();
            GridView layouts = homeGrid(grid);
            // The last layout tile is clicked, so the position extra checked below comes from the
            // end of each grid's adapter.
            int last = layouts.getAdapter().getCount() - 1;
            layouts.performItemClick(layouts.getChildAt(last), last, last);
            // Position 0 of the picker is the camera tile; a multi-photo grid is offered all seven.
            pick(slots[g] == 1 ? new int[]{1} : new int[]{1, 2, 3, 4, 5, 6, 7});
            Intent editor = shadowOf(grid).getNextStartedActivity();
            assertEquals(editors[g].getName(), editor.getComponent().getClassName());
            // The PIP editor gets its layout index under a lower-case "position" key and the
            // collage editors under "Position"; each key must match what its editor reads.
            if (g == 0) {
                assertEquals(9, editor.getIntExtra("position", -1));
            } else {
                assertEquals(7, editor.getIntExtra("Position", -1));
            }
            // Single-slot editors get one String under "Path", and multi-slot editors get a String
            // array trimmed to their slot count.
            if (slots[g] == 1) {
                assertNotNull(editor.getStringExtra("Path"));
            } else {
                assertEquals(slots[g], editor.getStringArrayExtra("Path").length);
            }
        }
    }

    @Test
    public void myCreationsShowsTheSavedCollagesInShareActivity() throws IOException {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        File folder = saveFolder();
        // Empty files are enough here, because the test only checks the names and paths handed on,
        // not the images.
        new File(folder, "2026-01-01_10-00-00.jpeg").createNewFile();
        new File(folder, "2026-01-02_10-00-00.jpeg").createNewFile();
        main.findViewById(R.id.my_creations).performClick();
        Intent share = shadowOf(main).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        // The names must arrive in this order, which is also the chronological order of the
        // timestamped names.
        assertArrayEquals(new String[]{"2026-01-01_10-00-00.jpeg", "2026-01-02_10-00-00.jpeg"},
                share.getStringArrayExtra("FileNameStrings"));
        // Paths are built from the save folder plus the file name, so they line up index by index
        // with FileNameStrings.
        assertEquals(new File(folder, "2026-01-01_10-00-00.jpeg").getPath(), share.getStringArrayExtra("FilePathStrings")[0]);
        // The share screen is asked to open on the first file.
        assertEquals(0, share.getIntExtra("current", -1));
    }

    @Test
    public void settingsTabShowsTheSettings() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // The tab swaps containers rather than starting an activity, so both visibilities are
        // checked.
        main.findViewById(R.id.tab_settings).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.settings_container).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.home_container).getVisibility());
        // SettingActivity is a framework Fragment placed in settings_container, and it exists even
        // before the tab is shown.
        SettingActivity settings = (SettingActivity) main.getFragmentManager().findFragmentById(R.id.settings_container);
        assertNotNull(settings.findPreference("Version"));
    }
}
