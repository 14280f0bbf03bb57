/*
 * Keeps one buffer handler per callback interface. Invocations are handed to the handler
 * registered for their callback class, and when a callback is added, every handler matching one of
 * its interfaces replays its pending invocations on it. A handler must be registered before
 * invocations for its interface can be buffered.
 */
package galnofen.android.impl.callback.proxy;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import galnofen.android.Callback;
import galnofen.android.impl.plugin.callbacks.CallbackChangeCallback;
import galnofen.android.impl.util.Logger;
import galnofen.android.impl.util.lang.ClassUtil;

/**
 * Buffers invocations per callback interface and hands pending invocations to
 * callbacks implementing that interface when they are added.
 */
public class InvocationManager implements CallbackChangeCallback {

    private static final Logger LOGGER = new Logger(InvocationManager.class);

    /**
     * Keyed by interface; registering a second handler for the same interface replaces the first.
     */
    private final ConcurrentHashMap<Class<? extends Callback>, CallbackBufferHandler> handlers = new ConcurrentHashMap<Class<? extends Callback>, CallbackBufferHandler>();

    /**
     * Returns false when no handler is registered for the invocation's class, so the caller knows
     * nothing was stored.
     */
    public boolean buffer(Invocation invocation) {
        CallbackBufferHandler bufferHandler = handlers.get(invocation.callbackClass);
        if (bufferHandler != null) {
            bufferHandler.buffer(invocation);
            return true;
        } else {
            return false;
        }
    }

    /**
     * registers a buffer handler for the callback interface it handles
     */
    public void registerCallbackBufferHandler(CallbackBufferHandler handler) {
        handlers.put(handler.getInterfaceHandling(), handler);
    }

    @Override
    public void onCallbackAdd(Callback callback) {
        List<Class<?>> classes = ClassUtil.getAllInterfaces(callback.getClass());
        // A callback implementing several buffered interfaces receives pending invocations from
        // each matching handler.
        for (Class<?> clz : classes) {
            if (Callback.class.isAssignableFrom(clz)) {
                CallbackBufferHandler bufferHandler = handlers.get(clz);
                if (bufferHandler != null) {
                    bufferHandler.invokePendingCallbacks(new InstanceInvocation(callback));
                }
            }
        }
    }

    public void invoke(Callback callback, Invocation invocation) {
        // Any Throwable from the callback is logged as a warning and not rethrown.
        try {
            new InstanceInvocation(callback).invoke(invocation);
        } catch (Throwable e) {
            LOGGER.w(e);
        }
    }

    /**
     * Removal is a no-op, so buffered invocations stay pending.
     */
    @Override
    public void onCallbackRemove(Callback callback) {

    }
}
