/*
 * Wraps a member's identities array in a record under the key "identities" and reads it back,
 * registered under the name "identity".
 */
package galnofen.android.membership.impl;

import galnofen.android.impl.serializer.Serializer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serializes a member's identities (the accounts it is known by) for its record.
 */
public class IdentitySerializer implements Serializer<JSONArray> {

    public static final String NAME = "identity";

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public JSONObject serialize(JSONArray identities) throws JSONException {
        // A null array is stored as an empty one, so the written record always holds the array
        // that deserialize reads.
        return new JSONObject().put("identities", identities != null ? identities : new JSONArray());
    }

    @Override
    public JSONArray deserialize(JSONObject record) throws JSONException {
        // Throws JSONException when the key is missing or is not an array.
        return record.getJSONArray("identities");
    }
}
