package com.google.android.gms.internal.ads;

import android.os.RemoteException;

/**
 * Stand-in for the Google Mobile Ads SDK's internal native ad loader builder. No ad ever loads,
 * so the listeners and options handed to it are never called and it keeps none of them.
 */
public class zzvn {

    public void zza(zzaeo contentAdListener) throws RemoteException {
    }

    public void zza(zzaby options) throws RemoteException {
    }

    public void zzb(zzuc adListener) throws RemoteException {
    }

    /** Builds the loader: this stand-in is its own loader. */
    public zzvn zzpd() throws RemoteException {
        return this;
    }
}
