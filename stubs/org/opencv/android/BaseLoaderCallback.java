package org.opencv.android;

import android.content.Context;
import android.util.Log;

/**
 * Stands in for OpenCV for Android's BaseLoaderCallback: told the status of loading the OpenCV
 * library (0 success). Subclasses handle what they know and hand the rest here.
 */
public abstract class BaseLoaderCallback {
    public Context context;

    public BaseLoaderCallback(Context context) {
        this.context = context;
    }

    public void onManagerConnected(int status) {
        if (status != 0) {
            Log.e("OpenCV", "OpenCV loading failed, status " + status);
        }
    }
}
