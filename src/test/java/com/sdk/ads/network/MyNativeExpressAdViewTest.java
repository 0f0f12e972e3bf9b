/*
 * Checks the MyNativeExpressAdView ad view against a local AdServer on a free loopback port, whose
 * URL the view is given through the ads.server system property. AsyncTask work is captured into a
 * list instead of being run. That way each test decides when the view's load task runs and can see
 * whether one was queued at all. The tests cover a shown ad and its icon, the store link on click,
 * the absence of network, and a non-200 server or ad status.
 */
package com.sdk.ads.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.sun.net.httpserver.HttpServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import adserver.AdServer;
import unnamed.AdItem;

@RunWith(RobolectricTestRunner.class)
public class MyNativeExpressAdViewTest {

    /**
     * Runnables handed to AsyncTask's executor; showAd runs the first one, and the offline test
     * expects none.
     */
    private final List<Runnable> tasks = new ArrayList<>();
    private Activity activity;
    private HttpServer server;
    private MyNativeExpressAdView adView;

    @Before
    public void setUp() {
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
        activity = Robolectric.setupActivity(Activity.class);
    }

    @After
    public void tearDown() {
        // Stops the server of the last showAd so its port is freed after each test.
        if (server != null) {
            server.stop(0);
        }
    }

    /** Serves adsJson, points the view at path on that server and runs its load task. */
    private RelativeLayout showAd(String adsJson, String path) throws Exception {
        // A second call in one test replaces the earlier server.
        if (server != null) {
            server.stop(0);
        }
        // Port 0 lets the system pick a free port, which is read back on the next line.
        server = AdServer.start(0, adsJson);
        System.setProperty("ads.server", "http://127.0.0.1:" + server.getAddress().getPort() + path);
        adView = new MyNativeExpressAdView(activity);
        RelativeLayout root = adView.createView();
        activity.addContentView(root, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 400));
        // Runs the queued load task on the test thread, then idles the main looper so its results
        // reach the views.
        tasks.remove(0).run();
        shadowOf(Looper.getMainLooper()).idle();
        return root;
    }

    @Test
    public void showsAnAdOfAnotherPackageFromTheListWithItsIcon() throws Exception {
        RelativeLayout root = showAd(AdServer.shippedAds(), "/ads");

        assertEquals(View.VISIBLE, root.getVisibility());
        HashSet<String> packages = new HashSet<>();
        for (AdItem item : MyNativeExpressAdView.getAdItems(adView)) {
            packages.add(item.getPackageName());
        }
        // The served list must hold exactly these two packages.
        assertEquals(new HashSet<>(Arrays.asList("com.example.skynotes", "com.example.pockettides")), packages);
        AdItem shown = MyNativeExpressAdView.getAdItem(adView);
        assertTrue(MyNativeExpressAdView.getAdItems(adView).contains(shown));
        assertEquals(shown.getTitle(), MyNativeExpressAdView.getTitleView(adView).getText().toString());
        assertEquals(shown.getDescription(), MyNativeExpressAdView.getDescriptionView(adView).getText().toString());

        ImageView icon = MyNativeExpressAdView.getIconView(adView);
        // Polls up to 100 times at 50 ms, about five seconds, for the icon to load.
        for (int i = 0; i < 100 && icon.getDrawable() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(icon.getDrawable());
    }

    @Test
    public void clickOpensTheStorePageOfTheShownAdsPackage() throws Exception {
        showAd(AdServer.shippedAds(), "/ads").performClick();

        assertEquals("market://details?id=" + MyNativeExpressAdView.getAdItem(adView).getPackageName(),
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void withoutNetworkStaysTransparentAndEmptyAndAsksNothing() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the view must not queue a load task.
        shadowOf(connectivity).setActiveNetworkInfo(null);

        RelativeLayout root = new MyNativeExpressAdView(activity).createView();

        assertTrue(tasks.isEmpty());
        assertEquals(0, root.getChildCount());
        assertEquals(Color.TRANSPARENT, ((ColorDrawable) root.getBackground()).getColor());
        assertEquals(View.INVISIBLE, root.getVisibility());
        assertFalse(root.hasOnClickListeners());
    }

    @Test
    public void anotherServerCodeOrAdStatusThan200LeavesItHidden() throws Exception {
        // The server has no /missing context, so the request gets an HTTP 404.
        assertEquals(View.INVISIBLE, showAd(AdServer.shippedAds(), "/missing").getVisibility());

        // With status 410 the list still arrives, but the server answers the package's status
        // query with 410, so the view stays hidden.
        RelativeLayout root = showAd(AdServer.shippedAds().replace("\"status\": 200", "\"status\": 410"), "/ads");
        assertFalse(MyNativeExpressAdView.getAdItems(adView).isEmpty());
        assertEquals(View.INVISIBLE, root.getVisibility());
    }
}
