package unnamed;

import android.content.Context;

import com.google.android.gms.ads.AdListener;

/**
 * Stand-in for the Google Mobile Ads SDK's InterstitialAd. Ads never fill here: a load loads
 * nothing, isLoaded stays false and show has nothing to show.
 */
public class InterstitialAdWrapper {

    public final Ad ad = new Ad();
    public AdListener adListener;

    public InterstitialAdWrapper(Context context) {
    }

    public boolean isLoaded() {
        return false;
    }

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }

    public static class Ad {
        public String adUnitId;

        public void setAdUnitId(String adUnitId) {
            this.adUnitId = adUnitId;
        }

        public void zza(AdRequest request) {
        }

        public void show() {
        }
    }
}
