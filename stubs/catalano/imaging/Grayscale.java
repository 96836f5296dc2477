package catalano.imaging;

/**
 * Stands in for the Catalano Framework's Grayscale filter: each pixel becomes its luminance
 * (0.299 R + 0.587 G + 0.114 B) in all three channels; alpha is kept.
 */
public class Grayscale {

    // Converts in place.
    public void applyInPlace(FastBitmap fb) {
        int[] p = fb.pixels;
        for (int i = 0; i < p.length; i++) {
            int l = (int) (0.299 * ((p[i] >> 16) & 0xff) + 0.587 * ((p[i] >> 8) & 0xff) + 0.114 * (p[i] & 0xff));
            p[i] = (p[i] & 0xff000000) | l << 16 | l << 8 | l;
        }
    }
}
