/*
 * Keeps serializers in a concurrent map keyed by their own names.
 */
package galnofen.android.impl.serializer;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps the serializers by name.
 */
public class SerializerManager {

    private final ConcurrentHashMap<String, Serializer<?>> serializers = new ConcurrentHashMap<String, Serializer<?>>();

    public void register(Serializer<?> serializer) {
        // A later serializer with the same name replaces the earlier one.
        serializers.put(serializer.getName(), serializer);
    }

    /**
     * The cast is unchecked, and an unknown name gives null.
     */
    @SuppressWarnings("unchecked")
    public <T> Serializer<T> get(String name) {
        return (Serializer<T>) serializers.get(name);
    }
}
