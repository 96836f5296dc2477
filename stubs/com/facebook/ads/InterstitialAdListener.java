package com.facebook.ads;

/**
 * Stand-in for the Facebook Audience Network InterstitialAdListener: told when a shown
 * interstitial is dismissed. Ads never fill here, so nothing calls it.
 */
public interface InterstitialAdListener {
    void onInterstitialDismissed(InterstitialAd ad);
}
