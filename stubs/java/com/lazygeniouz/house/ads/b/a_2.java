// Stands in for the house-ads library's interstitial listener (an ad service, not served), under the
// obfuscated names the app calls: a(exception) is told that a load failed, b() that the ad closed;
// a(), c() and d() are its events of a loaded or shown ad. The stand-in only ever calls a(exception)
// ("no fill").
package com.lazygeniouz.house.ads.b;

public interface a_2 {

    void a();

    void a(Exception e);

    void b();

    void c();

    void d();
}
