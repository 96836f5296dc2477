package unnamed;

import android.content.Context;

import com.nostra13.universalimageloader.core.DefaultConfigurationFactory;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;

import org.opencv.core.CvType;
import org.opencv.core.Mat;

import java.io.File;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Static helpers: the corner matrix of a perspective warp, and the image loader's threads and
 * cache folders.
 */
public class CornerMatBuilder {

    // Four points as one CV_32FC2 column, in the order given, for getPerspectiveTransform.
    public static Mat build(List<Point2d> corners) {
        Mat mat = new Mat(4, 1, CvType.CV_32FC2);
        for (int i = 0; i < 4; i++) {
            mat.put(i, 0, corners.get(i).x, corners.get(i).y);
        }
        return mat;
    }

    public static Executor createExecutor(int size, int priority, QueueProcessingType type) {
        return DefaultConfigurationFactory.createExecutor(size, priority, type);
    }

    public static Executor threadPool(int size, int priority, QueueProcessingType type) {
        return DefaultConfigurationFactory.createExecutor(size, priority, type);
    }

    public static ThreadFactory threadFactory(final int priority, final String prefix) {
        final AtomicInteger count = new AtomicInteger(1);
        return new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, prefix + count.getAndIncrement());
                t.setPriority(priority);
                return t;
            }
        };
    }

    public static File getCacheDirectory(Context context) {
        return StorageUtils.getCacheDirectory(context);
    }

    public static File getAppCacheDirectory(Context context, boolean preferExternal) {
        return StorageUtils.getCacheDirectory(context, preferExternal);
    }
}
