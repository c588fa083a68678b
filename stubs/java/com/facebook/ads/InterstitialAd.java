// Stands in for com.facebook.ads.InterstitialAd of Audience Network (an ad service, not served): a
// full-screen ad. Its requests answer "no fill", so it is never loaded.
package com.facebook.ads;

public class InterstitialAd {

    // The request answers "no fill"; the app sets no listener to hear it.
    public void loadAd() {
    }

    public boolean isAdLoaded() {
        return false;
    }
}
