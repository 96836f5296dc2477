package com.google.android.gms.internal.vision;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * Stand-in for the Mobile Vision bitmap helper: turns a frame's bitmap upright by its rotation.
 */
public class zzp {

    public static Bitmap zzb(Bitmap bitmap, zzn info) {
        if (info.rotation == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(info.rotation * 90);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
