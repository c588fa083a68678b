// Stands in for com.lazygeniouz.house.ads.HouseAdsInterstitial of the house-ads library (an ad
// service, not served), under the obfuscated names the app calls: a() loads, b() tells whether an ad
// is loaded, c() shows it, a(listener) sets the listener. Every load answers "no fill", so no ad is
// ever loaded or shown.
package com.lazygeniouz.house.ads;

import android.content.Context;

import com.lazygeniouz.house.ads.b.a_2;

public class HouseAdsInterstitial {

    private a_2 listener;

    public HouseAdsInterstitial(Context context, String url) {
    }

    public void a(a_2 adListener) {
        this.listener = adListener;
    }

    public void a() {
        if (listener != null) {
            listener.a(new Exception("No Fill"));
        }
    }

    public boolean b() {
        return false;
    }

    // Nothing is ever loaded, so there is nothing to show.
    public void c() {
    }
}
