package unnamed;

/**
 * Stand-in for the Google Mobile Ads SDK's AdRequest. Ads never fill here, so the request
 * carries nothing; `request` is the form the ad's zza takes.
 */
public class AdRequest {

    public final AdRequest request = this;

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
