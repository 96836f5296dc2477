package unnamed;

import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.formats.NativeContentAdView;

import melmelio.cam.doc.scanner.MainActivity;
import melmelio.cam.doc.scanner.R;

/**
 * Told of a loaded content ad: inflates the ad view, fills it through MainActivity.bindContentAd
 * and shows it in MainActivity's ad_container.
 */
public class NativeContentAdListener {

    public final MainActivity activity;

    public NativeContentAdListener(MainActivity activity) {
        this.activity = activity;
    }

    public void onContentAdLoaded(ContentAd contentAd) {
        ViewGroup container = (ViewGroup) activity.findViewById(R.id.ad_container);
        NativeContentAdView adView = (NativeContentAdView) activity.getLayoutInflater()
                .inflate(R.layout.ad_content, container, false);
        MainActivity.bindContentAd(activity, contentAd, adView);
        container.removeAllViews();
        container.addView(adView);
        container.setVisibility(View.VISIBLE);
    }
}
