/*
 * Replays a recorded Invocation on one instance through reflection and returns the method's
 * result.
 */
package galnofen.android.impl.callback.proxy;

import galnofen.android.Callback;

/**
 * Makes invocations on one callback instance.
 */
public class InstanceInvocation {

    private final Callback instance;

    public InstanceInvocation(Callback instance) {
        this.instance = instance;
    }

    public Object invoke(Invocation invocation) throws Exception {
        return invocation.method.invoke(instance, invocation.args);
    }
}
