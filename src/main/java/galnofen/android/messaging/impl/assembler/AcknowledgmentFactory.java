package galnofen.android.messaging.impl.assembler;

import galnofen.android.impl.Store;
import galnofen.android.impl.util.Logger;
import galnofen.android.messaging.Message;
import galnofen.android.messaging.impl.AddressFactoryRegistry;
import galnofen.android.messaging.impl.MessageHandler;

import org.json.JSONObject;

/**
 * Reads the acknowledgment kept on disk for a message: its data from the Store, its addresses the
 * message's turned round (from the message's target back to its source).
 */
public class AcknowledgmentFactory<M extends Message<A>, A extends Message<?>> {

    private static final Logger LOGGER = new Logger(AcknowledgmentFactory.class, "MESSAGING");

    /**
     * The key is this prefix plus the message id, e.g. "messaging.acknowledgment.m42". keep and
     * createAcknowledgment must build it the same way.
     */
    private static final String KEY_PREFIX = "messaging.acknowledgment.";

    private final Store store;
    private final AddressFactoryRegistry addressFactoryRegistry;
    private final MessageHandler<M, A, ?, ?> messageHandler;

    public AcknowledgmentFactory(Store store, AddressFactoryRegistry addressFactoryRegistry, MessageHandler<M, A, ?, ?> messageHandler) {
        this.store = store;
        this.addressFactoryRegistry = addressFactoryRegistry;
        this.messageHandler = messageHandler;
    }

    /**
     * The acknowledgment kept for the message, or null when none was kept or it cannot be read.
     */
    public A createAcknowledgment(M message) {
        String kept = store.get(KEY_PREFIX + message.getMessageId());
        if (kept == null) {
            return null;
        }
        try {
            // The addresses are swapped: the acknowledgment comes from the message's target and
            // goes to its source.
            return messageHandler.createAcknowledgment(new JSONObject(kept),
                    addressFactoryRegistry.convertToSourceAddress(message.getTarget()),
                    addressFactoryRegistry.convertToTargetAddress(message.getSource()));
        } catch (Exception e) {
            // Kept text that does not parse, or addresses that cannot be converted, are logged and
            // read as no acknowledgment.
            LOGGER.w("Unable to read the acknowledgment of message " + message.getMessageId(), e);
            return null;
        }
    }

    /**
     * Keeps the acknowledgment data sent for the message, replacing any kept before.
     */
    public static void keep(Store store, Message<?> message, JSONObject acknowledgmentData) {
        // The data is stored as JSON text, which createAcknowledgment parses back with new
        // JSONObject.
        store.save(KEY_PREFIX + message.getMessageId(), acknowledgmentData.toString());
    }
}
