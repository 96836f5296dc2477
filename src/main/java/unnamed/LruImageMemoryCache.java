package unnamed;

import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;

public class LruImageMemoryCache extends LruMemoryCache {

    public LruImageMemoryCache(int maxSize) {
        super(maxSize);
    }
}
