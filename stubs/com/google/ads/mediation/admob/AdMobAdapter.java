// Stand-in for Google Mobile Ads' AdMobAdapter (an ad service, not rebuilt): only its class names
// the network extras bundle.
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
