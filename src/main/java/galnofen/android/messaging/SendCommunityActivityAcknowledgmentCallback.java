package galnofen.android.messaging;

import galnofen.android.Callback;
import galnofen.android.CallbackContext;
import galnofen.android.GalnofenException;
import galnofen.android.messaging.impl.SendMessagingCallback;

/**
 * Called after sending a community activity acknowledgment, with the local copy, msg, context and
 * any GalnofenException.
 */
public interface SendCommunityActivityAcknowledgmentCallback extends SendMessagingCallback, Callback
{
    public void onSendCommunityActivityAcknowledgment(CommunityActivityAcknowledgment localMsg, CommunityActivityAcknowledgment msg, CallbackContext context, GalnofenException exception);
}
