// Stands in for com.google.android.gms.ads.AdListener of AdMob (an ad service, not served): the
// callbacks of a banner, interstitial or native-ad request. The stand-ins only ever call
// onAdFailedToLoad, because every request answers "no fill".
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClosed() {
    }
}
