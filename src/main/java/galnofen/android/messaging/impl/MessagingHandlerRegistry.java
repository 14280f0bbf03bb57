/*
 * Maps message type strings to their handlers, filled in the constructor with two: "friendRequest"
 * and "communityActivity". GatherMessageTask and MessagingEventContext look a handler up by a
 * record's "type" to build the message and to pick and call its receive callback. Only
 * friend-request messages get an AcknowledgmentFactory, which rebuilds a kept acknowledgment from
 * the Store; community-activity messages are constructed without one.
 */
package galnofen.android.messaging.impl;

import java.util.Collection;
import java.util.concurrent.ConcurrentHashMap;

import galnofen.android.impl.Store;
import galnofen.android.messaging.CommunityActivityAcknowledgment;
import galnofen.android.messaging.CommunityActivityMessage;
import galnofen.android.messaging.FriendRequestAcknowledgment;
import galnofen.android.messaging.FriendRequestMessage;
import galnofen.android.messaging.Message;
import galnofen.android.messaging.ReceiveCommunityActivityAcknowledgmentCallback;
import galnofen.android.messaging.ReceiveCommunityActivityMessageCallback;
import galnofen.android.messaging.ReceiveFriendRequestAcknowledgmentCallback;
import galnofen.android.messaging.ReceiveFriendRequestMessageCallback;
import galnofen.android.messaging.SourceAddress;
import galnofen.android.messaging.TargetAddress;
import galnofen.android.messaging.impl.assembler.AcknowledgmentFactory;

import org.json.JSONObject;

/**
 * Keeps one message handler per message type: friend requests and community activities.
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class MessagingHandlerRegistry {

    // A concurrent map, read both in assemble and in the main-thread delivery of
    // MessagingEventContext.
    private final ConcurrentHashMap<String, MessageHandler> handlers = new ConcurrentHashMap<String, MessageHandler>();

    /**
     * Friend requests read their acknowledgments from the store, addressed through the registry.
     */
    public MessagingHandlerRegistry(Store store, AddressFactoryRegistry addressFactoryRegistry) {
        register(new FriendRequestHandler(store, addressFactoryRegistry));
        register(new CommunityActivityHandler());
    }

    private void register(MessageHandler handler) {
        // Keyed by getType(); a second handler with the same type replaces the first.
        handlers.put(handler.getType(), handler);
    }

    /**
     * The handler of the message type, or null when there is none.
     */
    public MessageHandler<Message, ?, ?, ?> getMessageHandler(String type) {
        // A null type short-circuits to null because ConcurrentHashMap.get throws
        // NullPointerException on a null key, so a record without "type" gets no handler rather
        // than an exception.
        return type != null ? handlers.get(type) : null;
    }

    public Collection<MessageHandler> getMessageHandlers() {
        // A live view of the map's values, not a copy.
        return handlers.values();
    }

    private static class FriendRequestHandler extends MessageHandler<FriendRequestMessage, FriendRequestAcknowledgment,
            ReceiveFriendRequestMessageCallback, ReceiveFriendRequestAcknowledgmentCallback> {

        /**
         * Built around this handler, so it can call createAcknowledgment when a friend-request
         * acknowledgment is read back from the Store.
         */
        private final AcknowledgmentFactory<FriendRequestMessage, FriendRequestAcknowledgment> acknowledgmentFactory;

        FriendRequestHandler(Store store, AddressFactoryRegistry addressFactoryRegistry) {
            super("friendRequest", ReceiveFriendRequestMessageCallback.class, ReceiveFriendRequestAcknowledgmentCallback.class);
            // AcknowledgmentFactory only stores this reference in its constructor; it calls the
            // handler later, in createAcknowledgment, once construction is complete.
            acknowledgmentFactory = new AcknowledgmentFactory<FriendRequestMessage, FriendRequestAcknowledgment>(store, addressFactoryRegistry, this);
        }

        @Override
        public FriendRequestMessage createMessage(JSONObject data, SourceAddress source, TargetAddress target) throws Exception {
            // All friend-request messages share this handler's one factory.
            return new FriendRequestMessage(data, source, target, acknowledgmentFactory);
        }

        @Override
        public FriendRequestAcknowledgment createAcknowledgment(JSONObject data, SourceAddress source, TargetAddress target) throws Exception {
            // Acknowledgments carry no factory, whether built from Store data or from a synced
            // record.
            return new FriendRequestAcknowledgment(data, source, target);
        }

        @Override
        public void receiveMessage(ReceiveFriendRequestMessageCallback callback, FriendRequestMessage message) {
            callback.onReceiveFriendRequestMessage(message);
        }

        @Override
        public void receiveAcknowledgment(ReceiveFriendRequestAcknowledgmentCallback callback, FriendRequestAcknowledgment acknowledgment) {
            callback.onReceiveFriendRequestAcknowledgment(acknowledgment);
        }
    }

    private static class CommunityActivityHandler extends MessageHandler<CommunityActivityMessage, CommunityActivityAcknowledgment,
            ReceiveCommunityActivityMessageCallback, ReceiveCommunityActivityAcknowledgmentCallback> {

        CommunityActivityHandler() {
            // Takes no Store or address registry: community-activity messages carry no
            // AcknowledgmentFactory.
            super("communityActivity", ReceiveCommunityActivityMessageCallback.class, ReceiveCommunityActivityAcknowledgmentCallback.class);
        }

        @Override
        public CommunityActivityMessage createMessage(JSONObject data, SourceAddress source, TargetAddress target) throws Exception {
            return new CommunityActivityMessage(data, source, target);
        }

        @Override
        public CommunityActivityAcknowledgment createAcknowledgment(JSONObject data, SourceAddress source, TargetAddress target) throws Exception {
            return new CommunityActivityAcknowledgment(data, source, target);
        }

        @Override
        public void receiveMessage(ReceiveCommunityActivityMessageCallback callback, CommunityActivityMessage message) {
            callback.onReceiveCommunityActivityMessage(message);
        }

        @Override
        public void receiveAcknowledgment(ReceiveCommunityActivityAcknowledgmentCallback callback, CommunityActivityAcknowledgment acknowledgment) {
            callback.onReceiveCommunityActivityAcknowledgment(acknowledgment);
        }
    }
}
