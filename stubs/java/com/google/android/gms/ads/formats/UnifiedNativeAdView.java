// Stands in for com.google.android.gms.ads.formats.UnifiedNativeAdView of AdMob (an ad service, not
// served): the root view of a native-ad layout (ad_unified), told its parts and its ad. No ad ever
// loads (requests answer "no fill"), so nothing is bound and the parts are not kept.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class UnifiedNativeAdView extends FrameLayout {

    public UnifiedNativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHeadlineView(View view) {
    }

    public void setBodyView(View view) {
    }

    public void setCallToActionView(View view) {
    }

    public void setNativeAd(UnifiedNativeAd nativeAd) {
    }
}
