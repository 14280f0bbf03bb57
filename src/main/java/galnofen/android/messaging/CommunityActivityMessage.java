package galnofen.android.messaging;

import org.json.JSONObject;

/**
 * Represent a Community Activity Message: an event of a community, e.g. sent to its channel.
 */
public class CommunityActivityMessage extends Message<CommunityActivityAcknowledgment> {

    /**
     * The data must not be null. The addresses are kept as given, without checks.
     */
    public CommunityActivityMessage(JSONObject data, SourceAddress fromAddress, TargetAddress toAddress) throws Exception {
        super(data, fromAddress, toAddress);
    }

    /**
     * This SDK sends no community activity acknowledgment, so none is kept on disk.
     */
    @Override
    protected CommunityActivityAcknowledgment getAcknowledgmentFromDisk() {
        return null;
    }
}
