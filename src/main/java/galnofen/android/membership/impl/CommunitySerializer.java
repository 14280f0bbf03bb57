/*
 * Maps a community to and from a JSON record under the serializer name "community", with the
 * community id kept as the record's "id" field.
 */
package galnofen.android.membership.impl;

import galnofen.android.impl.serializer.Serializer;
import galnofen.android.membership.Community;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serializes a community as its back end record.
 */
public class CommunitySerializer implements Serializer<Community> {

    public static final String NAME = "community";

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public JSONObject serialize(Community community) throws JSONException {
        // Parsing the data's text makes a separate object, so putting "id" leaves the community's
        // own data unchanged.
        return new JSONObject(community.getData().toString()).put("id", community.getCommunityId());
    }

    @Override
    public Community deserialize(JSONObject record) throws JSONException {
        // getString throws JSONException when the record has no "id".
        return new Community(record.getString("id"), record);
    }
}
