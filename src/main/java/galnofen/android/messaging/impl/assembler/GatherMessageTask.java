/*
 * Builds one message or acknowledgment asynchronously as a Scatter task: execute arms a timeout
 * and checks the handler, findApps resolves the apps through the regulator, findSource chains the
 * source and target address factories, and the handler constructs the result. Every path ends in
 * finish, which the AtomicBoolean lets through once, so whichever of success, error and timeout
 * comes first is what the gather records. execute must run first, since finish uses the gather and
 * timeout it sets.
 */
package galnofen.android.messaging.impl.assembler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;

import galnofen.android.App;
import galnofen.android.GalnofenException;
import galnofen.android.impl.ExceptionManager;
import galnofen.android.impl.app.AppRegulator;
import galnofen.android.impl.util.CompleteListener;
import galnofen.android.impl.util.parallel.Gather;
import galnofen.android.impl.util.parallel.Scatter;
import galnofen.android.impl.util.regulator.CollectorListener;
import galnofen.android.messaging.Message;
import galnofen.android.messaging.MessageException;
import galnofen.android.messaging.SourceAddress;
import galnofen.android.messaging.TargetAddress;
import galnofen.android.messaging.impl.AddressFactoryRegistry;
import galnofen.android.messaging.impl.MessageAddressData;
import galnofen.android.messaging.impl.MessageHandler;
import galnofen.android.messaging.impl.MessagingData;

/**
 * Builds one message, or acknowledgment, from its messaging data: the apps of its addresses from
 * the app regulator, then its source and target from their address factories, then the message
 * from its handler. The gather gets the message or the first error, once; a task not done within
 * its duration (milliseconds) ends with a TimeoutException.
 */
public class GatherMessageTask implements Scatter.Task {

    private final MessagingData messagingData;
    private final AddressFactoryRegistry addressFactoryRegistry;
    private final MessageHandler<Message, ?, ?, ?> handler;
    private final AppRegulator appRegulator;
    private final Timer timer;
    private final long duration;
    /**
     * Guards finish so the gather receives exactly one result even when the timer and a late
     * callback race.
     */
    private final AtomicBoolean done = new AtomicBoolean(false);
    /**
     * Set by execute; finish relies on it, so the task is usable only after execute.
     */
    private Gather gather;
    private TimerTask timeout;

    public GatherMessageTask(MessagingData messagingData, AddressFactoryRegistry addressFactoryRegistry,
            MessageHandler<Message, ?, ?, ?> handler, AppRegulator appRegulator, Timer timer, long duration) {
        this.messagingData = messagingData;
        this.addressFactoryRegistry = addressFactoryRegistry;
        this.handler = handler;
        this.appRegulator = appRegulator;
        this.timer = timer;
        this.duration = duration;
    }

    @Override
    public void execute(Gather gather) {
        this.gather = gather;
        timeout = new TimerTask() {
            @Override
            public void run() {
                // Runs on the shared Timer's thread; if the task already finished, done turns this
                // into a no-op.
                finish(null, new TimeoutException("Message " + messagingData.getMessageId() + " not assembled in time"));
            }
        };
        // Scheduled before any work starts, so even a regulator or factory that never calls back
        // ends in a TimeoutException after duration milliseconds.
        timer.schedule(timeout, duration);
        try {
            // A type with no registered handler fails at once instead of after resolving apps and
            // addresses.
            if (handler == null) {
                throw ExceptionManager.newException(MessageException.class, "No handler for message type " + messagingData.getType());
            }
            findApps();
        } catch (Exception e) {
            finish(null, e);
        }
    }

    private void findApps() throws Exception {
        final MessageAddressData source = messagingData.getSource();
        final MessageAddressData target = messagingData.getTarget();
        // Example: source and target both with appId "a" give the single key ["a"]; addresses
        // without an appId add nothing, and an empty list is still passed to the regulator.
        ArrayList<String> appIds = new ArrayList<String>();
        for (MessageAddressData data : new MessageAddressData[] { source, target }) {
            // The regulator waits for each key once, so an app shared by both addresses is asked once.
            if (data.getAppId() != null && !appIds.contains(data.getAppId())) {
                appIds.add(data.getAppId());
            }
        }
        appRegulator.regulatesApi(appIds, new CollectorListener<String, App>() {
            @Override
            public void onComplete(ArrayList<App> apps, HashMap<String, GalnofenException> errors) {
                // Any app error fails the whole message, even if the other address's app resolved.
                if (errors != null && !errors.isEmpty()) {
                    finish(null, ExceptionManager.newException(MessageException.class, "App not found"));
                    return;
                }
                // Each resolved App replaces the one MessageAddressData built from the bare id, on
                // every address with that appId, so the address factories see the regulator's App.
                for (App app : apps) {
                    for (MessageAddressData data : new MessageAddressData[] { source, target }) {
                        if (app.getAppId().equals(data.getAppId())) {
                            data.setApp(app);
                        }
                    }
                }
                findSource();
            }
        });
    }

    /**
     * Resolves the source, then the target, then has the handler make the message.
     */
    @SuppressWarnings("unchecked")
    private void findSource() {
        try {
            // The factory is chosen by the address's own "type"; the target is resolved only after
            // the source succeeds, so the two run one after the other.
            addressFactoryRegistry.getAddressFactory(messagingData.getSource().getType()).createSourceMessageAddress(messagingData.getSource(),
                    new CompleteListener<SourceAddress, Exception>() {
                        @Override
                        public void onComplete(final SourceAddress source, Exception exception) {
                            try {
                                if (exception != null) {
                                    // Rethrown so the catch below routes it to finish like any
                                    // other failure.
                                    throw exception;
                                }
                                addressFactoryRegistry.getAddressFactory(messagingData.getTarget().getType()).createTargetMessageAddress(
                                        messagingData.getTarget(), new CompleteListener<TargetAddress, Exception>() {
                                            @Override
                                            public void onComplete(TargetAddress target, Exception exception) {
                                                try {
                                                    if (exception != null) {
                                                        throw exception;
                                                    }
                                                    // The record's "acknowledgment" flag picks between
                                                    // the handler's two constructors; both receive the
                                                    // full record data.
                                                    finish(messagingData.isAcknowledgment()
                                                            ? handler.createAcknowledgment(messagingData.getData(), source, target)
                                                            : handler.createMessage(messagingData.getData(), source, target), null);
                                                } catch (Exception e) {
                                                    finish(null, e);
                                                }
                                            }
                                        });
                            } catch (Exception e) {
                                finish(null, e);
                            }
                        }
                    });
        } catch (Exception e) {
            // Covers failures raised while starting source resolution, before any callback runs.
            finish(null, e);
        }
    }

    private void finish(Message<?> message, Exception exception) {
        // Only the first caller proceeds; compareAndSet makes success, error and timeout mutually
        // exclusive.
        if (!done.compareAndSet(false, true)) {
            return;
        }
        // Stops the pending timeout; when the timeout itself is the caller, cancel has no further
        // effect.
        timeout.cancel();
        if (exception != null) {
            gather.addError(Message.class, exception);
        } else {
            gather.add(Message.class, message);
        }
    }
}
