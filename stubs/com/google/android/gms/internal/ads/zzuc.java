package com.google.android.gms.internal.ads;

import com.google.android.gms.ads.AdListener;

/**
 * Stand-in for the Google Mobile Ads SDK's internal wrapper of an AdListener.
 */
public class zzuc {

    public final AdListener listener;

    public zzuc(AdListener listener) {
        this.listener = listener;
    }
}
