// Stands in for AdMob's InitializationStatus (an ad service, not served): what initialisation
// reports; the app reads nothing from it.
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
