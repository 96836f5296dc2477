package unnamed;

import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import melmelio.cam.doc.scanner.MainActivity;

/**
 * Listener of MainActivity's Facebook interstitial 1. MainActivity makes a new interstitial on
 * every resume, so a dismissed one needs nothing more.
 */
public class FbInterstitial1Listener implements InterstitialAdListener {

    public final MainActivity activity;

    public FbInterstitial1Listener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onInterstitialDismissed(InterstitialAd ad) {
    }
}
