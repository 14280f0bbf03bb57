/*
 * Robolectric tests for messaging on top of membership. Message records on the test back end are
 * listed in m1's messaging record and synced when m1 becomes the current member. Each synced
 * message resolves its source and target addresses through factories chosen by the address "type"
 * and is delivered to the registered receive callbacks. Address factories turn JSON into source
 * and target objects and back, and can swap between the two. A friend request acknowledgment is
 * sent to the back end, kept on disk, and reported to a send callback, with or without an error.
 * Tests share one Receiver that start() registers.
 */
package galnofen.android.messaging;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import galnofen.android.CallbackContext;
import galnofen.android.GalnofenException;
import galnofen.android.impl.Start;
import galnofen.android.impl.callback.CallbackCenter;
import galnofen.android.impl.plugins.MembershipPlugin;
import galnofen.android.impl.util.CompleteListener;
import galnofen.android.membership.Member;
import galnofen.android.messaging.impl.AddressFactoryRegistry;
import galnofen.android.messaging.impl.MessageAddressData;
import galnofen.backend.BackendServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@SuppressWarnings("unchecked")
public class MessagingTest {

    private Start start;
    /**
     * Registered by start(), so each test's deliveries collect here.
     */
    private final Receiver receiver = new Receiver();

    @After
    public void stopBackend() {
        start.backend.stop();
    }

    /** Starts with membership; the back end knows members m1 and m2, channel c1 and app a1. */
    private void start() throws Exception {
        start = new Start("{\"membership\":{}}");
        final BackendServer backend = start.backend;
        backend.put("members", "m1", new JSONObject().put("id", "m1"));
        backend.put("members", "m2", new JSONObject().put("id", "m2"));
        backend.put("channels", "c1", new JSONObject().put("id", "c1"));
        backend.put("apps", "a1", new JSONObject().put("id", "a1"));
        // The receiver is registered after the back end is seeded, so it is in place before any
        // sync.
        start.services().getCallbackCenter().addCallback(receiver);
    }

    /** Address JSON in the order the factories write it. */
    private static JSONObject address(String type, String key, String id) throws Exception {
        // For example, ("m", "memberId", "m2") gives
        // {"type":"m","appId":"a1","installId":"i-m2","memberId":"m2"}; tests compare toString, so
        // the key order matters.
        return new JSONObject().put("type", type).put("appId", "a1").put("installId", "i-" + id).put(key, id);
    }

    /** Puts a message record on the back end. */
    private JSONObject message(String id, String type, JSONObject source) throws Exception {
        // The target is always member m1. Callers add more fields to the returned record after it
        // is stored, and the sync test expects those fields to arrive.
        JSONObject record = new JSONObject().put("id", id).put("type", type).put("source", source)
                .put("target", address("m", "memberId", "m1"));
        start.backend.put("messages", id, record);
        return record;
    }

    /** Lists the messages in m1's messaging data and makes m1 the current member, which syncs. */
    private void syncMember1(String... messageIds) throws Exception {
        // Replaces m1's messaging record on each call, so only the ids given here are synced.
        start.backend.put("messaging", "m1", new JSONObject().put("messageIds", new JSONArray(messageIds)));
        ((MembershipPlugin) start.services().getPlugin("membership"))
                .changeCurrentMember(new Member("m1", new JSONObject().put("id", "m1")), null, null, true);
    }

    /**
     * Records one asynchronous completion. The wait ends once either a value or an exception is
     * set, so a completion carrying both as null would keep the wait polling.
     */
    static class Found<T> implements CompleteListener<T, Exception>, Callable<Boolean> {
        T value;
        Exception exception;

        public void onComplete(T obj, Exception e) {
            value = obj;
            exception = e;
        }

        public Boolean call() {
            return value != null || exception != null;
        }
    }

    private Found<SourceAddress> source(AddressFactoryRegistry registry, JSONObject json) throws Exception {
        Found<SourceAddress> found = new Found<SourceAddress>();
        // The factory is picked by the JSON's "type", e.g. "m" for members or "c" for channels,
        // and the address resolves asynchronously.
        registry.getAddressFactory(json.getString("type")).createSourceMessageAddress(new MessageAddressData(json), found);
        Start.waitFor(found);
        return found;
    }

    private Found<TargetAddress> target(AddressFactoryRegistry registry, JSONObject json) throws Exception {
        Found<TargetAddress> found = new Found<TargetAddress>();
        registry.getAddressFactory(json.getString("type")).createTargetMessageAddress(new MessageAddressData(json), found);
        Start.waitFor(found);
        return found;
    }

