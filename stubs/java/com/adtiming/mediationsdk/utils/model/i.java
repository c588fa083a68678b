// Stands in for the AdTiming mediation SDK's placement scene (an ad service, not served), under the
// obfuscated name the app calls; the app reads nothing from it.
package com.adtiming.mediationsdk.utils.model;

public class i {
}
