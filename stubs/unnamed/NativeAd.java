package unnamed;

import android.graphics.drawable.Drawable;

/**
 * Stand-in for the Google Mobile Ads SDK's NativeAd, with its image type `b`.
 */
public class NativeAd {

    public static class b {
        public final Drawable drawable;

        public b(Drawable drawable) {
            this.drawable = drawable;
        }

        public Drawable getDrawable() {
            return drawable;
        }
    }
}
