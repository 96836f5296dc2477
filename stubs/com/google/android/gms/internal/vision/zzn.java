package com.google.android.gms.internal.vision;

import unnamed.ImageFrame;

/**
 * Stand-in for the Mobile Vision frame description handed to the recognizer: size and rotation
 * (in quarter turns) taken from a frame's metadata.
 */
public class zzn {

    public int width;
    public int height;
    public int rotation;

    public static zzn zzc(ImageFrame frame) {
        zzn info = new zzn();
        info.width = frame.metadata.width;
        info.height = frame.metadata.height;
        info.rotation = frame.metadata.rotation;
        return info;
    }
}
