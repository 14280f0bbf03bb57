package galnofen.android.impl;

import org.json.JSONObject;

/**
 * Implemented by messages that carry a cargo object.
 */
public interface CargoSupport {
    /**
     * Lets code read any message's cargo without knowing the message type.
     */
    public JSONObject getCargo();
}
