package unnamed;

import java.util.Comparator;

/**
 * Memory cache keys are "uri_WIDTHxHEIGHT": two keys are equal when their uri parts are.
 */
public class CacheKeyComparator implements Comparator<String> {

    @Override
    public int compare(String key1, String key2) {
        return key1.substring(0, key1.lastIndexOf('_')).compareTo(key2.substring(0, key2.lastIndexOf('_')));
    }
}
