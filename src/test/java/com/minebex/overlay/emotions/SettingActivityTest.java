/*
 * Robolectric tests for the settings preferences hosted inside MainActivity. Each test fires one
 * preference's click listener directly and reads the Intent it queued on the host. The store-link
 * tests register fake handlers one by one to check that the app falls back from a market: link to
 * a web link. The licence and privacy tests then launch the started activity and read the text it
 * shows.
 */
package com.minebex.overlay.emotions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.preference.Preference;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    /**
     * The activity the fragment lives in; the Intents that preferences start are queued on it.
     */
    private Activity host;
    /**
     * Found in setUp by container id; MainActivity attaches it at creation, so no tab click is
     * needed.
     */
    private SettingActivity settings;

    @Before
    public void setUp() {
        host = Robolectric.setupActivity(MainActivity.class);
        settings = (SettingActivity) host.getFragmentManager().findFragmentById(R.id.settings_container);
    }

    /**
     * Calls the click listener directly instead of a simulated touch, then returns the next queued
     * Intent, or null if none was started.
     */
    private Intent click(String key) {
        Preference preference = settings.findPreference(key);
        preference.getOnPreferenceClickListener().onPreferenceClick(preference);
        return shadowOf(host).getNextStartedActivity();
    }

    /** Lets an app answer ACTION_VIEW on this address. */
    private void answer(String uri) {
        // A minimal ResolveInfo makes the shadow PackageManager report an app for ACTION_VIEW on
        // exactly this URI.
        ResolveInfo app = new ResolveInfo();
        app.activityInfo = new ActivityInfo();
        // The URI also serves as the fake package and class name, only so that each registered
        // handler is distinct.
        app.activityInfo.packageName = uri;
        app.activityInfo.name = uri;
        shadowOf(host.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)), app);
    }

    /**
     * Assumes the activity's content is a ScrollView wrapping one TextView, as both the licence
     * and the privacy screen lay it out.
     */
    private static String shownText(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        ScrollView scrollView = (ScrollView) content.getChildAt(0);
        return ((TextView) scrollView.getChildAt(0)).getText().toString();
    }

    @Test
    public void licenceOpensLicenseActivityWithItsText() {
        Intent intent = click("Licence");
        assertEquals(LicenseActivity.class.getName(), intent.getComponent().getClassName());
        Activity licence = Robolectric.buildActivity(LicenseActivity.class, intent).setup().get();
        assertTrue(shownText(licence).contains("Universal Image Loader"));
    }

    @Test
    public void privacyPolicyOpensPrivacyPolicy() {
        Intent intent = click("PrivacyPolicy");
        assertEquals(PrivacyPolicy.class.getName(), intent.getComponent().getClassName());
        Activity policy = Robolectric.buildActivity(PrivacyPolicy.class, intent).setup().get();
        assertEquals(host.getString(R.string.privacy_text), shownText(policy));
    }

    @Test
    public void moreAppsSearchesTheStoreForThePublisherOrElseTheWebPage() {
        String store = "market://search?q=pub:" + host.getString(R.string.develper_name);
        String web = "http://play.google.com/store/search?q=pub:" + host.getString(R.string.develper_name);
        // With checkActivities(true), startActivity throws ActivityNotFoundException when nothing
        // resolves the Intent, which is what makes the market-to-web fallback observable.
        shadowOf(host.getApplication()).checkActivities(true);
        // Only the web link resolves at first, so the store attempt must fail and the web link be
        // started instead.
        answer(web);
        assertEquals(web, click("MoreApp").getDataString());

        // Once the store link also resolves, it is preferred over the web link.
        answer(store);
        Intent intent = click("MoreApp");
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(store, intent.getDataString());
    }

    @Test
    public void rateUsAndUpdateOpenTheStorePageOrElseTheWebPage() {
        String store = "market://details?id=" + host.getPackageName();
        String web = "http://play.google.com/store/apps/details?id=" + host.getPackageName();
        shadowOf(host.getApplication()).checkActivities(true);
        answer(web);
        assertEquals(web, click("RateUs").getDataString());
        // Update is expected to behave exactly like RateUs, including the fallback.
        assertEquals(web, click("Update").getDataString());

        answer(store);
        assertEquals(store, click("RateUs").getDataString());
        assertEquals(store, click("Update").getDataString());
    }

    @Test
    public void shareAppOffersAChooserAroundPlainText() {
        Intent chooser = click("ShareApp");
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(host.getString(R.string.app_name)));
    }

    @Test
    public void versionShowsTheManifestVersionName() {
        // The summary comes from the manifest's versionName, so this assertion changes with every
        // version bump.
        assertEquals("1.0", settings.findPreference("Version").getSummary());
    }
}
