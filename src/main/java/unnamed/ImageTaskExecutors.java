/*
 * Holds the executors that image tasks run on, taken from an ImageLoaderConfig, plus a task
 * distributor and shared state: a synchronized Integer-to-String map, per-key locks, and closed,
 * paused and cancelled flags. refreshExecutors swaps in new default pools after a shutdown, so
 * work can be submitted again.
 */
package unnamed;

import com.nostra13.universalimageloader.core.DefaultConfigurationFactory;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;

public class ImageTaskExecutors {

    public final ImageLoaderConfig config;
    public final Map<Integer, String> titleCache = Collections.synchronizedMap(new HashMap<>());
    /**
     * Keys are held weakly, so a lock entry can disappear once no other reference to its key
     * string remains; a WeakHashMap is not synchronized on its own.
     */
    public final Map<String, ReentrantLock> keyLocks = new WeakHashMap<>();


    public final AtomicBoolean closed = new AtomicBoolean(false);
    public final AtomicBoolean paused = new AtomicBoolean(false);
    public final AtomicBoolean cancelled = new AtomicBoolean(false);
    public final Object lock = new Object();
    public Executor loadExecutor;// taskExecutor by default
    public Executor decodeExecutor;// taskExecutorForCachedImages by default
    public Executor cachedExecutor;



    public ImageTaskExecutors(ImageLoaderConfig poolConfig) {
        this.config = poolConfig;
        loadExecutor = config.taskExecutor;
        decodeExecutor = config.taskExecutorForCachedImages;
        cachedExecutor = DefaultConfigurationFactory.createTaskDistributor();
    }

    // Recreates the default pools when they have been shut down.
    public final void refreshExecutors() {
        // The cast assumes that a non-custom executor is an ExecutorService. Each replacement pool
        // is built from the config's thread pool size, thread priority and task processing type.
        if (!config.customExecutor && ((ExecutorService) loadExecutor).isShutdown()) {
            loadExecutor = DefaultConfigurationFactory.createExecutor(config.threadPoolSize, config.threadPriority, config.tasksProcessingType);
        }
        if (!config.customExecutorForCachedImages && ((ExecutorService) decodeExecutor).isShutdown()) {
            decodeExecutor = DefaultConfigurationFactory.createExecutor(config.threadPoolSize, config.threadPriority, config.tasksProcessingType);
        }
    }
}
