// Stands in for com.google.android.gms.ads.formats.UnifiedNativeAd of AdMob (an ad service, not
// served): a loaded native ad and its texts. Requests answer "no fill", so no instance is ever made.
package com.google.android.gms.ads.formats;

public abstract class UnifiedNativeAd {

    public abstract String getHeadline();

    public abstract String getBody();

    public abstract String getCallToAction();

    public abstract void destroy();

    public interface OnUnifiedNativeAdLoadedListener {
        void onUnifiedNativeAdLoaded(UnifiedNativeAd nativeAd);
    }
}
