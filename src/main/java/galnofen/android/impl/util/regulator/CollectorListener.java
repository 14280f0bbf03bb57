package galnofen.android.impl.util.regulator;

import java.util.ArrayList;
import java.util.HashMap;

import galnofen.android.GalnofenException;

/**
 * Told once every asked key has a value or an error.
 */
public interface CollectorListener<K, V> {
    /**
     * resultList may hold values for keys that were not asked for.
     */
    public void onComplete(ArrayList<V> resultList, HashMap<K, GalnofenException> errors);
}
