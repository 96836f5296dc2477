package unnamed;

/**
 * Stand-in for the Google Mobile Ads SDK's AdRequest, built by either builder. Ads never fill
 * here, so the request carries nothing; `a` and `request` are the form the ad's zza takes.
 */
public class AdRequest {

    public final AdRequest a = this;
    public final AdRequest request = this;

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }

    /** The same builder under its other name; a() builds. */
    public static class a extends Builder {
        public AdRequest a() {
            return build();
        }
    }
}
