// Stands in for the AdTiming mediation SDK's interstitial listener (an ad service, not served), under
// the obfuscated name the app calls: a(boolean) is told whether an ad is available, a(scene, error)
// that a show failed; a(scene), b(scene) and c(scene) are the events of a shown ad.
package com.adtiming.mediationsdk.e;

import com.adtiming.mediationsdk.utils.d.a_2;
import com.adtiming.mediationsdk.utils.model.i;

public interface b_2 {

    void a(boolean available);

    void a(i scene, a_2 error);

    void a(i scene);

    void b(i scene);

    void c(i scene);
}
