package unnamed;

import com.google.android.gms.ads.AdListener;

import melmelio.cam.doc.scanner.MainActivity;

/**
 * The native ad loader's AdListener on MainActivity; the project handles none of its events.
 */
public class AdMobNativeListener extends AdListener {

    public final MainActivity activity;

    public AdMobNativeListener(MainActivity activity) {
        this.activity = activity;
    }
}
