// Stands in for com.adtiming.mediationsdk.nativead.MediaView of AdTiming (an ad service, not
// served): the view of a native-ad layout that shows the ad's image or video.
package com.adtiming.mediationsdk.nativead;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MediaView extends FrameLayout {

    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
