package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.IBinder;

import org.opencv.android.BaseLoaderCallback;
import org.opencv.android.StaticHelper;

/**
 * Stands in for OpenCV for Android's helper that binds the OpenCV Manager service. No such
 * service exists here: once bound it loads the library from the org.openpnp:opencv jar, and an
 * install request reports failure.
 */
public class OpenCvEngineConnector {
    public final String version;
    public final Context context;
    public final BaseLoaderCallback callback;

    public ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            callback.onManagerConnected(StaticHelper.loadLibrary("opencv_java") ? 0 : 255);
            context.unbindService(this);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    public OpenCvEngineConnector(String version, Context context, BaseLoaderCallback callback) {
        this.version = version;
        this.context = context;
        this.callback = callback;
    }

    // There is no OpenCV Manager to install: status 2 (market error).
    public static void installService(Context context, BaseLoaderCallback callback) {
        callback.onManagerConnected(2);
    }
}
