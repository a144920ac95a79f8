/*
 * Stores JSON-serialized values in files under the app's files directory in meshcache, one file
 * per key. A HashMap sits in front, so a key is read from disk at most once until it is removed.
 * Every public method is synchronized on the instance, so memory and files change together.
 */
package fendevex.cache;

import com.garnorex.base.application.AppContextHolder;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import fendevex.MeshLog;

/**
 * File cache: each entry is a JSON file in files/meshcache named by its key, read once into
 * memory. The entry type comes from the subclass's type argument (class X extends FileCache&lt;T&gt;).
 */
public class FileCache<T> extends ICache<T> {

    private final Map<String, T> memory = new HashMap<>();
    private final Type type;

    /**
     * For class X extends FileCache<Foo>, the generic superclass is FileCache<Foo>, so type is
     * Foo; a superclass without type arguments leaves Object.class.
     */
    public FileCache() {
        Type superclass = getClass().getGenericSuperclass();
        type = superclass instanceof ParameterizedType
                ? ((ParameterizedType) superclass).getActualTypeArguments()[0] : Object.class;
    }

    @Override
    public synchronized T get(String cacheName) {
        // This uses containsKey rather than a null check, so a key whose file was missing or
        // unreadable stays cached as null and is not read again.
        if (memory.containsKey(cacheName)) {
            return memory.get(cacheName);
        }
        T value = null;
        File file = file(cacheName);
        if (file.exists()) {
            try (InputStream in = new FileInputStream(file)) {
                byte[] bytes = new byte[(int) file.length()];
                int read = 0;
                // read may return fewer bytes than asked, so the loop runs until the buffer is
                // full or the stream ends.
                while (read < bytes.length) {
                    int n = in.read(bytes, read, bytes.length - read);
                    if (n < 0) {
                        break;
                    }
                    read += n;
                }
                value = new Gson().fromJson(new String(bytes, 0, read, StandardCharsets.UTF_8), type);
            } catch (Exception e) {
                MeshLog.e("FileCache read " + cacheName + " fail:" + e.getMessage());
            }
        }
        memory.put(cacheName, value);
        return value;
    }

    @Override
    public synchronized void put(String cacheName, T object) {
        // Memory is updated before the write, so get still returns the new value after a failed
        // write.
        memory.put(cacheName, object);
        File file = file(cacheName);
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(new Gson().toJson(object).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            MeshLog.e("FileCache write " + cacheName + " fail:" + e.getMessage());
        }
    }

    @Override
    public synchronized void remove(String cacheName) {
        memory.remove(cacheName);
        file(cacheName).delete();
    }

    @Override
    public synchronized void removeAllExceptCurrent(String key) {
        File[] files = dir().listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            if (!files[i].getName().equals(file(key).getName())) {
                memory.remove(files[i].getName());
                files[i].delete();
            }
        }
        // Memory keys are raw names while file names are sanitized, so this drops any entries the
        // loop missed, leaving at most key.
        memory.keySet().retainAll(java.util.Collections.singleton(key));
    }

    private static File dir() {
        return new File(AppContextHolder.getContext().getFilesDir(), "meshcache");
    }

    private static File file(String cacheName) {
        // '/' and ':' both become '_', so "a:b" and "a_b" share one file.
        return new File(dir(), cacheName.replace('/', '_').replace(':', '_'));
    }
}
