package com.google.android.gms.internal.ads;

import android.util.Log;

/**
 * Stand-in for the Google Mobile Ads SDK's internal logger.
 */
public class zzayu {

    public static void zzc(String message, Throwable t) {
        Log.e("Ads", message, t);
    }

    public static void zzd(String message, Throwable t) {
        Log.w("Ads", message, t);
    }
}
