// Part of the AdMob stand-in (an ad service, not served): how every ad request is answered. The
// answer is "no fill", given on the main thread after the request's round trip, to the listener the
// ad holds by then.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

class NoFill {

    /** An ad whose listener is read when the answer arrives, as it may be set after loadAd. */
    interface Ad {
        AdListener listener();
    }

    // AdMob's error code for "no fill".
    private static final int ERROR_CODE_NO_FILL = 3;

    // The delay stands for the ad server's round trip. It also keeps a caller that requests again
    // from onAdFailedToLoad (PhotoJodeFrameActivity) from spinning without a pause.
    private static final long ROUND_TRIP_MS = 500;

    static void answer(final Ad ad) {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                AdListener listener = ad.listener();
                if (listener != null) {
                    listener.onAdFailedToLoad(ERROR_CODE_NO_FILL);
                }
            }
        }, ROUND_TRIP_MS);
    }
}
