/*
 * Declares the handler that receives a CommunityActivityAcknowledgment; implementers are both a
 * ReceiveMessagingCallback and a Callback.
 */
package galnofen.android.messaging;

import galnofen.android.Callback;
import galnofen.android.messaging.impl.ReceiveMessagingCallback;

public interface ReceiveCommunityActivityAcknowledgmentCallback extends ReceiveMessagingCallback, Callback 
{
    public void onReceiveCommunityActivityAcknowledgment(CommunityActivityAcknowledgment acknowledgementMsg);    
}
