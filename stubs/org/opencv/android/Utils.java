package org.opencv.android;

import android.graphics.Bitmap;

import org.opencv.core.CvType;
import org.opencv.core.Mat;

/**
 * Stands in for OpenCV for Android's Utils: copies pixels between a Bitmap and a Mat, the Mat
 * being 8-bit RGBA (CV_8UC4) as OpenCV for Android keeps bitmaps.
 */
public class Utils {

    // The Mat becomes the bitmap's size, CV_8UC4 in R, G, B, A order.
    public static void bitmapToMat(Bitmap bmp, Mat mat) {
        int w = bmp.getWidth(), h = bmp.getHeight();
        int[] pixels = new int[w * h];
        bmp.getPixels(pixels, 0, w, 0, 0, w, h);
        byte[] rgba = new byte[w * h * 4];
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            rgba[i * 4] = (byte) (p >> 16);
            rgba[i * 4 + 1] = (byte) (p >> 8);
            rgba[i * 4 + 2] = (byte) p;
            rgba[i * 4 + 3] = (byte) (p >>> 24);
        }
        mat.create(h, w, CvType.CV_8UC4);
        mat.put(0, 0, rgba);
    }

    // The Mat must be the bitmap's size and 8-bit with 1 (gray), 3 (RGB) or 4 (RGBA) channels.
    public static void matToBitmap(Mat mat, Bitmap bmp) {
        int w = bmp.getWidth(), h = bmp.getHeight(), cn = mat.channels();
        if (mat.cols() != w || mat.rows() != h || mat.depth() != CvType.CV_8U || cn == 2 || cn > 4) {
            throw new IllegalArgumentException("Mat " + mat + " does not fit a " + w + "x" + h + " bitmap");
        }
        byte[] data = new byte[w * h * cn];
        mat.get(0, 0, data);
        int[] pixels = new int[w * h];
        for (int i = 0; i < pixels.length; i++) {
            int r = data[i * cn] & 0xff;
            int g = cn == 1 ? r : data[i * cn + 1] & 0xff;
            int b = cn == 1 ? r : data[i * cn + 2] & 0xff;
            int a = cn == 4 ? data[i * cn + 3] & 0xff : 0xff;
            pixels[i] = a << 24 | r << 16 | g << 8 | b;
        }
        bmp.setPixels(pixels, 0, w, 0, 0, w, h);
    }
}
