// Stands in for com.google.android.gms.ads.AdRequest of AdMob (an ad service, not served): the
// request an ad is loaded with. Every request answers "no fill" (NoFill), so it carries nothing.
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {

        // Test devices only matter to a real ad server.
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
