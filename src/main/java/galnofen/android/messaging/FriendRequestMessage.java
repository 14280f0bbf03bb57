package galnofen.android.messaging;

import galnofen.android.impl.CargoSupport;
import galnofen.android.impl.GalnofenInternal;
import galnofen.android.impl.TextSupport;
import galnofen.android.messaging.impl.assembler.AcknowledgmentFactory;

import org.json.JSONObject;

/** Represent a Friend Request Message.
 * Friend Request Message carries text and cargo like a text or cargo message,
 * and can be answered with an acknowledgment.
 */ 
public class FriendRequestMessage extends Message<FriendRequestAcknowledgment> implements TextSupport, CargoSupport 
{
    /**
     * Builds the acknowledgment returned by getAcknowledgmentFromDisk; it is supplied by the
     * caller and never replaced.
     */
    private final AcknowledgmentFactory<FriendRequestMessage, FriendRequestAcknowledgment> acknowledgmentFactory;

    public FriendRequestMessage(JSONObject data, SourceAddress fromAddress, TargetAddress toAddress
        , AcknowledgmentFactory<FriendRequestMessage, FriendRequestAcknowledgment> acknowledgmentFactory)  throws Exception
    {
        super(data, fromAddress, toAddress);
        this.acknowledgmentFactory = acknowledgmentFactory;
    }


    @Override
    protected FriendRequestAcknowledgment getAcknowledgmentFromDisk() 
    {
        // Each call asks the factory for a new acknowledgment for this message; nothing is cached
        // here.
        return this.acknowledgmentFactory.createAcknowledgment(this);
    }



    /**
     * Delegates to Message; declared here as the TextSupport implementation.
     */
    @Override
    public String getText(String defaultString) { return super.getText(defaultString); }
    
    /**
     * Delegates to Message; declared here as the CargoSupport implementation.
     */
    @Override
    public JSONObject getCargo() { return super.getCargo(); }
    
    
    /** send acknowledgment message of the specific type.
     * @param acknowledgmentType server defined acknowledgment type string. 
     * @return command to be executed later when it needs to be sent to server   */ 
    
    public SendFriendRequestAcknowledgmentCommand sendAcknowledgment(String acknowledgmentType) {
        // Nothing is sent here; the command binds this message, the type and the shared
        // GalnofenInternal instance.
        return new SendFriendRequestAcknowledgmentCommand(GalnofenInternal.getInstance(), this, acknowledgmentType);
    }
    
    
}
