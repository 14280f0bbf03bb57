package galnofen.android.impl.util;

import org.json.JSONObject;

/**
 * Maps names to values through a JSON object, such as app event names to a network's codes.
 */
public class Mappings<T> {

    private final JSONObject mappings;

    public Mappings(JSONObject mappings) {
        this.mappings = mappings;
    }

    /**
     * Gives the value mapped to name, or null when there is no mapping.
     */
    @SuppressWarnings("unchecked")
    public T map(String name) {
        // isNull is true for a missing key as well as for JSON null; both give null.
        if (mappings == null || name == null || mappings.isNull(name)) {
            return null;
        }
        return (T) mappings.opt(name);
    }
}
