/*
 * Runs a message sync: handle asks the back end's "syncMessages" for the current member's records,
 * assemble builds them in two parallel batches, and receive delivers each batch to the callback
 * that each record's type handler names on the default channel. The shared Timer bounds every
 * assembly with a timeout, and the main-looper Handler is how every callback delivery reaches the
 * UI thread.
 */
package galnofen.android.messaging.impl;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Timer;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import galnofen.android.GalnofenException;
import galnofen.android.impl.GalnofenServices;
import galnofen.android.impl.api.Api;
import galnofen.android.impl.api.ApiListener;
import galnofen.android.impl.app.AppRegulator;
import galnofen.android.impl.callback.CallbackCenter;
import galnofen.android.impl.method.MethodHandlerRegistry;
import galnofen.android.impl.util.CompleteListener;
import galnofen.android.impl.util.Logger;
import galnofen.android.impl.util.parallel.Gather;
import galnofen.android.impl.util.parallel.Scatter;
import galnofen.android.membership.Member;
import galnofen.android.membership.Members;
import galnofen.android.messaging.Message;
import galnofen.android.messaging.impl.assembler.GatherMessageTask;
import galnofen.android.messaging.impl.assembler.MultipleMessageAssembler;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * What messaging runs with in one start of the SDK: the address factories, the message handlers
 * and the app regulator. As the "syncMessages" method it fetches the current member's messaging
 * data and hands each message and acknowledgment to its receive callback on the default channel.
 */
public class MessagingEventContext implements MethodHandlerRegistry.MethodHandler {

    private static final Logger LOGGER = new Logger(MessagingEventContext.class, "MESSAGING");

    /** How long one message may take to assemble, in milliseconds as GatherMessageTask counts. */
    private static final long ASSEMBLE_TIMEOUT_MILLIS = TimeUnit.SECONDS.toMillis(30);

    private final GalnofenServices services;
    private final AddressFactoryRegistry addressFactoryRegistry;
    private final MessagingHandlerRegistry messagingHandlerRegistry;
    private final AppRegulator appRegulator;
    /**
     * A daemon timer, so its thread does not hold the JVM open; the message assembler and each
     * acknowledgment task receive it for their timeouts.
     */
    private final Timer timer = new Timer("galnofen-messaging", true);
    /**
     * Bound to the main looper so receive runs callbacks on the UI thread, whatever thread the
     * assembly finished on.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public MessagingEventContext(GalnofenServices services, AddressFactoryRegistry addressFactoryRegistry,
            MessagingHandlerRegistry messagingHandlerRegistry, AppRegulator appRegulator) {
        this.services = services;
        this.addressFactoryRegistry = addressFactoryRegistry;
        this.messagingHandlerRegistry = messagingHandlerRegistry;
        this.appRegulator = appRegulator;
    }

    public AddressFactoryRegistry getAddressFactoryRegistry() {
        return addressFactoryRegistry;
    }

    /**
     * Syncs the current member's messages; without a current member there is nothing to sync.
     */
    @Override
    public void handle(JSONObject params) throws Exception {
        // A null current member ends the call without contacting the back end.
        Member member = Members.getCurrent();
        if (member == null) {
            return;
        }
        services.getApiManager().execute("syncMessages", new JSONObject().put("memberId", member.getMemberId()), new ApiListener() {
            @Override
            public void apiSuccess(Api api) {
                try {
                    // The result must be a JSON object holding a "messages" array; a failed cast
                    // or lookup, or a record that assemble cannot parse, is only logged and
                    // nothing from this sync is delivered.
                    assemble(((JSONObject) api.getApiResponse().getApiPayload().getApiResult()).getJSONArray("messages"));
                } catch (Exception e) {
                    LOGGER.w("Unable to sync messages", e);
                }
            }

            @Override
            public void apiFailed(Api api, ArrayList<GalnofenException> exceptions) {
                // The list must be non-empty here: only its last exception is logged.
                LOGGER.w("Unable to sync messages", exceptions.get(exceptions.size() - 1));
            }
        });
    }

    /**
     * Messages are assembled as one batch and acknowledgments as another; an error fails its
     * whole batch.
     */
    private void assemble(JSONArray records) throws Exception {
        // Holds every record, acknowledgments included; the list handed to
        // MultipleMessageAssembler is not filtered here.
        ArrayList<MessagingData> messagingDataList = new ArrayList<MessagingData>();
        Scatter acknowledgments = new Scatter(timer);
        for (int i = 0; i < records.length(); i++) {
            // All records are parsed before either batch starts, so one record lacking a "source"
            // or "target" object throws here and aborts the whole sync.
            MessagingData messagingData = new MessagingData(records.getJSONObject(i));
            messagingDataList.add(messagingData);
            if (messagingData.isAcknowledgment()) {
                // A type with no registered handler passes null here; the task then fails with a
                // MessageException, and that fails the acknowledgment batch.
                acknowledgments.add(new GatherMessageTask(messagingData, addressFactoryRegistry,
                        messagingHandlerRegistry.getMessageHandler(messagingData.getType()), appRegulator, timer,
                        ASSEMBLE_TIMEOUT_MILLIS));
            }
        }
        new MultipleMessageAssembler(messagingDataList, addressFactoryRegistry, messagingHandlerRegistry, appRegulator)
                .assemble(timer, ASSEMBLE_TIMEOUT_MILLIS, TimeUnit.MILLISECONDS, new CompleteListener<ArrayList<Message>, Exception>() {
                    @Override
                    public void onComplete(ArrayList<Message> messages, Exception exception) {
                        receive(messages, exception, false);
                    }
                });
        // Runs independently of the message batch, so acknowledgments may be delivered before or
        // after messages.
        acknowledgments.execute(new CompleteListener<Gather, TimeoutException>() {
            @Override
            public void onComplete(Gather gather, TimeoutException exception) {
                // Each GatherMessageTask records its message or its error, timeouts included, in
                // the gather, which is read here.
                receive(gather.getValues(Message.class), gather.getError(Message.class), true);
            }
        });
    }

    /**
     * Hands the batch to the receive callbacks on the main thread, or logs its error.
     */
    @SuppressWarnings({ "rawtypes", "unchecked" })
    private void receive(final ArrayList<Message> messages, Exception exception, final boolean acknowledgments) {
        // One error drops the whole batch: none of its messages reach a callback.
        if (exception != null) {
            LOGGER.w("Unable to sync messages", exception);
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                CallbackCenter callbackCenter = services.getCallbackCenter();
                String channel = callbackCenter.getChannelManager().getDefaultChannel();
                for (Message message : messages) {
                    // Each message is routed by its own "type", so one batch may mix
                    // friend-request and community-activity records.
                    MessageHandler messageHandler = messagingHandlerRegistry.getMessageHandler(message.getData().optString("type"));
                    // The flag picks both which callback class is looked up and which receive
                    // method is called.
                    if (acknowledgments) {
                        messageHandler.receiveAcknowledgment(callbackCenter.getCallback(messageHandler.getAcknowledgmentCallbackClass(), channel), message);
                    } else {
                        messageHandler.receiveMessage(callbackCenter.getCallback(messageHandler.getMessageCallbackClass(), channel), message);
                    }
                }
            }
        });
    }
}
