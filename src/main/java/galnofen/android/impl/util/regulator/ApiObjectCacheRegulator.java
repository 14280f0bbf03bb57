package galnofen.android.impl.util.regulator;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

import galnofen.android.GalnofenException;
import galnofen.android.impl.api.ApiManager;
import galnofen.android.impl.cache.ObjectCache;

/**
 * Finds objects by key: from the cache first, then through execute for the keys missing. What
 * execute finds is handed back through report, or reportError for a key that cannot be found; the
 * listener hears once every key is in.
 */
public abstract class ApiObjectCacheRegulator<K, V> {

    protected final ApiManager apiManager;
    protected final ObjectCache objectCache;
    private final Class<V> clz;
    private boolean batch = false;
    private final CopyOnWriteArrayList<Collector<K, V>> collectors = new CopyOnWriteArrayList<Collector<K, V>>();

    public ApiObjectCacheRegulator(ApiManager apiManager, ObjectCache objectCache, Class<V> clz) {
        this.apiManager = apiManager;
        this.objectCache = objectCache;
        this.clz = clz;
    }

    public abstract K getKey(V obj);

    /**
     * Looks up the keys missing from the cache; results go to report and reportError.
     */
    public abstract void execute(ArrayList<K> keysMissing, Collector<K, V> collector) throws Exception;

    public void regulatesApi(ArrayList<K> keys, CollectorListener<K, V> listener) throws Exception {
        // The collector starts with every key missing; cached hits then remove theirs.
        Collector<K, V> collector = new Collector<K, V>(this, keys, listener);
        ArrayList<K> keysMissing = new ArrayList<K>();
        for (K key : keys) {
            V cached = objectCache.get(clz, key);
            if (cached != null) {
                collector.add(cached);
            } else {
                keysMissing.add(key);
            }
        }
        // All cached: completes at once without registering, so no later report reaches it.
        if (keysMissing.isEmpty()) {
            collector.completeIfDone();
        } else {
            // Registered before execute, so results reported during execute still reach this
            // collector.
            collectors.add(collector);
            execute(keysMissing, collector);
        }
    }

    /**
     * Reports the objects as one batch: collectors hear once all of them are in.
     */
    public synchronized void report(ArrayList<V> objects) {
        // In batch mode collectors only store values; completion is checked once after the whole
        // list.
        batch = true;
        try {
            for (V obj : objects) {
                report(obj);
            }
        } finally {
            batch = false;
        }
        // The copy-on-write list lets collectors remove themselves while completing without
        // disturbing the loop.
        for (Collector<K, V> collector : collectors) {
            collector.completeIfDone();
        }
    }

    /**
     * Caches the object and hands it to every collector still waiting.
     */
    public synchronized void report(V obj) {
        // Every reported object is cached, even when no collector asked for it.
        objectCache.put(clz, getKey(obj), obj);
        for (Collector<K, V> collector : collectors) {
            if (batch) {
                collector.put(obj);
            } else {
                collector.add(obj);
            }
        }
    }

    /**
     * Every collector gets the error; those not waiting on the key ignore it.
     */
    public synchronized void reportError(K key, GalnofenException exception) {
        for (Collector<K, V> collector : collectors) {
            collector.addError(key, exception);
        }
    }

    void remove(Collector<K, V> collector) {
        collectors.remove(collector);
    }
}
