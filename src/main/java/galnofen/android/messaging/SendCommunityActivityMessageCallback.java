package galnofen.android.messaging;

import galnofen.android.Callback;
import galnofen.android.CallbackContext;
import galnofen.android.GalnofenException;
import galnofen.android.messaging.impl.SendMessagingCallback;

/**
 * Called after sending a community activity message, with the local copy, msg, context and any
 * GalnofenException.
 */
public interface SendCommunityActivityMessageCallback extends SendMessagingCallback, Callback{
    public void onSendCommunityActivityMessage(CommunityActivityMessage localMsg, CommunityActivityMessage msg, CallbackContext context, GalnofenException exception);
}