    @Test
    public void addressesResolveIntoJsonAndBackAndTurnRound() throws Exception {
        start();
        AddressFactoryRegistry registry = start.galnofen.getMessagingEventContext().getAddressFactoryRegistry();
        JSONObject memberJson = address("m", "memberId", "m2");
        MemberSource memberSource = (MemberSource) source(registry, memberJson).value;
        assertEquals("m2", memberSource.getMember().getMemberId());
        // Converting back to JSON reproduces the input exactly, and turning the source into a
        // target keeps the same JSON.
        assertEquals(memberJson.toString(), registry.createJson(memberSource).toString());
        MemberTarget memberTarget = (MemberTarget) registry.convertToTargetAddress(memberSource);
        assertEquals(memberJson.toString(), registry.createJson(memberTarget).toString());

        JSONObject channelJson = address("c", "channelId", "c1");
        ChannelTarget channelTarget = (ChannelTarget) target(registry, channelJson).value;
        assertEquals("c1", channelTarget.getChannel().getChannelId());
        // The round trip also works in the other direction, from a channel target to a source.
        ChannelSource channelSource = (ChannelSource) registry.convertToSourceAddress(channelTarget);
        assertEquals(channelJson.toString(), registry.createJson(channelSource).toString());
    }

    @Test
    public void unknownMemberOrChannelIsMessageException() throws Exception {
        start();
        AddressFactoryRegistry registry = start.galnofen.getMessagingEventContext().getAddressFactoryRegistry();
        // Unknown ids m9 and c9 complete with a MessageException instead of an address.
        assertTrue(source(registry, address("m", "memberId", "m9")).exception instanceof MessageException);
        assertTrue(target(registry, address("c", "channelId", "c9")).exception instanceof MessageException);
    }

    static class Receiver implements ReceiveFriendRequestMessageCallback, ReceiveCommunityActivityMessageCallback,
            ReceiveFriendRequestAcknowledgmentCallback {
        final List<Message<?>> received = new ArrayList<Message<?>>();

        public void onReceiveFriendRequestMessage(FriendRequestMessage friendRequestMsg) {
            received.add(friendRequestMsg);
        }

        public void onReceiveCommunityActivityMessage(CommunityActivityMessage communityEventMsg) {
            received.add(communityEventMsg);
        }

        public void onReceiveFriendRequestAcknowledgment(FriendRequestAcknowledgment acknowledgementMsg) {
            received.add(acknowledgementMsg);
        }

        <M> M get(Class<M> clz) {
            // Returns the first received message of the given class, or null if none has arrived.
            for (Message<?> message : received) {
                if (clz.isInstance(message)) {
                    return clz.cast(message);
                }
            }
            return null;
        }
    }

    /**
     * Handles the only message kind that Receiver does not, so it can be registered after the
     * sync.
     */
    static class LateReceiver implements ReceiveCommunityActivityAcknowledgmentCallback {
        final List<CommunityActivityAcknowledgment> received = new ArrayList<CommunityActivityAcknowledgment>();

        public void onReceiveCommunityActivityAcknowledgment(CommunityActivityAcknowledgment acknowledgementMsg) {
            received.add(acknowledgementMsg);
        }
    }

    @Test
    public void syncedMessagesReachTheirCallbacksAndALaterCallbackStillGetsThem() throws Exception {
        start();
        // f1 has text and cargo, ca1 comes from a channel, ak1 acknowledges a friend request, and
        // ak2 acknowledges community activity.
        message("f1", "friendRequest", address("m", "memberId", "m2")).put("text", "hi").put("cargo", new JSONObject().put("gift", 1));
        message("ca1", "communityActivity", address("c", "channelId", "c1"));
        message("ak1", "friendRequest", address("m", "memberId", "m2")).put("acknowledgment", true).put("acknowledgmentType", "accept");
        message("ak2", "communityActivity", address("m", "memberId", "m2")).put("acknowledgment", true);
        syncMember1("f1", "ca1", "ak1", "ak2");
        // Only three of the four messages reach the receiver, because none of its callbacks
        // accepts ak2.
        Start.waitFor(() -> receiver.received.size() == 3);

        FriendRequestMessage friendRequest = receiver.get(FriendRequestMessage.class);
        // Read with a null argument.
        assertEquals("hi", friendRequest.getText(null));
        assertEquals(1, friendRequest.getCargo().getInt("gift"));
        assertEquals("m2", ((MemberSource) friendRequest.getSource()).getMember().getMemberId());
        assertEquals("a1", friendRequest.getSource().getApp().getAppId());
        assertEquals("m1", ((MemberTarget) friendRequest.getTarget()).getMember().getMemberId());
        assertEquals("c1", ((ChannelSource) receiver.get(CommunityActivityMessage.class).getSource()).getChannel().getChannelId());
        assertEquals("accept", receiver.get(FriendRequestAcknowledgment.class).getAcknowledgmentType());

        LateReceiver late = new LateReceiver();
        // Registering after the sync hands over the held ak2 during addCallback itself, since the
        // next line reads it without waiting.
        start.services().getCallbackCenter().addCallback(late);
        assertEquals("ak2", late.received.get(0).getMessageId());
    }

