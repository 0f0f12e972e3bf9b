/*
 * Stand-in for Google Mobile Ads' AdRequest (play-services-ads, not served by Maven Central).
 * It carries nothing: no ad is ever requested from a network.
 */
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
