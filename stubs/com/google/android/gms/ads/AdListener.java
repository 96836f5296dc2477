package com.google.android.gms.ads;

/**
 * Stand-in for the Google Mobile Ads SDK's AdListener: told when a shown ad is closed. Ads never
 * fill here, so no ad is shown and nothing calls it.
 */
public abstract class AdListener {

    public void onAdClosed() {
    }
}
