package com.google.android.gms.internal.vision;

import android.graphics.Rect;

/**
 * Stand-in for the Mobile Vision recognition options: the region of the image to recognize
 * (zzfl); an empty Rect means the whole image.
 */
public class zzag {

    public final Rect zzfl;

    public zzag(Rect region) {
        zzfl = region;
    }
}
