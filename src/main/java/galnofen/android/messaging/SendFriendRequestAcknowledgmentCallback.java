package galnofen.android.messaging;

import galnofen.android.Callback;
import galnofen.android.CallbackContext;
import galnofen.android.GalnofenException;
import galnofen.android.messaging.impl.SendMessagingCallback;

/**
 * Called after sending a friend request acknowledgment, with the local copy, msg, context and any
 * GalnofenException.
 */
public interface SendFriendRequestAcknowledgmentCallback extends SendMessagingCallback, Callback 
{
    public void onSendFriendRequestAcknowledgment(FriendRequestAcknowledgment localMsg, FriendRequestAcknowledgment msg, CallbackContext context, GalnofenException exception);
}