    @Test
    public void unresolvableAddressFailsTheBatch() throws Exception {
        start();
        message("f1", "friendRequest", address("m", "memberId", "m2"));
        message("f2", "friendRequest", address("m", "memberId", "m9"));
        // f2 comes from m9, which the back end does not know.
        syncMember1("f1", "f2");
        Start.waitFor(() -> {
            // The failure is visible only in the messaging context's log, so the test waits for
            // the "Member not found" entry.
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Galnofen/MESSAGING:MessagingEventContext")) {
                if (item.msg.contains("MessageException: Member not found")) {
                    return true;
                }
            }
            return false;
        });
        // Any queued deliveries run before the check; none arrives, not even the resolvable f1, so
        // one bad address drops the whole batch.
        ShadowLooper.idleMainLooper();
        assertTrue(receiver.received.isEmpty());
    }

    static class Sent implements SendFriendRequestAcknowledgmentCallback, Callable<Boolean> {
        /**
         * Set on the first callback so the wait can end even when msg is null.
         */
        boolean answered;
        FriendRequestAcknowledgment local;
        FriendRequestAcknowledgment sent;
        GalnofenException exception;

        public void onSendFriendRequestAcknowledgment(FriendRequestAcknowledgment localMsg, FriendRequestAcknowledgment msg,
                CallbackContext context, GalnofenException exception) {
            this.answered = true;
            this.local = localMsg;
            this.sent = msg;
            this.exception = exception;
        }

        public Boolean call() {
            return answered;
        }
    }

    /** A friend request from m2 to m1, received through a sync, acknowledged as "accept". */
    private Sent acknowledgeSyncedFriendRequest(boolean messageKnownToBackend) throws Exception {
        start();
        message("f1", "friendRequest", address("m", "memberId", "m2"));
        syncMember1("f1");
        Start.waitFor(() -> receiver.received.size() == 1);
        if (!messageKnownToBackend) {
            // Removing f1 from the back end makes sending the acknowledgment fail.
            start.backend.records("messages").remove("f1");
        }
        Sent sent = new Sent();
        // The acknowledgment request is built, given its callback, and only then executed.
        receiver.get(FriendRequestMessage.class).sendAcknowledgment("accept").setCallback(sent).execute();
        Start.waitFor(sent);
        return sent;
    }

    @Test
    public void friendRequestAcknowledgmentIsSentKeptAndAnswered() throws Exception {
        Sent sent = acknowledgeSyncedFriendRequest(true);
        assertNull(sent.exception);
        JSONObject onBackend = start.backend.get("acknowledgments", sent.sent.getMessageId());
        assertEquals("f1", onBackend.getString("acknowledgedMessageId"));
        assertEquals("accept", onBackend.getString("acknowledgmentType"));
        // Source and target are reversed from the request: m1 acknowledges to m2.
        assertEquals("m1", onBackend.getJSONObject("source").getString("memberId"));
        assertEquals("m2", onBackend.getJSONObject("target").getString("memberId"));

        // The acknowledgment kept on disk matches the one that was sent, with its target pointing
        // back at m2.
        FriendRequestAcknowledgment kept = receiver.get(FriendRequestMessage.class).getAcknowledgmentFromDisk();
        assertEquals(sent.sent.getMessageId(), kept.getMessageId());
        assertEquals("accept", kept.getAcknowledgmentType());
        assertEquals("m2", ((MemberTarget) kept.getTarget()).getMember().getMemberId());
    }

    @Test
    public void backendErrorReachesTheAcknowledgmentCallback() throws Exception {
        Sent sent = acknowledgeSyncedFriendRequest(false);
        assertNotNull(sent.exception);
        // On failure, the callback gets the exception and a null sent message, but still receives
        // the local copy. Nothing is kept on disk.
        assertNull(sent.sent);
        assertEquals("accept", sent.local.getAcknowledgmentType());
        assertNull(receiver.get(FriendRequestMessage.class).getAcknowledgmentFromDisk());
    }
}
