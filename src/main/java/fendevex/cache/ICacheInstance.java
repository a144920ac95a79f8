package fendevex.cache;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * A named cache (memory or file, by the ICache given) plus a handler for its delayed answers: a
 * query may answer from the cache after a while unless the device answers first, which then
 * removes the pending message by its id.
 */
public abstract class ICacheInstance<T> {

    private final ICache<T> cache;
    private final Handler handler = new Handler(Looper.getMainLooper(), msg -> {
        ((Runnable) msg.obj).run();
        return true;
    });

    public ICacheInstance(ICache cache) {
        this.cache = cache;
    }

    public T get(String key) {
        return cache.get(key);
    }

    public void put(String key, T value) {
        cache.put(key, value);
    }

    public void remove(String key) {
        cache.remove(key);
    }

    public void removeAllExceptCurrent(String key) {
        cache.removeAllExceptCurrent(key);
    }

    /** Runs answer after delayMs unless removeCacheHandlerMsg(what) comes first. */
    public void postCacheHandlerMsg(int what, long delayMs, Runnable answer) {
        handler.removeMessages(what);
        handler.sendMessageDelayed(Message.obtain(handler, what, answer), delayMs);
    }

    public void removeCacheHandlerMsg(int what) {
        handler.removeMessages(what);
    }
}
