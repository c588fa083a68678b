// Stands in for com.facebook.ads.AdError of Audience Network (an ad service, not served): the error
// a failed request reports; here always "no fill".
package com.facebook.ads;

public class AdError {
}
