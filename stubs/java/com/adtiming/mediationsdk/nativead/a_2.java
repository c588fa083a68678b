// Stands in for the AdTiming mediation SDK's native-ad info (an ad service, not served), under the
// obfuscated names the app calls: a() the title, c() the call-to-action text. Requests answer
// "no fill", so no instance is ever made.
package com.adtiming.mediationsdk.nativead;

public interface a_2 {

    String a();

    String c();
}
