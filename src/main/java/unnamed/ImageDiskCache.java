package unnamed;

import com.nostra13.universalimageloader.cache.disc.DiskCache;

/**
 * The pager's disk cache, Universal Image Loader's DiskCache.
 */
public interface ImageDiskCache extends DiskCache {
}
