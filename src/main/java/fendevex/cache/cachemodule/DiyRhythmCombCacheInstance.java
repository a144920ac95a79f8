/*
 * Provides one static, in-memory cache for combined creative light-effect parameters; the
 * singleton is created when the class loads, around a DiyRhythmCacheComb that adds nothing to
 * MemoryCache.
 */
package fendevex.cache.cachemodule;

import fendevex.cache.ICache;
import fendevex.cache.ICacheInstance;
import fendevex.cache.MemoryCache;
import fendevex.lightshow.DiyRhythmParamComb;

//DiyRhythmCombCacheInstance 创意灯效(组合）的缓存队列
public class DiyRhythmCombCacheInstance extends ICacheInstance<DiyRhythmParamComb> {
    //单例实例
    private static DiyRhythmCombCacheInstance instance = new DiyRhythmCombCacheInstance(new DiyRhythmCacheComb());


    public DiyRhythmCombCacheInstance(ICache cache) {
        super(cache);
    }

    public static DiyRhythmCombCacheInstance getInstance() {
        return instance;
    }

    //缓存器子类(创意灯效组合缓存器)
    protected static class DiyRhythmCacheComb extends MemoryCache<DiyRhythmParamComb> {

    }
}
