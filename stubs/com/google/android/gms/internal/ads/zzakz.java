package com.google.android.gms.internal.ads;

/**
 * Stand-in for the Google Mobile Ads SDK's internal mediation adapter creator. Ads never fill
 * here, so there is nothing to mediate.
 */
public class zzakz {
}
