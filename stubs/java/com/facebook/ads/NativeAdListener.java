// Stands in for com.facebook.ads.NativeAdListener of Audience Network (an ad service, not served):
// the callbacks of a native-ad request. The stand-in only ever calls onError ("no fill").
package com.facebook.ads;

public interface NativeAdListener {

    void onMediaDownloaded(Ad ad);

    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);
}
