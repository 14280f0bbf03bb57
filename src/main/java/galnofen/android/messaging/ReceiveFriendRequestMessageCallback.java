/*
 * Declares the handler that receives a FriendRequestMessage; implementers are both a
 * ReceiveMessagingCallback and a Callback.
 */
package galnofen.android.messaging;

import galnofen.android.Callback;
import galnofen.android.messaging.impl.ReceiveMessagingCallback;

public interface ReceiveFriendRequestMessageCallback extends ReceiveMessagingCallback, Callback {
    public void onReceiveFriendRequestMessage(FriendRequestMessage friendRequestMsg);    
}
