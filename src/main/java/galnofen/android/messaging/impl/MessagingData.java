package galnofen.android.messaging.impl;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One record of a member's messaging data: a message, or an acknowledgment of one, with its
 * message type and the data of its source and target addresses.
 */
public class MessagingData {

    private final JSONObject data;
    private final MessageAddressData source;
    private final MessageAddressData target;

    /**
     * getJSONObject throws when "source" or "target" is missing or not an object. In assemble that
     * ends the whole sync before anything is built.
     */
    public MessagingData(JSONObject data) throws JSONException {
        this.data = data;
        this.source = new MessageAddressData(data.getJSONObject("source"));
        this.target = new MessageAddressData(data.getJSONObject("target"));
    }

    public JSONObject getData() {
        return data;
    }

    public String getMessageId() {
        return data.optString("id", null);
    }

    /**
     * The message type its handler is registered for, e.g. "friendRequest".
     */
    public String getType() {
        return data.optString("type", null);
    }

    public boolean isAcknowledgment() {
        // A record without the flag counts as a message.
        return data.optBoolean("acknowledgment", false);
    }

    public MessageAddressData getSource() {
        return source;
    }

    public MessageAddressData getTarget() {
        return target;
    }
}
