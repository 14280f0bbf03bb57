package galnofen.android.messaging;

import org.json.JSONObject;

/**
 * Represent the answer to a {@linkplain FriendRequestMessage}, of a server defined type.
 */
public class FriendRequestAcknowledgment extends Message<Void> {

    public FriendRequestAcknowledgment(JSONObject data, SourceAddress fromAddress, TargetAddress toAddress) throws Exception {
        super(data, fromAddress, toAddress);
    }

    /**
     * The server defined acknowledgment type it was sent with.
     */
    public String getAcknowledgmentType() {
        // Null when the data has no "acknowledgmentType" field.
        return getData().optString("acknowledgmentType", null);
    }

    /**
     * An acknowledgment is not answered, so none is kept for it.
     */
    @Override
    protected Void getAcknowledgmentFromDisk() {
        return null;
    }
}
