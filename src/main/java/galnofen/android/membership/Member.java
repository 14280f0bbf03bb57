package galnofen.android.membership;

import galnofen.android.impl.GalnofenInternal;

import org.json.JSONObject;

/**
 * A member of the back end, known by its id; two members with the same id are equal.
 */
public class Member {

    /**
     * Only the id decides equality and the hash; the data is ignored, so two records of one member
     * taken at different times are equal.
     */
    private final String memberId;
    private final JSONObject data;

    public Member(String memberId, JSONObject data) {
        this.memberId = memberId;
        this.data = data;
    }

    public String getMemberId() {
        return memberId;
    }

    /**
     * The member's record as the back end gave it.
     */
    public JSONObject getData() {
        return data;
    }

    /**
     * A command giving the member's communities, page by page.
     */
    public FindMemberCommunitiesCommand findCommunities() {
        // Uses the shared instance and starts from page 0.
        return new FindMemberCommunitiesCommand(GalnofenInternal.getInstance(), memberId, 0);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Member && memberId.equals(((Member) o).memberId);
    }

    @Override
    public int hashCode() {
        return memberId.hashCode();
    }
}
