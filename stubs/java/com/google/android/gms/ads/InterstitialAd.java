// Stands in for com.google.android.gms.ads.InterstitialAd of AdMob (an ad service, not served): a
// full-screen ad. Its requests answer "no fill", so it is never loaded and has nothing to show.
package com.google.android.gms.ads;

public class InterstitialAd {

    private AdListener adListener;

    public void setAdListener(AdListener listener) {
        this.adListener = listener;
    }

    public void loadAd(AdRequest request) {
        NoFill.answer(new NoFill.Ad() {
            @Override
            public AdListener listener() {
                return adListener;
            }
        });
    }

    public boolean isLoaded() {
        return false;
    }

    // Nothing is ever loaded, so there is nothing to show.
    public void show() {
    }
}
