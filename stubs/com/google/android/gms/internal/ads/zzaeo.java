package com.google.android.gms.internal.ads;

import unnamed.NativeContentAdListener;

/**
 * Stand-in for the Google Mobile Ads SDK's internal wrapper of a content ad loaded listener.
 */
public class zzaeo {

    public final NativeContentAdListener listener;

    public zzaeo(NativeContentAdListener listener) {
        this.listener = listener;
    }
}
