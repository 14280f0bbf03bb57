/*
 * Maps a member to and from its JSON record under the name "member": the record is the member's
 * data with "id" set to the member id, and reading goes through MemberFactory.
 */
package galnofen.android.membership.impl;

import galnofen.android.impl.serializer.Serializer;
import galnofen.android.membership.Member;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serializes a member as its back end record.
 */
public class MemberSerializer implements Serializer<Member> {

    public static final String NAME = "member";

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public JSONObject serialize(Member member) throws JSONException {
        // Parsing the data's text yields a separate object, so adding "id" here and removing
        // "identities" later leave the member's data untouched.
        return new JSONObject(member.getData().toString()).put("id", member.getMemberId());
    }

    @Override
    public Member deserialize(JSONObject record) throws JSONException {
        return MemberFactory.generateMember(record);
    }
}
