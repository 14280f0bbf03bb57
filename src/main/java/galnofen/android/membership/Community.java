package galnofen.android.membership;

import org.json.JSONObject;

/**
 * A community of members, known by its id; two communities with the same id are equal.
 */
public class Community {

    private final String communityId;
    private final JSONObject data;

    public Community(String communityId, JSONObject data) {
        this.communityId = communityId;
        this.data = data;
    }

    public String getCommunityId() {
        return communityId;
    }

    public JSONObject getData() {
        return data;
    }

    @Override
    public boolean equals(Object o) {
        // Only the id counts, so communities with different data but one id are equal; the id must
        // be non-null.
        return o instanceof Community && communityId.equals(((Community) o).communityId);
    }

    @Override
    public int hashCode() {
        return communityId.hashCode();
    }
}
