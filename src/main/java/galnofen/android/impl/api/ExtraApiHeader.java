package galnofen.android.impl.api;

import org.json.JSONObject;

/**
 * Gives fields merged into the payload of every API call.
 */
public interface ExtraApiHeader {
    /**
     * ApiManager copies the returned object and sets its own "modvars" field.
     */
    public JSONObject getExtraApiHeader();
}
