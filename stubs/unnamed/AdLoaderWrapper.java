package unnamed;

import android.content.Context;

import com.google.android.gms.internal.ads.zzvn;

/**
 * Stand-in for the Google Mobile Ads SDK's AdLoader. Ads never fill here: loadAd loads nothing.
 */
public class AdLoaderWrapper {

    public final zzvn loader;

    public AdLoaderWrapper(Context context, zzvn loader) {
        this.loader = loader;
    }

    public void loadAd(AdRequest request) {
    }
}
