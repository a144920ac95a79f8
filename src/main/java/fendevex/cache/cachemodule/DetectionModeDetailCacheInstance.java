/*
 * Holds one process-wide cache of DetectMode values, created when the class loads, with the empty
 * MemoryCache subclass below as its storage.
 */
package fendevex.cache.cachemodule;

import fendevex.cache.ICache;
import fendevex.cache.ICacheInstance;
import fendevex.cache.MemoryCache;
import fendevex.model.json.DetectMode;

//检测模式参数的缓存（key: mac_meshAddress_getDetectionMode，放内存中管理）
public class DetectionModeDetailCacheInstance extends ICacheInstance<DetectMode> {

    private static DetectionModeDetailCacheInstance instance = new DetectionModeDetailCacheInstance(new DetectionModeDetailCache());

    /**
     * The constructor is public, so further instances over another ICache can exist beside the one
     * getInstance returns.
     */
    public DetectionModeDetailCacheInstance(ICache cache) {
        super(cache);
    }

    public static DetectionModeDetailCacheInstance getInstance() {
        return instance;
    }

    public static class DetectionModeDetailCache extends MemoryCache<DetectMode> {

    }
}
