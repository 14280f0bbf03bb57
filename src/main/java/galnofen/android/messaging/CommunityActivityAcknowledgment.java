package galnofen.android.messaging;

import org.json.JSONObject;

/**
 * Represent the answer to a {@linkplain CommunityActivityMessage}.
 */
public class CommunityActivityAcknowledgment extends Message<Void> {

    /**
     * Throws when the data is null, as every message does.
     */
    public CommunityActivityAcknowledgment(JSONObject data, SourceAddress fromAddress, TargetAddress toAddress) throws Exception {
        super(data, fromAddress, toAddress);
    }

    /**
     * An acknowledgment is not answered, so none is kept for it.
     */
    @Override
    protected Void getAcknowledgmentFromDisk() {
        return null;
    }
}
