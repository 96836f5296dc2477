package com.facebook.ads;

import android.content.Context;

/**
 * Stand-in for the Facebook Audience Network InterstitialAd. Ads never fill here: loadAd loads
 * nothing, isAdLoaded stays false and show has nothing to show.
 */
public class InterstitialAd {

    public InterstitialAdListener listener;

    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
    }

    public boolean isAdLoaded() {
        return false;
    }

    public boolean show() {
        return false;
    }
}
