// Stands in for the AdTiming mediation SDK's error (an ad service, not served), under the obfuscated
// name the app calls; the app reads nothing from it.
package com.adtiming.mediationsdk.utils.d;

public class a_2 {
}
