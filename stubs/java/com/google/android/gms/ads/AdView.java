// Stands in for com.google.android.gms.ads.AdView of AdMob (an ad service, not served): the banner
// view of a layout. Its requests answer "no fill", so it stays empty.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    private AdListener adListener;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(AdListener listener) {
        this.adListener = listener;
    }

    public void loadAd(AdRequest request) {
        NoFill.answer(new NoFill.Ad() {
            @Override
            public AdListener listener() {
                return adListener;
            }
        });
    }
}
