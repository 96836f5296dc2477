/*
 * Holds a built DisplayImageOptions for the image loader. Its Builder keeps plain fields whose
 * defaults keep images out of the memory and disk caches, decode them with power-of-two
 * downsampling and ignore EXIF. build() copies these fields into the library's builder.
 */
package unnamed;

import android.graphics.BitmapFactory;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;

/**
 * How the pager shows one page: Universal Image Loader's DisplayImageOptions.
 */
public class DisplayOptions {

    public final DisplayImageOptions options;

    public DisplayOptions(DisplayImageOptions options) {
        this.options = options;
    }

    public static class Builder {
        public boolean cacheInMemory = false;
        public boolean cacheOnDisk = false;
        public ImageScaleType scaleType = ImageScaleType.IN_SAMPLE_POWER_OF_2;
        /**
         * This is a fresh BitmapFactory.Options with no fields set, passed on as the decoding
         * options.
         */
        public BitmapFactory.Options decodingOptions = new BitmapFactory.Options();
        public boolean considerExif = false;
        public BitmapDisplayer displayer;

        public DisplayOptions build() {
            DisplayImageOptions.Builder b = new DisplayImageOptions.Builder()
                    .cacheInMemory(cacheInMemory)
                    .cacheOnDisk(cacheOnDisk)
                    .imageScaleType(scaleType)
                    .decodingOptions(decodingOptions)
                    .considerExifParams(considerExif);
            // A null displayer leaves the library builder's default displayer in place.
            if (displayer != null) {
                b.displayer(displayer);
            }
            return new DisplayOptions(b.build());
        }
    }
}
