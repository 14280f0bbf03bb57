package galnofen.android.impl.callback.reference;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashSet;

import galnofen.android.Callback;
import galnofen.android.impl.util.Logger;
import galnofen.android.impl.util.lang.ClassUtil;

abstract class BaseCallbackReference<T extends Callback> implements InvocationHandler, CallbackReference {

    private static Logger LOGGER = new Logger(CallbackReference.class);

    protected final Class<T> clz;

    BaseCallbackReference(T callback) {
        this.clz = (Class<T>) callback.getClass();
    }

    /**
     * treats null and zero element array as empty
     */
    private boolean isEmptyArgs(Object[] args) {
        return (args == null || args.length == 0);
    }

    /**
     * Handles the method invocation on the proxied object
     */
    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        /*
         * delegate the method invocation to the underlying callback object.
         * 
         * special cases:
         * 
         * hashCode(): returns the hashcode of the underlying callback, or the
         * identity hashcode of the proxy when there is none.
         * 
         * equals(): if the argument is a reference itself, its underlying
         * callback is compared with this one's; without an underlying callback
         * only identity with the proxy counts.
         * 
         * methods annotated with CallbackReferenceMethod are invoked on this
         * class and not on the underlying callback.
         */
        Callback ref = getUnderlyingCallback();

        // hashCode and equals are handled here so the proxy hashes and compares like the wrapped
        // callback. This lets reference proxies match in collections.
        if (isEmptyArgs(args) && method.getName().equals("hashCode")) {

            return (ref != null) ? ref.hashCode() : System.identityHashCode(proxy);

        } else if (!isEmptyArgs(args) && args.length == 1 && method.getName().equals("equals")
                && method.getParameterTypes()[0] == Object.class) {

            Callback otherRef = null;
            if (args[0] instanceof CallbackReference) {
                CallbackReference cr = (CallbackReference) args[0];
                otherRef = cr.getUnderlyingCallback();
            }

            // equals is true only when the argument is itself a reference whose underlying
            // callback equals this one. A raw callback argument compares against null.
            return (ref == null) ? proxy == args[0] : ref.equals(otherRef);

        } else if (method.isAnnotationPresent(CallbackReferenceMethod.class)) {

            // Methods marked with this annotation run on the reference object itself, which is how
            // the proxy reaches getUnderlyingCallback.
            return method.invoke(this, args);

        } else {

            return method.invoke(ref, args);

        }
    }

    public T createReferenceProxy(ClassLoader classLoader) {
        // get all the callback interfaces implemented by the callback class
        HashSet<Class<?>> classes = new HashSet<Class<?>>();
        // CallbackReference is always added, so the proxy can be cast to it. The set removes
        // duplicate interfaces.
        classes.add(CallbackReference.class);
        for (Class<?> clz : ClassUtil.getAllInterfaces(this.clz)) {
            if (Callback.class.isAssignableFrom(clz)) {
                classes.add(clz);
            }
        }

        // The cast holds only as far as T's behaviour is reached through interfaces. The proxy is
        // not an instance of the concrete callback class.
        return (T) Proxy.newProxyInstance(classLoader, classes.toArray(new Class<?>[] {}), this);

    }
}
