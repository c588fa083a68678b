// Stands in for AdMob's OnInitializationCompleteListener (an ad service, not served): told when
// MobileAds.initialize is done.
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {

    void onInitializationComplete(InitializationStatus status);
}
