/*
 * Keeps cached values in a plain HashMap keyed by name, and get, put and remove go straight to the
 * map, with no expiry and no locking.
 */
package fendevex.cache;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import fendevex.MeshLog;

//内存缓存器
public class MemoryCache<T> extends ICache<T> {
    //缓存容器
    private Map<String, T> cacheMap = new HashMap<>();

    @Override
    public T get(String cacheName) {
        return cacheMap.get(cacheName);
    }

    @Override
    public void put(String cacheName, T object) {
        cacheMap.put(cacheName, object);
    }

    @Override
    public void remove(String cacheName) {
        cacheMap.remove(cacheName);
    }
    @Override
    public void removeAllExceptCurrent(String key) {
        // Walks the key set with an explicit iterator so entries can be dropped during the walk;
        // with key X and stored keys X, Y and Z only X stays, and a null key argument removes
        // every entry.
        try {
            Iterator<String> iterator = cacheMap.keySet().iterator();
            while (iterator.hasNext()) {
                String removeKey = iterator.next();
                if (!removeKey.equals(key)) {
                    iterator.remove();
                    MeshLog.i("removeAllExceptCurrent removeKey:" + removeKey);
                }
            }
        } catch (Exception e) {
        }
    }
}
