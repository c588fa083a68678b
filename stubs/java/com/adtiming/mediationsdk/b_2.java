// Stands in for the AdTiming mediation SDK's start callback (an ad service, not served), under the
// obfuscated name the app calls.
package com.adtiming.mediationsdk;

import com.adtiming.mediationsdk.utils.d.a_2;

public interface b_2 {

    void onSuccess();

    void onError(a_2 error);
}
