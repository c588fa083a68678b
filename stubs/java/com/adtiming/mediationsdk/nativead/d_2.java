// Stands in for the AdTiming mediation SDK's native-ad view (an ad service, not served), under the
// obfuscated name the app calls: the container that holds an ad's layout and is told its parts. No
// ad ever binds to it (requests answer "no fill"), so the parts are not kept.
package com.adtiming.mediationsdk.nativead;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

public class d_2 extends RelativeLayout {

    public d_2(Context context) {
        super(context);
    }

    public void setTitleView(View titleView) {
    }

    public void setMediaView(MediaView mediaView) {
    }

    public void setAdIconView(AdIconView adIconView) {
    }

    public void setCallToActionView(View callToActionView) {
    }
}
