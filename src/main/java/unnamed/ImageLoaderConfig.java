/*
 * Turns a mutable Builder into Universal Image Loader's ImageLoaderConfiguration. The constructor
 * copies the executor, thread and queue settings into final fields. It passes the executors, the
 * memory and disk caches, the downloader, the decoder and the default display options to the
 * library builder, then builds the configuration once.
 */
package unnamed;

import android.content.Context;

import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.MemoryCache;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.decode.ImageDecoder;

import java.util.concurrent.Executor;

/**
 * The image loader's settings. The builder's fields are set directly; the constructor turns them
 * into Universal Image Loader's ImageLoaderConfiguration.
 */
public class ImageLoaderConfig {

    /**
     * This is the built library configuration; the other final fields keep copies of builder
     * values alongside it.
     */
    public final ImageLoaderConfiguration configuration;
    public final Executor taskExecutor;
    public final Executor taskExecutorForCachedImages;
    public final boolean customExecutor;
    public final boolean customExecutorForCachedImages;
    public final int threadPoolSize;
    public final int threadPriority;
    public final QueueProcessingType tasksProcessingType;

    public ImageLoaderConfig(Builder builder, Object unused) {
        taskExecutor = builder.taskExecutor;
        taskExecutorForCachedImages = builder.taskExecutorForCachedImages;
        customExecutor = builder.customExecutor;
        customExecutorForCachedImages = builder.customExecutorForCachedImages;
        threadPoolSize = builder.threadPoolSize;
        threadPriority = builder.threadPriority;
        tasksProcessingType = builder.tasksProcessingOrder;
        // defaultDisplayImageOptions must be set before construction, because its options are read
        // here; a null value throws NullPointerException.
        ImageLoaderConfiguration.Builder b = new ImageLoaderConfiguration.Builder(builder.context)
                .taskExecutor(taskExecutor)
                .taskExecutorForCachedImages(taskExecutorForCachedImages)
                .memoryCache(builder.memoryCache)
                .diskCache(builder.diskCache)
                .imageDownloader(builder.downloader)
                .imageDecoder(builder.decoder)
                .defaultDisplayImageOptions(builder.defaultDisplayImageOptions.options);
        // Debug logging is added only when writeLogs is true; otherwise the library's default is
        // kept.
        if (builder.writeLogs) {
            b.writeDebugLogs();
        }
        configuration = b.build();
    }

    public static class Builder {
        public final Context context;
        public Executor taskExecutor;
        public Executor taskExecutorForCachedImages;
        public boolean customExecutor;
        public boolean customExecutorForCachedImages;
        /**
         * These defaults come from the library builder's own constants, so an untouched Builder
         * keeps the library's thread pool size and priority.
         */
        public int threadPoolSize = ImageLoaderConfiguration.Builder.DEFAULT_THREAD_POOL_SIZE;
        public int threadPriority = ImageLoaderConfiguration.Builder.DEFAULT_THREAD_PRIORITY;
        /**
         * Tasks run first in, first out unless this field is changed.
         */
        public QueueProcessingType tasksProcessingOrder = QueueProcessingType.FIFO;
        public boolean denyCacheImageMultipleSizesInMemory;
        public DiskCache diskCache;
        public FileNameGenerator diskCacheFileNameGenerator;
        public long diskCacheSize;
        public int diskCacheFileCount;
        public MemoryCache memoryCache;
        public int memoryCacheSize;
        public com.nostra13.universalimageloader.core.download.ImageDownloader downloader;
        public ImageDecoder decoder;
        public DisplayOptions defaultDisplayImageOptions;
        public boolean writeLogs;

        public Builder(Context context) {
            // Storing the application context keeps the builder from holding a reference to any
            // Activity passed in.
            this.context = context.getApplicationContext();
        }
    }
}
