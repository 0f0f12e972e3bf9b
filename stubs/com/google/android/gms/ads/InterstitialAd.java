/*
 * Stand-in for Google Mobile Ads' InterstitialAd (play-services-ads 19 and older, not served by
 * Maven Central). No ad ever loads, so isLoaded() answers false and callers take their no-ad path.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest adRequest) {
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
