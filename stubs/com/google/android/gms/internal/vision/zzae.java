package com.google.android.gms.internal.vision;

import android.graphics.Rect;

/**
 * Stand-in for a recognized line of the Mobile Vision text recognizer: its text (zzfg), the
 * block it belongs to (zzfj), its number within that block (zzfk) and its box in the image.
 */
public class zzae {

    public String zzfg;
    public int zzfj;
    public int zzfk;
    public Rect box;

    public zzae(String text, int block, int line, Rect box) {
        zzfg = text;
        zzfj = block;
        zzfk = line;
        this.box = box;
    }
}
