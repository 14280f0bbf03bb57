/*
 * Robolectric tests for membership. Changing the current member notifies the back end, fetches and
 * stores that member's communities, and persists the current member id so a restart restores it.
 * Current member data is added as modvars to outgoing API calls. A MemberRegulator, read out of
 * GalnofenInternal by reflection, answers member lookups from memory, from the local store when
 * offline, or from the back end. Each test seeds its own back end with members m1 and m2 and three
 * communities that all list only m1.
 */
package galnofen.android.membership;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

import galnofen.android.CallbackContext;
import galnofen.android.GalnofenException;
import galnofen.android.impl.GalnofenInternal;
import galnofen.android.impl.NetworkStatus;
import galnofen.android.impl.Start;
import galnofen.android.impl.plugins.MembershipPlugin;
import galnofen.android.impl.util.regulator.CollectorListener;
import galnofen.android.membership.impl.MemberRegulator;
import galnofen.android.membership.impl.MembershipStore;
import galnofen.backend.BackendServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MembershipTest {

    private BackendServer backend;
    private Start start;

    /**
     * Records the new member id for each change notification, or null when the current member is
     * cleared.
     */
    public static class Changes implements ChangeCurrentMemberCallback {
        final List<String> heard = new ArrayList<String>();

        public void onChangeCurrentMember(Member to, CallbackContext callbackContext, GalnofenException e) {
            heard.add(to != null ? to.getMemberId() : null);
        }
    }

    @Before
    public void seed() throws Exception {
        backend = new BackendServer().start();
        backend.put("members", "m1", new JSONObject("{\"id\":\"m1\",\"name\":\"Ann\"}"));
        backend.put("members", "m2", new JSONObject("{\"id\":\"m2\",\"name\":\"Bob\"}"));
        for (String id : new String[] { "c1", "c2", "c3" }) {
            backend.put("communities", id, new JSONObject().put("id", id).put("memberIds", new JSONArray().put("m1")));
        }
        // The Start shares this back end, so the seeded records are what the plugin fetches.
        start = new Start(backend, "{\"membership\":{}}");
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    private MembershipPlugin plugin() {
        return (MembershipPlugin) start.services().getPlugin("membership");
    }

    private MembershipStore store() {
        // A new store view over the services' serializer manager and key-value store, so each read
        // sees what has been persisted rather than any plugin cache.
        return new MembershipStore(start.services().getSerializerManager(), start.services().getStore());
    }

    /**
     * Member m1 is passed with only its id; the full record and communities must come from the
     * back end.
     */
    private void changeToM1AndWait() throws Exception {
        plugin().changeCurrentMember(new Member("m1", new JSONObject("{\"id\":\"m1\"}")), null, null, true);
        Start.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Waits until both the persisted communities and the plugin's in-memory list hold
                // all three of m1's communities.
                return store().getMemberCommunities("m1").size() == 3 && plugin().getCurrentMemberCommunities().size() == 3;
            }
        });
    }

    @Test
    public void changeCurrentMemberTellsBackendAndKeepsCommunities() throws Exception {
        Changes changes = new Changes();
        start.services().getCallbackCenter().addCallback(changes);
        changeToM1AndWait();
        assertEquals("m1", backend.getRequests("hadesChangeCurrentMember").get(0).getJSONObject("params").getString("newMemberId"));
        // One change to m1 has produced two findMemberCommunities requests.
        assertEquals(2, backend.getRequests("findMemberCommunities").size());
        // The stored record is the back end's full one, including the name, not the id-only object
        // that was passed in.
        assertEquals("Ann", store().getMember("m1").getData().getString("name"));

        // Setting m1 again and then clearing yields only two hadesChangeCurrentMember requests in
        // total, so the repeat change to m1 sent none, yet listeners still heard m1 twice.
        plugin().changeCurrentMember(new Member("m1", new JSONObject("{\"id\":\"m1\"}")), null, null, true);
        plugin().changeCurrentMember(null, null, null, true);
        Start.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return backend.getRequests("hadesChangeCurrentMember").size() == 2;
            }
        });
        JSONObject cleared = backend.getRequests("hadesChangeCurrentMember").get(1).getJSONObject("params");
        assertEquals("m1", cleared.getString("oldMemberId"));
        // When clearing, only oldMemberId is sent.
        assertFalse(cleared.has("newMemberId"));
        assertNull(Members.getCurrent());
        assertFalse(start.services().getStore().has("currentMemberId"));
        assertEquals("[m1, m1, null]", changes.heard.toString());

        // After m1's community links are dropped locally, a quick switch to m1 and on to m2 must
        // still refetch all three of m1's communities.
        store().removeAllCommunityRelationshipsForMember("m1");
        plugin().changeCurrentMember(new Member("m1", new JSONObject("{\"id\":\"m1\"}")), null, null, true);
        plugin().changeCurrentMember(new Member("m2", new JSONObject("{\"id\":\"m2\"}")), null, null, true);
        Start.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return store().getMemberCommunities("m1").size() == 3;
            }
        });
        assertTrue(store().getMemberCommunities("m2").isEmpty());
        // m2 belongs to no community, so as current member it has an empty list.
        assertTrue(plugin().getCurrentMemberCommunities().isEmpty());
    }

    @Test
    public void currentMemberComesBackAfterRestartAndOldRecordMoves() throws Exception {
        changeToM1AndWait();
        // A new Start over the same back end restores m1 from the persisted current member id.
        start = new Start(backend, "{\"membership\":{}}");
        assertEquals("m1", Members.getCurrent().getMemberId());

        // A record saved under the key "cMember" is picked up by the next start: m2 becomes
        // current, the key is removed, and the full record moves into the member store.
        start.services().getStore().save("cMember", "{\"id\":\"m2\",\"name\":\"Bob\"}");
        start = new Start(backend, "{\"membership\":{}}");
        assertEquals("m2", Members.getCurrent().getMemberId());
        assertFalse(start.services().getStore().has("cMember"));
        assertEquals("Bob", store().getMember("m2").getData().getString("name"));
    }

    @Test
    public void modvarsCarryCurrentMemberAndCommunities() throws Exception {
        changeToM1AndWait();
        start.services().getApiManager().execute("genAppCredits", new JSONObject().put("qty", 1));
        Start.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return backend.getRequests("genAppCredits").size() == 1;
            }
        });
        JSONObject modvars = backend.getRequests("genAppCredits").get(0).getJSONObject("modvars");
        // Any API call carries the current member's record and the ids of its three communities in
        // modvars.
        assertEquals("m1", modvars.getJSONObject("currentMember").getString("id"));
        assertEquals(3, modvars.getJSONObject("currentMemberCommunities").getJSONArray("ids").length());

        plugin().changeCurrentMember(null, null, null, true);
        start.services().getApiManager().execute("genAppCredits", new JSONObject().put("qty", 1));
        Start.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return backend.getRequests("genAppCredits").size() == 2;
            }
        });
        modvars = backend.getRequests("genAppCredits").get(1).getJSONObject("modvars");
        // After clearing, both modvars keys are left out rather than sent empty.
        assertFalse(modvars.has("currentMember"));
        assertFalse(modvars.has("currentMemberCommunities"));
    }

    /**
     * Receives the collector result and serves as a waitFor condition that ends as soon as any
     * result list, even an empty one, has arrived.
     */
    static class Lookup implements CollectorListener<String, Member>, Callable<Boolean> {
        ArrayList<Member> found;
        HashMap<String, GalnofenException> errors;

        public void onComplete(ArrayList<Member> resultList, HashMap<String, GalnofenException> errors) {
            this.found = resultList;
            this.errors = errors;
        }

        public Boolean call() {
            return found != null;
        }
    }

    private Lookup lookup(MemberRegulator regulator, String id) throws Exception {
        Lookup lookup = new Lookup();
        regulator.findMemberByMemberId(id, lookup);
        Start.waitFor(lookup);
        return lookup;
    }

    @Test
    public void memberRegulatorAnswersFromCacheStoreOrBackend() throws Exception {
        changeToM1AndWait();
        // The regulator is a private field of GalnofenInternal, so it is read by reflection from
        // the running instance.
        Field field = GalnofenInternal.class.getDeclaredField("memberRegulator");
        field.setAccessible(true);
        MemberRegulator regulator = (MemberRegulator) field.get(start.galnofen);

        Lookup fromBackend = lookup(regulator, "m2");
        // The m2 lookup returns the list [m1, m2], with m2 second and carrying the back end's name
        // "Bob".
        assertEquals("[m1, m2]", ids(fromBackend.found));
        assertEquals("Bob", fromBackend.found.get(1).getData().getString("name"));
        lookup(regulator, "m2");
        // A second m2 lookup is answered without another findMember request.
        assertEquals(1, backend.getRequests("findMember").size());

        // An unknown id ends up in the errors map, keyed by that id.
        assertTrue(lookup(regulator, "nobody").errors.containsKey("nobody"));

        store().upsertMember(new Member("m3", new JSONObject("{\"id\":\"m3\"}")));
        // The regulator is told that the network is offline, so the lookup that follows must be
        // answered locally.
        regulator.onUpdateNetworkStatus(new NetworkStatus(RuntimeEnvironment.getApplication()) {
            public boolean isOnline() {
                return false;
            }
        });
        assertEquals("[m3, m1]", ids(lookup(regulator, "m3").found));
        // m3 exists only in the local store, and the count stays at 2 (m2 and "nobody"), so the
        // offline lookup sent no request.
        assertEquals(2, backend.getRequests("findMember").size());
    }

    private static String ids(List<Member> members) {
        List<String> ids = new ArrayList<String>();
        for (Member member : members) {
            ids.add(member.getMemberId());
        }
        return ids.toString();
    }
}
