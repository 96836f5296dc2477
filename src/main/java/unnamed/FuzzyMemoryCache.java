package unnamed;

import com.nostra13.universalimageloader.cache.memory.MemoryCache;
import com.nostra13.universalimageloader.cache.memory.impl.FuzzyKeyMemoryCache;

import java.util.Comparator;

public class FuzzyMemoryCache extends FuzzyKeyMemoryCache {

    public FuzzyMemoryCache(MemoryCache cache, Comparator<String> keyComparator) {
        super(cache, keyComparator);
    }
}
