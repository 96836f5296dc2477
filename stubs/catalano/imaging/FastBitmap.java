package catalano.imaging;

import android.graphics.Bitmap;

/**
 * Stands in for the Catalano Framework's FastBitmap, which no registry here serves: the pixels of
 * a bitmap as one ARGB int array, for filters to work on in place.
 */
public class FastBitmap {
    public final int width;
    public final int height;
    public final int[] pixels;

    public FastBitmap(Bitmap bitmap) {
        width = bitmap.getWidth();
        height = bitmap.getHeight();
        pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
    }

    // A new ARGB_8888 bitmap of the current pixels.
    public Bitmap toBitmap() {
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }
}
