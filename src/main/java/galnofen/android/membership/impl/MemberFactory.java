package galnofen.android.membership.impl;

import galnofen.android.membership.Member;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Makes members from their back end records.
 */
public class MemberFactory {

    public static Member generateMember(JSONObject record) throws JSONException {
        // The record must hold a string "id"; the whole record is kept as the member's data.
        return new Member(record.getString("id"), record);
    }
}
