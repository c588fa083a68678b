// Stands in for com.facebook.ads.NativeAd of Audience Network (an ad service, not served): a native
// ad. Its request answers "no fill" through the listener's onError, so it never holds an ad.
package com.facebook.ads;

import android.content.Context;

public class NativeAd implements Ad {

    private NativeAdListener listener;

    public NativeAd(Context context, String placementId) {
    }

    public void setAdListener(NativeAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        if (listener != null) {
            listener.onError(this, new AdError());
        }
    }

    // No ad was ever loaded, so there is no valid ad.
    public boolean isAdInvalidated() {
        return true;
    }

    // No view is ever registered for an ad that never loads.
    public void unregisterView() {
    }
}
