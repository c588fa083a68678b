// Stands in for com.adtiming.mediationsdk.nativead.AdIconView of AdTiming (an ad service, not
// served): the view of a native-ad layout that shows the ad's icon.
package com.adtiming.mediationsdk.nativead;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdIconView extends FrameLayout {

    public AdIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
