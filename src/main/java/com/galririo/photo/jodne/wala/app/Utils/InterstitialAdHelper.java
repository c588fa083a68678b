/*
 * Wraps an interstitial ad from a mediation SDK, tracking loading and available flags and
 * forwarding SDK callbacks to an InterstitialListener. The constructor registers one callback
 * object through the static a_2.a. Its methods update the flags and call the notify helpers, which
 * pass events to the listener set with setListener. show, resume and isReady call static SDK
 * methods, and show and resume do so only while adSdk is set.
 */
package com.galririo.photo.jodne.wala.app.Utils;

import android.app.Activity;

public class InterstitialAdHelper {
    private boolean loading = false;
    private boolean available = false;
    private com.adtiming.mediationsdk.e.a_2 adSdk = null;
    /**
     * The default listener ignores every event, so the notify helpers have a target before
     * setListener is called.
     */
    private InterstitialListener listener=new InterstitialListener() {
        @Override
        public void onAdLoaded() {

        }

        @Override
        public void onAdFailed(String errorString) {

        }

        @Override
        public void onAdClosed() {

        }
    };

    public InterstitialAdHelper(Activity activity, String placementId) {
        adSdk=new com.adtiming.mediationsdk.e.a_2();
        // The boolean callback clears loading and stores its flag in available. The error callback
        // reports the fixed text "failed". b and c clear both flags and then report loaded and
        // closed.
        com.adtiming.mediationsdk.e.a_2.a(new com.adtiming.mediationsdk.e.b_2() {
            @Override
            public void a(boolean isAvailable) {
                loading=false;
                available=isAvailable;
            }

            @Override
            public void a(com.adtiming.mediationsdk.utils.model.i scene, com.adtiming.mediationsdk.utils.d.a_2 error) {
                notifyFailed("failed");
            }

            @Override
            public void a(com.adtiming.mediationsdk.utils.model.i scene) {

            }

            @Override
            public void b(com.adtiming.mediationsdk.utils.model.i scene) {
                loading=false;
                available=false;
                notifyLoaded();
            }

            @Override
            public void c(com.adtiming.mediationsdk.utils.model.i scene) {
                loading=false;
                available=false;
                notifyClosed();
            }
        });
    }

    /**
     * Sets loading before calling the SDK's static b; only the callbacks clear it again.
     */
    public void show() {
        if (adSdk != null) {
            loading = true;
            com.adtiming.mediationsdk.e.a_2.b();
        }
    }

    public void resume(){
        if(adSdk!=null){
            com.adtiming.mediationsdk.e.a_2.c();
        }

    }

    /**
     * Reads the SDK's static a() directly rather than the available flag.
     */
    public boolean isReady() {
        return com.adtiming.mediationsdk.e.a_2.a();
    }

    public boolean isLoading() {
        return loading;
    }
    /**
     * Replaces the default no-op listener. Passing null makes the next callback throw a
     * NullPointerException when it calls the listener.
     */
    public void setListener(InterstitialListener listener) {
        this.listener = listener;
    }

    private void notifyLoaded() {
        listener.onAdLoaded();
    }

    private void notifyClosed() {
        listener.onAdClosed();
    }

    private void notifyFailed(String error) {
        listener.onAdFailed(error);
    }
}
