package com.google.android.gms.internal.ads;

import android.content.Context;

/**
 * Stand-in for the Google Mobile Ads SDK's internal client factory, which hands out native ad
 * loader builders. Ads are not rebuilt here: the loaders it builds never fill.
 */
public class zzve {

    public static zzve zzov() {
        return new zzve();
    }

    public zzvn zzb(Context context, String adUnitId, zzakz adapterCreator) {
        return new zzvn();
    }
}
