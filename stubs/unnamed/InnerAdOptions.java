package unnamed;

/**
 * Stand-in for the Google Mobile Ads SDK's options nested in the native ad options; the project
 * sets none of them. The second constructor argument is unused.
 */
public class InnerAdOptions {

    public InnerAdOptions(Builder builder, Object unused) {
    }

    public static class Builder {
    }
}
