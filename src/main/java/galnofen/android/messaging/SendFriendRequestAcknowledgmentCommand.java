/*
 * Sends a friend request acknowledgment through the "sendAcknowledgment" API. The
 * AddressFactoryRegistry swaps the addresses, so the request's target becomes the acknowledgment's
 * source and the request's source its target. A local acknowledgment is built from the outgoing
 * data before sending. On success the API result is kept through AcknowledgmentFactory before the
 * callback gets both acknowledgments; on API failure the callback gets the local one with the last
 * exception.
 */
package galnofen.android.messaging;

import java.util.ArrayList;

import galnofen.android.GalnofenException;
import galnofen.android.impl.ExceptionManager;
import galnofen.android.impl.GalnofenInternal;
import galnofen.android.impl.GalnofenServices;
import galnofen.android.impl.api.Api;
import galnofen.android.impl.api.ApiListener;
import galnofen.android.impl.command.Command;
import galnofen.android.impl.util.Logger;
import galnofen.android.messaging.impl.AddressFactoryRegistry;
import galnofen.android.messaging.impl.assembler.AcknowledgmentFactory;

import org.json.JSONObject;

/**
 * Sends an acknowledgment of a friend request back to its sender, from the address it was sent
 * to. What the back end keeps is kept on disk for the message, and the callback gets the local
 * copy, the sent acknowledgment, or the exception.
 */
public class SendFriendRequestAcknowledgmentCommand extends Command<SendFriendRequestAcknowledgmentCallback> {

    private static final Logger LOGGER = new Logger(SendFriendRequestAcknowledgmentCommand.class, "MESSAGING");

    private final FriendRequestMessage message;
    private final String acknowledgmentType;

    public SendFriendRequestAcknowledgmentCommand(GalnofenInternal galnofen, FriendRequestMessage message, String acknowledgmentType) {
        super(galnofen);
        this.message = message;
        this.acknowledgmentType = acknowledgmentType;
    }

    @Override
    public void execute() {
        // Fetched before the try so every failure path, including one before sending, can report
        // to it.
        final SendFriendRequestAcknowledgmentCallback callback = answer(SendFriendRequestAcknowledgmentCallback.class);
        final GalnofenServices services = galnofen.getGalnofenServices();
        try {
            AddressFactoryRegistry registry = galnofen.getMessagingEventContext().getAddressFactoryRegistry();
            // Each conversion finds its factory by the address's exact class and throws
            // MessageException when none is registered.
            final SourceAddress source = registry.convertToSourceAddress(message.getTarget());
            final TargetAddress target = registry.convertToTargetAddress(message.getSource());
            // The data for a request with id "r1" and type "x" has type "friendRequest",
            // acknowledgment true, acknowledgmentType "x" and acknowledgedMessageId "r1"; org.json
            // drops a key put with a null value, so a request without an id sends no
            // acknowledgedMessageId.
            JSONObject data = new JSONObject()
                    .put("type", "friendRequest")
                    .put("acknowledgment", true)
                    .put("acknowledgmentType", acknowledgmentType)
                    .put("acknowledgedMessageId", message.getMessageId())
                    .put("source", registry.createJson(source))
                    .put("target", registry.createJson(target));
            // Built before sending so the callback can get it even when the API fails; data is
            // never null here, so the constructor does not throw.
            final FriendRequestAcknowledgment local = new FriendRequestAcknowledgment(data, source, target);
            services.getApiManager().execute("sendAcknowledgment", data, new ApiListener() {
                @Override
                public void apiSuccess(Api api) {
                    try {
                        // A null result fails at the latest in the constructor below, and a
                        // non-object result fails the cast; both end in the catch.
                        JSONObject sent = (JSONObject) api.getApiResponse().getApiPayload().getApiResult();
                        // Kept before the callback is called, so the Store already holds it when
                        // the callback runs.
                        AcknowledgmentFactory.keep(services.getStore(), message, sent);
                        callback.onSendFriendRequestAcknowledgment(local, new FriendRequestAcknowledgment(sent, source, target), getCallbackContext(), null);
                    } catch (Exception e) {
                        LOGGER.w("Bad acknowledgment answer", e);
                        // The API call itself succeeded, so the local acknowledgment is still
                        // given and only the sent one is null.
                        callback.onSendFriendRequestAcknowledgment(local, null, getCallbackContext(), ExceptionManager.newException(MessageException.class, e));
                    }
                }

                @Override
                public void apiFailed(Api api, ArrayList<GalnofenException> exceptions) {
                    // Only the last of the collected exceptions is reported.
                    callback.onSendFriendRequestAcknowledgment(local, null, getCallbackContext(), exceptions.get(exceptions.size() - 1));
                }
            });
        } catch (Exception e) {
            // A failure before sending, such as an unregistered address class or a JSON error,
            // leaves both acknowledgments null.
            callback.onSendFriendRequestAcknowledgment(null, null, getCallbackContext(), ExceptionManager.newException(MessageException.class, e));
        }
    }
}
