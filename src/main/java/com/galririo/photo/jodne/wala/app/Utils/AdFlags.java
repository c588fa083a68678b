package com.galririo.photo.jodne.wala.app.Utils;

/**
 * Remembers which interstitials were already shown, so the screens alternate between the ad
 * path and the direct path.
 */
public class AdFlags {

    private static boolean splashShown = false;
    private static boolean interstitialShown = false;
    private static boolean adShown = false;

    public static void setSplashShown(boolean shown) {
        splashShown = shown;
    }

    public static boolean isInterstitialShown() {
        return interstitialShown;
    }

    public static void setInterstitialShown(boolean shown) {
        interstitialShown = shown;
    }

    public static boolean isAdShown() {
        return adShown;
    }

    public static void setAdShown(boolean shown) {
        adShown = shown;
    }
}
