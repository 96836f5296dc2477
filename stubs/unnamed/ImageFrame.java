package unnamed;

import android.graphics.Bitmap;
import android.graphics.ImageFormat;

import java.nio.ByteBuffer;

/**
 * Stand-in for the Mobile Vision Frame: the image to recognize, as a bitmap or as raw image data
 * described by its metadata.
 */
public class ImageFrame {

    public final Metadata metadata = new Metadata();
    public Bitmap bitmap;
    public ByteBuffer imageData;

    public ImageFrame(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public static class Metadata {
        public int width;
        public int height;
        public int format = ImageFormat.NV21;
        // In quarter turns.
        public int rotation;
    }
}
