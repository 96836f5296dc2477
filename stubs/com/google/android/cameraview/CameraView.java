package com.google.android.cameraview;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

/**
 * Stand-in for the CameraView library's camera device view, which is not rebuilt here: there is no
 * camera, so the preview is a plain light area and takePicture delivers a JPEG of a plain light
 * 1920x1440 frame to every callback's onPictureTaken.
 */
public class CameraView extends View {

    public static final int FLASH_OFF = 0;
    public static final int FLASH_ON = 1;
    public static final int FLASH_AUTO = 3;

    public static final int FRAME_WIDTH = 1920;
    public static final int FRAME_HEIGHT = 1440;
    public static final int FRAME_COLOR = 0xFFF2F2F2;

    public ArrayList<Callback> callbacks = new ArrayList<Callback>();
    public int flash;

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(FRAME_COLOR);
    }

    public void addCallback(Callback callback) {
        callbacks.add(callback);
    }

    public void setFlash(int flash) {
        this.flash = flash;
    }

    // Opens the (absent) camera: tells each callback that it opened.
    public void start() {
        for (Callback callback : callbacks) {
            callback.onCameraOpened(this);
        }
    }

    // Closes the camera: tells each callback that it closed.
    public void stop() {
        for (Callback callback : callbacks) {
            callback.onCameraClosed(this);
        }
    }

    // The picture arrives later on the main thread, as a camera's capture does.
    public void takePicture() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                Bitmap frame = Bitmap.createBitmap(FRAME_WIDTH, FRAME_HEIGHT, Bitmap.Config.ARGB_8888);
                frame.eraseColor(FRAME_COLOR);
                ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
                frame.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
                frame.recycle();
                byte[] data = jpeg.toByteArray();
                for (Callback callback : new ArrayList<Callback>(callbacks)) {
                    callback.onPictureTaken(CameraView.this, data);
                }
            }
        });
    }

    public abstract static class Callback {
        public void onCameraOpened(CameraView cameraView) {
        }

        public void onCameraClosed(CameraView cameraView) {
        }

        public void onPictureTaken(CameraView cameraView, byte[] data) {
        }
    }
}
