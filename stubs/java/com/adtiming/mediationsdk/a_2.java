// Stands in for the AdTiming mediation SDK's entry point (an ad service, not served), under the
// obfuscated name the app calls: a(activity, appKey, callback) starts the SDK, a() tells whether it
// is started. Starting needs nothing here, so it succeeds at once; its ads then answer "no fill".
package com.adtiming.mediationsdk;

import android.app.Activity;

public class a_2 {

    private static boolean initialized;

    public static void a(Activity activity, String appKey, b_2 callback) {
        initialized = true;
        callback.onSuccess();
    }

    public static boolean a() {
        return initialized;
    }
}
