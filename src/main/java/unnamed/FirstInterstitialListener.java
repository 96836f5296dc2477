package unnamed;

import com.google.android.gms.ads.AdListener;

import melmelio.cam.doc.scanner.MainActivity;

/**
 * Loads MainActivity's first interstitial again once the shown one is closed.
 */
public class FirstInterstitialListener extends AdListener {

    public final MainActivity activity;

    public FirstInterstitialListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAdClosed() {
        MainActivity.loadFirstInterstitial(activity);
    }
}
