package unnamed;

import com.google.android.gms.ads.AdListener;

import melmelio.cam.doc.scanner.Bunch_to_single;

/**
 * Loads Bunch_to_single's interstitial again once the shown one is closed.
 */
public class InterstitialListener extends AdListener {

    public final Bunch_to_single activity;

    public InterstitialListener(Bunch_to_single activity) {
        this.activity = activity;
    }

    @Override
    public void onAdClosed() {
        Bunch_to_single.loadAd(activity);
    }
}
