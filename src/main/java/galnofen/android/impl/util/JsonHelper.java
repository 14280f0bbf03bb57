package galnofen.android.impl.util;

import org.json.JSONObject;

/**
 * Reads values nested in JSON objects without null checks at every step.
 */
public class JsonHelper {

    /**
     * Follows the path of keys from json; a missing step gives a traversal holding nothing.
     */
    public static Traversal traverse(JSONObject json, String... path) {
        Object value = json;
        for (String key : path) {
            // A missing key or a non-object at any step leaves the value null for every later
            // step.
            value = (value instanceof JSONObject) ? ((JSONObject) value).opt(key) : null;
        }
        return new Traversal(value);
    }

    public static class Traversal {

        private final Object value;

        Traversal(Object value) {
            this.value = value;
        }

        public String asString(String defaultValue) {
            // JSONObject.NULL counts as missing, so an explicit JSON null gives the default.
            return (value == null || value == JSONObject.NULL) ? defaultValue : value.toString();
        }
    }
}
