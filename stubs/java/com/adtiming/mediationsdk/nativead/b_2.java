// Stands in for the AdTiming mediation SDK's native ad (an ad service, not served), under the
// obfuscated names the app calls: a() loads, a(view) registers the ad view. Every load answers
// "no fill" through the listener's onAdFailed.
package com.adtiming.mediationsdk.nativead;

import android.app.Activity;

public class b_2 {

    private final c_2 listener;

    public b_2(Activity activity, String placementId, c_2 listener) {
        this.listener = listener;
    }

    public void a() {
        listener.onAdFailed("No Fill");
    }

    // No ad ever loads, so there is nothing to bind to the view.
    public void a(d_2 adView) {
    }
}
