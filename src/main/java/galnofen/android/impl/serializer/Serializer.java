package galnofen.android.impl.serializer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns one kind of object into a JSON record and back.
 */
public interface Serializer<T> {

    /**
     * The name is the key SerializerManager keeps this serializer under.
     */
    public String getName();

    public JSONObject serialize(T obj) throws JSONException;

    public T deserialize(JSONObject record) throws JSONException;
}
