package unnamed;

import android.graphics.drawable.Drawable;

/**
 * Stand-in for the Google Mobile Ads SDK's NativeAd, with its image type.
 */
public class NativeAd {

    public static class Image {
        public final Drawable drawable;

        public Image(Drawable drawable) {
            this.drawable = drawable;
        }

        public Drawable getDrawable() {
            return drawable;
        }
    }
}
