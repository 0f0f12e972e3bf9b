/*
 * Builds a settings screen from the R.xml.setting preference resource and turns each entry into an
 * action. After the resource is loaded, onCreate looks up preferences by key and attaches a click
 * listener to each one. Two of them open in-app screens, three send the user to the app store, and
 * one opens a share chooser. The store links try the store app first and fall back to the web
 * page. The installed version name is read from the package manager and shown as the summary of
 * the Version entry.
 */
package com.minebex.overlay.emotions;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;

public class SettingActivity extends PreferenceFragment {

    /**
     * Reused by the ShareApp and PrivacyPolicy listeners; each click replaces it with a fresh
     * intent, so it holds only the last one built.
     */
    Intent launchIntent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before any findPreference call below, since the keys are looked up in the
        // hierarchy this inflates.
        addPreferencesFromResource(R.xml.setting);


        PackageManager manager = getActivity().getPackageManager();
        PackageInfo info = null;
        try {
            // Flags 0 asks for the basic PackageInfo only, and versionName needs nothing extra.
            info = manager.getPackageInfo(getActivity().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String version = info.versionName;


        // Each key passed to findPreference must match a key declared in R.xml.setting, because
        // findPreference returns null for an unknown key and the listener call would then fail.
        Preference licencePref = findPreference("Licence");
        licencePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {

                Intent intent = new Intent(getActivity().getApplicationContext(), LicenseActivity.class);
                startActivity(intent);
                // Returning true marks the click as handled, so no default preference handling
                // follows.
                return true;
            }
        });

        Preference moreAppsPref = findPreference("MoreApp");
        moreAppsPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                try {
                    // The market: scheme is served only by an installed store app. When none is
                    // present, startActivity throws ActivityNotFoundException, and the catch below
                    // retries with the equivalent web search address, which a browser can open.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:"
                            + getResources().getString(R.string.develper_name))));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/search?q=pub:"
                            + getResources().getString(R.string.develper_name))));
                }
                return true;
            }
        });

        Preference rateUsPref = findPreference("RateUs");
        rateUsPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {

                try {
                    // Same two-step fallback as MoreApp, but pointed at this app's own listing,
                    // built from its package name.
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + getActivity().getPackageName())));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=" + getActivity().getPackageName())));
                }
                return true;
            }
        });


        Preference shareAppPref = findPreference("ShareApp");
        shareAppPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                launchIntent = new Intent();
                launchIntent.setAction(Intent.ACTION_SEND);
                launchIntent.setType("text/plain");
                // The message text is the app name plus a store link built from the package name,
                // so it follows any renaming of the app or its package.
                String shareText = "Check out " + getResources().getString(R.string.app_name) + ", "
                        + "the free app for create best photo. " + "https://play.google.com/store/apps/details?id="
                        + getActivity().getPackageName();
                launchIntent.putExtra(Intent.EXTRA_TEXT, shareText);

                // createChooser wraps the send intent so the user picks the target app, under a
                // title that names this app.
                Intent shareIntent = Intent.createChooser(launchIntent, "Share " + getResources().getString(R.string.app_name));
                startActivity(shareIntent);
                return true;
            }
        });

        // Opens the same listing as RateUs, with the same store-app-then-web fallback.
        Preference updatePref = findPreference("Update");
        updatePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {

                try {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + getActivity().getPackageName())));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=" + getActivity().getPackageName())));
                }
                return true;
            }
        });

        Preference privacyPolicyPref = findPreference("PrivacyPolicy");
        privacyPolicyPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {

                launchIntent = new Intent(getActivity().getApplicationContext(), PrivacyPolicy.class);
                startActivity(launchIntent);
                return true;
            }
        });

        Preference versionPref = findPreference("Version");
        // Shows the versionName read at the start of onCreate under the Version entry.
        versionPref.setSummary(version);
    }

}
