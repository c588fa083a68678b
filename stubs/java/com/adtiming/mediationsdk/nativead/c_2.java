// Stands in for the AdTiming mediation SDK's native-ad listener (an ad service, not served), under
// the obfuscated name the app calls. The stand-in only ever calls onAdFailed ("no fill").
package com.adtiming.mediationsdk.nativead;

public interface c_2 {

    void onAdReady(a_2 nativeAd);

    void onAdClicked();

    void onAdFailed(String reason);
}
