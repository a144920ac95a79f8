/*
 * Exposes one process-wide ICacheInstance over an in-memory cache of device-group lists; the
 * static instance is built when the class loads, around a DeviceGroupsCache that adds nothing to
 * MemoryCache.
 */
package fendevex.cache.cachemodule;

import java.util.ArrayList;

import fendevex.cache.ICache;
import fendevex.cache.ICacheInstance;
import fendevex.cache.MemoryCache;

//设备组的缓存（放内存中管理）
public class DeviceGroupsCacheInstance extends ICacheInstance<ArrayList> {
    //单例实例
    private static DeviceGroupsCacheInstance instance = new DeviceGroupsCacheInstance(new DeviceGroupsCache());

    public DeviceGroupsCacheInstance(ICache cache) {
        super(cache);
    }

    public static DeviceGroupsCacheInstance getInstance() {
        return instance;
    }

    //缓存器子类(设备组缓存器)（目前放在内存中）
    public static class DeviceGroupsCache extends MemoryCache<ArrayList> {

    }
}
