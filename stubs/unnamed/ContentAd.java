package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Google Mobile Ads SDK's NativeContentAd: the texts and images of one content
 * ad. Ads never fill here, so none is ever loaded.
 */
public class ContentAd extends NativeAd {

    public CharSequence headline, body, callToAction, advertiser;
    public List<NativeAd.Image> images = new ArrayList<>();
    public NativeAd.Image logo;

    public CharSequence getHeadline() {
        return headline;
    }

    public CharSequence getBody() {
        return body;
    }

    public CharSequence getCallToAction() {
        return callToAction;
    }

    public CharSequence getAdvertiser() {
        return advertiser;
    }

    public List<NativeAd.Image> getImages() {
        return images;
    }

    public NativeAd.Image getLogo() {
        return logo;
    }
}
