package galnofen.android.impl.callback.proxy;

import java.util.ArrayList;

import galnofen.android.Callback;
import galnofen.android.impl.util.Logger;

/**
 * Keeps the calls made to one callback interface while no callback implements it, and hands them
 * to the first one added.
 */
public class CallbackBufferHandler {

    private static final Logger LOGGER = new Logger(CallbackBufferHandler.class);

    private final Class<? extends Callback> interfaceHandling;

    /**
     * Guarded by this; both methods that touch it are synchronized.
     */
    private final ArrayList<Invocation> pending = new ArrayList<Invocation>();

    public CallbackBufferHandler(Class<? extends Callback> interfaceHandling) {
        this.interfaceHandling = interfaceHandling;
    }

    public Class<? extends Callback> getInterfaceHandling() {
        return interfaceHandling;
    }

    /**
     * There is no limit: every call stays until invokePendingCallbacks runs.
     */
    public synchronized void buffer(Invocation invocation) {
        pending.add(invocation);
    }

    /**
     * Makes every pending call on the instance, in the order they came, and forgets them.
     */
    public synchronized void invokePendingCallbacks(InstanceInvocation instanceInvocation) {
        // Calls are made in the order they were buffered. A failing call is logged and the rest
        // still run.
        for (Invocation invocation : pending) {
            try {
                instanceInvocation.invoke(invocation);
            } catch (Exception e) {
                LOGGER.w(e);
            }
        }
        // A buffer call from another thread waits for the lock, so it lands after the clear and is
        // kept for the next round.
        pending.clear();
    }
}
