// Stands in for com.facebook.ads.NativeAdView of Audience Network (an ad service, not served):
// renders a loaded native ad as a view. No ad ever loads (no fill), so the view is empty.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class NativeAdView {

    public enum Type {
        HEIGHT_300
    }

    public static View render(Context context, NativeAd nativeAd, Type type, NativeAdViewAttributes attributes) {
        return new View(context);
    }
}
