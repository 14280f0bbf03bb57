package galnofen.android.impl.callback.proxy;

import java.lang.reflect.Method;

import galnofen.android.Callback;

/**
 * One call of a callback interface method, kept so it can be made later on another instance.
 */
public class Invocation {

    public final Class<? extends Callback> callbackClass;
    public final Method method;
    /**
     * Null for a method without arguments. The array is held as given, not copied.
     */
    public final Object[] args;

    public Invocation(Class<? extends Callback> callbackClass, Method method, Object[] args) {
        this.callbackClass = callbackClass;
        this.method = method;
        this.args = args;
    }
}
