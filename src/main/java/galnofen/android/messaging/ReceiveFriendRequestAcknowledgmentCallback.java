/*
 * Declares the handler that receives a FriendRequestAcknowledgment; implementers are both a
 * ReceiveMessagingCallback and a Callback.
 */
package galnofen.android.messaging;

import galnofen.android.Callback;
import galnofen.android.messaging.impl.ReceiveMessagingCallback;

public interface ReceiveFriendRequestAcknowledgmentCallback extends ReceiveMessagingCallback, Callback 
{
    public void onReceiveFriendRequestAcknowledgment(FriendRequestAcknowledgment acknowledgementMsg);    
}
