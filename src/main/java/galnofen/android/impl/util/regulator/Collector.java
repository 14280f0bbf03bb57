package galnofen.android.impl.util.regulator;

import java.util.ArrayList;
import java.util.HashMap;

import galnofen.android.GalnofenException;

/**
 * Collects the values of a set of keys and tells its listener once, when no key is missing.
 * Values of keys that were not asked for are kept in the result too.
 */
public class Collector<K, V> {

    private final ApiObjectCacheRegulator<K, V> regulator;
    private final ArrayList<K> keysMissing;
    private final ArrayList<V> results = new ArrayList<V>();
    private final HashMap<K, GalnofenException> errors = new HashMap<K, GalnofenException>();
    private final CollectorListener<K, V> listener;
    private boolean completed = false;

    Collector(ApiObjectCacheRegulator<K, V> regulator, ArrayList<K> keys, CollectorListener<K, V> listener) {
        this.regulator = regulator;
        // Copied so the caller's list is untouched as keys arrive.
        this.keysMissing = new ArrayList<K>(keys);
        this.listener = listener;
    }

    public synchronized ArrayList<K> getListOfKeysMissing() {
        return new ArrayList<K>(keysMissing);
    }

    public void add(ArrayList<V> values) {
        for (V value : values) {
            put(value);
        }
        completeIfDone();
    }

    public void add(V value) {
        put(value);
        completeIfDone();
    }

    /**
     * Keeps the value, once per key, without telling the listener.
     */
    synchronized void put(V value) {
        K key = regulator.getKey(value);
        // A second value for a key already held is dropped.
        for (V result : results) {
            if (regulator.getKey(result).equals(key)) {
                return;
            }
        }
        results.add(value);
        keysMissing.remove(key);
    }

    public void addError(K key, GalnofenException exception) {
        synchronized (this) {
            // An error counts only for a key still missing; a key that already has a value keeps
            // it.
            if (!keysMissing.remove(key)) {
                return;
            }
            errors.put(key, exception);
        }
        completeIfDone();
    }

    void completeIfDone() {
        synchronized (this) {
            if (completed || !keysMissing.isEmpty()) {
                return;
            }
            // Set under the lock so only one caller notifies; the listener runs outside it.
            completed = true;
        }
        // Unregistered first, so later reports no longer reach this collector.
        regulator.remove(this);
        listener.onComplete(results, errors);
    }
}
