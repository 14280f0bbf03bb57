package galnofen.android.messaging;

import galnofen.android.impl.ExceptionManager;

import org.json.JSONObject;

/**
 * A message between two addresses: its data as the back end gave it (id, text, cargo), where it
 * comes from and where it goes. A is the type of the acknowledgment that answers it.
 */
public abstract class Message<A> {

    private final JSONObject data;
    private final SourceAddress source;
    private final TargetAddress target;

    protected Message(JSONObject data, SourceAddress source, TargetAddress target) throws Exception {
        // The data is required because every getter reads it without a null check. The addresses
        // may be null.
        if (data == null) {
            throw ExceptionManager.newException(MessageException.class, "No message data");
        }
        // The object is kept, not copied, so later changes to it show through the getters.
        this.data = data;
        this.source = source;
        this.target = target;
    }

    public JSONObject getData() {
        return data;
    }

    public SourceAddress getSource() {
        return source;
    }

    public TargetAddress getTarget() {
        return target;
    }

    /**
     * The id the back end gave the message, or null when it has none.
     */
    public String getMessageId() {
        return data.optString("id", null);
    }

    public String getText(String defaultString) {
        // Gives the default when the data has no "text" field.
        return data.optString("text", defaultString);
    }

    /**
     * The cargo object, or null when the message carries none.
     */
    public JSONObject getCargo() {
        return data.optJSONObject("cargo");
    }

    /**
     * The acknowledgment kept on disk for this message, or null when there is none.
     */
    protected abstract A getAcknowledgmentFromDisk();
}
