/*
 * Unlike the SDK's NativeAdOptions builder, this one has no option setters.
 */
package unnamed;

/**
 * Stand-in for the Google Mobile Ads SDK's NativeAdOptions.
 */
public class NativeAdOptionsWrapper {

    public final InnerAdOptions innerOptions;

    public NativeAdOptionsWrapper(Builder builder) {
        innerOptions = builder.innerOptions;
    }

    public static class Builder {
        public InnerAdOptions innerOptions;

        public NativeAdOptionsWrapper build() {
            return new NativeAdOptionsWrapper(this);
        }
    }
}
