// Stands in for com.facebook.ads.Ad of Audience Network (an ad service, not served): any ad, as the
// listeners name it.
package com.facebook.ads;

public interface Ad {
}
