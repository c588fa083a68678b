// Stands in for the AdTiming mediation SDK's interstitial (an ad service, not served), under the
// obfuscated names the app calls: a(listener) sets the listener, a() tells whether an ad is ready,
// b() shows it, c() loads again. Every request answers "no fill": no ad is ever ready, a load reports
// the ad as unavailable, and a show fails and then, like the load it starts, reports it unavailable.
package com.adtiming.mediationsdk.e;

public class a_2 {

    private static b_2 listener;

    public static void a(b_2 adListener) {
        listener = adListener;
    }

    public static boolean a() {
        return false;
    }

    public static void b() {
        if (listener != null) {
            listener.a(null, new com.adtiming.mediationsdk.utils.d.a_2());
            listener.a(false);
        }
    }

    public static void c() {
        if (listener != null) {
            listener.a(false);
        }
    }
}
