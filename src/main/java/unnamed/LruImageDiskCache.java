package unnamed;

import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiskCache;

import java.io.File;
import java.io.IOException;

public class LruImageDiskCache extends LruDiskCache implements ImageDiskCache {

    public LruImageDiskCache(File cacheDir, File reserveCacheDir, NameGenerator nameGenerator,
                             long cacheMaxSize, int cacheMaxFileCount) throws IOException {
        super(cacheDir, reserveCacheDir, nameGenerator, cacheMaxSize, cacheMaxFileCount);
    }
}
