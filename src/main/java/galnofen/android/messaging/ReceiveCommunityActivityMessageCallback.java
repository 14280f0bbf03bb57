/*
 * Declares the handler that receives a CommunityActivityMessage; implementers are both a
 * ReceiveMessagingCallback and a Callback.
 */
package galnofen.android.messaging;

import galnofen.android.Callback;
import galnofen.android.messaging.impl.ReceiveMessagingCallback;

public interface ReceiveCommunityActivityMessageCallback extends ReceiveMessagingCallback, Callback 
{
    public void onReceiveCommunityActivityMessage(CommunityActivityMessage communityEventMsg);    
}
