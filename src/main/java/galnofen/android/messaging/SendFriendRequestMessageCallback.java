/*
 * Declares the send handler, which gets a local FriendRequestMessage, msg, a CallbackContext and a
 * GalnofenException; implementers are both a SendMessagingCallback and a Callback.
 */
package galnofen.android.messaging;

import galnofen.android.Callback;
import galnofen.android.CallbackContext;
import galnofen.android.GalnofenException;
import galnofen.android.messaging.impl.SendMessagingCallback;

public interface SendFriendRequestMessageCallback extends SendMessagingCallback, Callback{
    public void onSendFriendRequestMessage(FriendRequestMessage localMsg, FriendRequestMessage msg, CallbackContext context, GalnofenException exception);
}
