/*
 * Persists membership data in the key-value Store as JSON strings, through serializers looked up
 * by name. A member is split over two keys, its record without identities and its identities
 * record, and getMember joins them again. Communities have their own key, and each member's
 * community ids are kept as a JSON array that getMemberCommunities resolves against those keys.
 * Failures are logged and swallowed: a failed write is skipped, and reads return null or the
 * communities read so far.
 */
package galnofen.android.membership.impl;

import java.util.ArrayList;
import java.util.Collection;

import galnofen.android.impl.Store;
import galnofen.android.impl.serializer.Serializer;
import galnofen.android.impl.serializer.SerializerManager;
import galnofen.android.impl.util.Logger;
import galnofen.android.membership.Community;
import galnofen.android.membership.Member;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Keeps members (their identities in a record of their own), communities and the communities of
 * each member in the Store, through the registered serializers.
 */
public class MembershipStore {

    private static final Logger LOGGER = new Logger(MembershipStore.class, "MEMBERSHIP");

    /**
     * Key prefixes; for member id "m1" the keys are "member.m1", "identity.m1" and
     * "memberCommunities.m1".
     */
    private static final String MEMBER = "member.";
    private static final String IDENTITIES = "identity.";
    private static final String COMMUNITY = "community.";
    private static final String MEMBER_COMMUNITIES = "memberCommunities.";

    private final SerializerManager serializerManager;
    private final Store store;

    public MembershipStore(SerializerManager serializerManager, Store store) {
        this.serializerManager = serializerManager;
        this.store = store;
    }

    public void upsertMember(Member member) {
        try {
            JSONObject record = serializerManager.<Member>get(MemberSerializer.NAME).serialize(member);
            // Taking the identities out keeps them only in their own record; with no "identities"
            // remove gives null, and the identity serializer then stores an empty array.
            JSONArray identities = (JSONArray) record.remove("identities");
            store.save(MEMBER + member.getMemberId(), record.toString());
            store.save(IDENTITIES + member.getMemberId(), serializerManager.<JSONArray>get(IdentitySerializer.NAME).serialize(identities).toString());
        } catch (Exception e) {
            LOGGER.w("Unable to keep member " + member.getMemberId(), e);
        }
    }

    /**
     * The member kept under the id, or null.
     */
    public Member getMember(String memberId) {
        try {
            String record = store.get(MEMBER + memberId);
            if (record == null) {
                return null;
            }
            JSONObject json = new JSONObject(record);
            // The identity record is optional; without it the member is rebuilt from its record
            // alone.
            String identities = store.get(IDENTITIES + memberId);
            if (identities != null) {
                // Putting the array back under "identities" makes the member's data match the
                // record it was kept from.
                json.put("identities", serializerManager.<JSONArray>get(IdentitySerializer.NAME).deserialize(new JSONObject(identities)));
            }
            return serializerManager.<Member>get(MemberSerializer.NAME).deserialize(json);
        } catch (Exception e) {
            LOGGER.w("Unable to read member " + memberId, e);
            return null;
        }
    }

    public void upsertCommunity(Community community) {
        try {
            Serializer<Community> serializer = serializerManager.get(CommunitySerializer.NAME);
            store.save(COMMUNITY + community.getCommunityId(), serializer.serialize(community).toString());
        } catch (Exception e) {
            LOGGER.w("Unable to keep community " + community.getCommunityId(), e);
        }
    }

    /**
     * The kept communities of the member.
     */
    public Collection<Community> getMemberCommunities(String memberId) {
        ArrayList<Community> communities = new ArrayList<Community>();
        try {
            Serializer<Community> serializer = serializerManager.get(CommunitySerializer.NAME);
            JSONArray ids = getCommunityIds(memberId);
            for (int i = 0; i < ids.length(); i++) {
                // An id whose community record is missing is skipped rather than failing the whole
                // read.
                String record = store.get(COMMUNITY + ids.getString(i));
                if (record != null) {
                    communities.add(serializer.deserialize(new JSONObject(record)));
                }
            }
        } catch (Exception e) {
            // Communities read before the error stay in the returned list.
            LOGGER.w("Unable to read communities of " + memberId, e);
        }
        return communities;
    }

    public void removeAllCommunityRelationshipsForMember(String memberId) {
        // Drops only the id list; the community records stay under their own keys.
        store.remove(MEMBER_COMMUNITIES + memberId);
    }

    public void upsertMemberCommunityRelationship(String memberId, String communityId) {
        try {
            JSONArray ids = getCommunityIds(memberId);
            // The scan keeps the list free of duplicates: adding "c2" to ["c1","c2"] returns
            // without a write, while adding "c3" saves ["c1","c2","c3"].
            for (int i = 0; i < ids.length(); i++) {
                if (ids.getString(i).equals(communityId)) {
                    return;
                }
            }
            store.save(MEMBER_COMMUNITIES + memberId, ids.put(communityId).toString());
        } catch (Exception e) {
            LOGGER.w("Unable to keep community " + communityId + " of " + memberId, e);
        }
    }

    private JSONArray getCommunityIds(String memberId) throws Exception {
        String ids = store.get(MEMBER_COMMUNITIES + memberId);
        // A member with no kept list gets a new empty array, so callers need no null check.
        return ids != null ? new JSONArray(ids) : new JSONArray();
    }
}
