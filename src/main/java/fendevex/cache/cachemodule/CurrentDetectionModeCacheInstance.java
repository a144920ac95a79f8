/*
 * Holds one process-wide cache of Integer detection modes, created when the class loads, with the
 * empty MemoryCache subclass below as its storage.
 */
package fendevex.cache.cachemodule;

import fendevex.cache.ICache;
import fendevex.cache.ICacheInstance;
import fendevex.cache.MemoryCache;

//当前检测模式的缓存（key: mac_meshAddress_getCurrentDetectionMode，放内存中管理）
public class CurrentDetectionModeCacheInstance extends ICacheInstance<Integer> {

    private static CurrentDetectionModeCacheInstance instance = new CurrentDetectionModeCacheInstance(new CurrentDetectionModeCache());

    public CurrentDetectionModeCacheInstance(ICache cache) {
        super(cache);
    }

    public static CurrentDetectionModeCacheInstance getInstance() {
        return instance;
    }

    /**
     * An empty subclass that only fixes the entry type to Integer.
     */
    public static class CurrentDetectionModeCache extends MemoryCache<Integer> {

    }
}
