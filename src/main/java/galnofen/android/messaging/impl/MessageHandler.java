/*
 * Defines the per-type contract the sync path relies on: GatherMessageTask calls createMessage or
 * createAcknowledgment once a record's source and target addresses are resolved, and
 * MessagingEventContext then looks up a callback by the class this handler names and passes it to
 * receiveMessage or receiveAcknowledgment on the main thread.
 */
package galnofen.android.messaging.impl;

import galnofen.android.Callback;
import galnofen.android.messaging.Message;
import galnofen.android.messaging.SourceAddress;
import galnofen.android.messaging.TargetAddress;

import org.json.JSONObject;

/**
 * Makes the messages M and acknowledgments A of one message type and hands them to their receive
 * callbacks MC and AC.
 */
@SuppressWarnings("rawtypes")
public abstract class MessageHandler<M extends Message, A extends Message<?>, MC extends Callback, AC extends Callback> {

    /**
     * The key MessagingHandlerRegistry files this handler under; a record whose "type" field
     * equals this value is routed here.
     */
    private final String type;
    private final Class<MC> messageCallbackClass;
    private final Class<AC> acknowledgmentCallbackClass;

    protected MessageHandler(String type, Class<MC> messageCallbackClass, Class<AC> acknowledgmentCallbackClass) {
        this.type = type;
        this.messageCallbackClass = messageCallbackClass;
        this.acknowledgmentCallbackClass = acknowledgmentCallbackClass;
    }

    public String getType() {
        return type;
    }

    public Class<MC> getMessageCallbackClass() {
        return messageCallbackClass;
    }

    public Class<AC> getAcknowledgmentCallbackClass() {
        return acknowledgmentCallbackClass;
    }

    public abstract M createMessage(JSONObject data, SourceAddress source, TargetAddress target) throws Exception;

    public abstract A createAcknowledgment(JSONObject data, SourceAddress source, TargetAddress target) throws Exception;

    public abstract void receiveMessage(MC callback, M message);

    public abstract void receiveAcknowledgment(AC callback, A acknowledgment);
}
