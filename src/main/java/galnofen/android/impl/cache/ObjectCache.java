/*
 * Keys each entry by the class name, a colon and the key's string form, so equal keys stored under
 * different classes do not collide.
 */
package galnofen.android.impl.cache;

import java.util.concurrent.ConcurrentHashMap;

/**
 * In-memory cache of objects by their class and key.
 */
public class ObjectCache {

    private final ConcurrentHashMap<String, Object> objects = new ConcurrentHashMap<String, Object>();

    public <V> V get(Class<V> clz, Object key) {
        // A missing entry gives null, and clz.cast throws if the stored value is not of clz.
        return clz.cast(objects.get(clz.getName() + ":" + key));
    }

    public <V> void put(Class<V> clz, Object key, V value) {
        objects.put(clz.getName() + ":" + key, value);
    }
}
