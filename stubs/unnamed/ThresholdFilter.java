package unnamed;

import catalano.imaging.FastBitmap;

/**
 * Stands in for the Catalano Framework's Bradley local threshold, which no registry here serves.
 * On a grayscale FastBitmap, a pixel turns black when it is darker than the mean of the 41x41
 * window around it by more than the fraction threshold, and white otherwise.
 */
public class ThresholdFilter {
    public static final int WINDOW = 41;
    // Brightness difference limit: 0.15 means 15 % darker than the local mean.
    public float threshold = 0.15f;

    public void applyInPlace(FastBitmap fb) {
        int w = fb.width, h = fb.height, r = WINDOW / 2;
        int[] p = fb.pixels;
        // Summed-area table of the gray level (blue channel), one row and column larger.
        long[] sum = new long[(w + 1) * (h + 1)];
        for (int y = 0; y < h; y++) {
            long row = 0;
            for (int x = 0; x < w; x++) {
                row += p[y * w + x] & 0xff;
                sum[(y + 1) * (w + 1) + x + 1] = sum[y * (w + 1) + x + 1] + row;
            }
        }
        for (int y = 0; y < h; y++) {
            int y1 = Math.max(0, y - r), y2 = Math.min(h, y + r + 1);
            for (int x = 0; x < w; x++) {
                int x1 = Math.max(0, x - r), x2 = Math.min(w, x + r + 1);
                long total = sum[y2 * (w + 1) + x2] - sum[y1 * (w + 1) + x2] - sum[y2 * (w + 1) + x1] + sum[y1 * (w + 1) + x1];
                int count = (x2 - x1) * (y2 - y1);
                boolean dark = (p[y * w + x] & 0xff) * count < total * (1.0f - threshold);
                p[y * w + x] = (p[y * w + x] & 0xff000000) | (dark ? 0 : 0xffffff);
            }
        }
    }
}
