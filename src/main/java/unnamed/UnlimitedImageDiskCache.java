package unnamed;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;

import java.io.File;

public class UnlimitedImageDiskCache extends UnlimitedDiskCache implements ImageDiskCache {

    public UnlimitedImageDiskCache(File cacheDir, File reserveCacheDir, NameGenerator nameGenerator) {
        super(cacheDir, reserveCacheDir, nameGenerator);
    }
}
