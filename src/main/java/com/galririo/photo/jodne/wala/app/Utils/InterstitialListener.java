/*
 * Receives the three events InterstitialAdHelper forwards: ad loaded, ad failed with a message,
 * and ad closed.
 */
package com.galririo.photo.jodne.wala.app.Utils;

public interface InterstitialListener {
    public void onAdLoaded();
    public void onAdFailed(String errorString);
    public void onAdClosed();
}
