package com.google.android.gms.internal.ads;

import unnamed.NativeAdOptionsWrapper;

/**
 * Stand-in for the Google Mobile Ads SDK's internal parcel of native ad options.
 */
public class zzaby {

    public final NativeAdOptionsWrapper options;

    public zzaby(NativeAdOptionsWrapper options) {
        this.options = options;
    }
}
