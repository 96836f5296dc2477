package unnamed;

import com.google.android.gms.ads.AdListener;

import melmelio.cam.doc.scanner.MainActivity;

/**
 * Loads MainActivity's second interstitial again once the shown one is closed.
 */
public class SecondInterstitialListener extends AdListener {

    public final MainActivity activity;

    public SecondInterstitialListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAdClosed() {
        MainActivity.loadSecondInterstitial(activity);
    }
}
