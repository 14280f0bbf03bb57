package galnofen.android.impl.callback;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import galnofen.android.Callback;
import galnofen.android.impl.callback.proxy.Invocation;
import galnofen.android.impl.callback.proxy.InvocationManager;
import galnofen.android.impl.callback.reference.CallbackReference;
import galnofen.android.impl.callback.reference.WeakCallbackReference;
import galnofen.android.impl.plugin.callbacks.CallbackChangeCallback;

/**
 * Holds callbacks by channel, through weak reference proxies, and hands out proxies of a callback
 * interface that call every callback implementing it on a channel. A call to an interface that no
 * callback implements yet is buffered when a buffer handler is registered for it.
 */
public class CallbackCenter {

    private final InvocationManager invocationManager;

    private final ChannelManager channelManager = new ChannelManager();

    /**
     * Copy-on-write: adds and removes during a loop are allowed, and the loop keeps seeing its
     * snapshot.
     */
    private final CopyOnWriteArrayList<Entry> entries = new CopyOnWriteArrayList<Entry>();

    public CallbackCenter(InvocationManager invocationManager) {
        this.invocationManager = invocationManager;
    }

    public ChannelManager getChannelManager() {
        return channelManager;
    }

    /**
     * Adds the callback on the default channel.
     */
    public void addCallback(Callback callback) {
        addCallback(callback, channelManager.getDefaultChannel());
    }

    /**
     * Adds the callback on the channel, then tells every CallbackChangeCallback of it.
     */
    public void addCallback(Callback callback, String channel) {
        // The entry holds a weak-reference proxy, not the callback. getCallbacks tests
        // clz.isInstance on this proxy, so it has to carry the callback's interfaces.
        Callback reference = new WeakCallbackReference<Callback>(callback).createReferenceProxy(callback.getClass().getClassLoader());
        // Adding the same callback twice makes two entries, so it is called twice per call.
        entries.add(new Entry(channel, reference));
        // Change listeners are found on every channel and are handed the callback itself, not its
        // proxy.
        for (CallbackChangeCallback changeCallback : getCallbacks(CallbackChangeCallback.class, null)) {
            changeCallback.onCallbackAdd(callback);
        }
    }

    /**
     * Removes the callback from every channel, then tells every CallbackChangeCallback of it.
     */
    public void removeCallback(Callback callback) {
        for (Entry entry : entries) {
            // A null held callback was collected, so its entry is dropped along with the removed
            // one.
            Callback held = ((CallbackReference) entry.reference).getUnderlyingCallback();
            if (held == callback || held == null) {
                // Entry has identity equality, so exactly this entry goes. Removing during the
                // loop is allowed on the copy-on-write list.
                entries.remove(entry);
            }
        }
        // Listeners are told even when no entry matched.
        for (CallbackChangeCallback changeCallback : getCallbacks(CallbackChangeCallback.class, null)) {
            changeCallback.onCallbackRemove(callback);
        }
    }

    /**
     * The live callbacks implementing clz on the channel, or on every channel when it is null.
     */
    @SuppressWarnings("unchecked")
    private <T> List<T> getCallbacks(Class<T> clz, String channel) {
        ArrayList<T> callbacks = new ArrayList<T>();
        for (Entry entry : entries) {
            // Entries whose callback is gone are skipped but stay in the list until a
            // removeCallback runs.
            if ((channel == null || channel.equals(entry.channel)) && clz.isInstance(entry.reference)
                    && ((CallbackReference) entry.reference).getUnderlyingCallback() != null) {
                // The proxy is returned, so each call goes through the weak reference.
                callbacks.add((T) entry.reference);
            }
        }
        return callbacks;
    }

    /**
     * A proxy of clz that calls every callback implementing it on the channel.
     */
    public <T extends Callback> T getCallback(Class<T> clz, String channel) {
        // One channel and no direct callback.
        return getCallback(clz, null, new String[] { channel });
    }

    /**
     * A proxy of clz that calls the given callback, when there is one, and also the callbacks on
     * the default and system channels when alsoInvokeCallbackCenter is set.
     */
    public <T extends Callback> T getCallbackOnDefaultAndSystemChannel(Class<T> clz, T callback, boolean alsoInvokeCallbackCenter) {
        // With alsoInvokeCallbackCenter false there are no channels: only the given callback is
        // called, and nothing is ever buffered.
        String[] channels = alsoInvokeCallbackCenter
                ? new String[] { channelManager.getDefaultChannel(), channelManager.getSystemChannel() }
                : new String[0];
        return getCallback(clz, callback, channels);
    }

    @SuppressWarnings("unchecked")
    private <T extends Callback> T getCallback(final Class<T> clz, final T callback, final String[] channels) {
        return (T) Proxy.newProxyInstance(clz.getClassLoader(), new Class<?>[] { clz }, new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                // toString, hashCode and equals run on this handler, not on any callback.
                if (method.getDeclaringClass() == Object.class) {
                    return method.invoke(this, args);
                }
                // Made once per call and shared by every target.
                Invocation invocation = new Invocation(clz, method, args);
                ArrayList<Callback> targets = new ArrayList<Callback>();
                // The given callback goes first, then each channel in order. A callback that is
                // also on a channel is called twice.
                if (callback != null) {
                    targets.add(callback);
                }
                for (String channel : channels) {
                    targets.addAll(getCallbacks(clz, channel));
                }
                // A call is buffered only when channels were asked for and nobody on them
                // implements clz. Whether it is kept depends on the InvocationManager.
                if (targets.isEmpty() && channels.length > 0) {
                    invocationManager.buffer(invocation);
                }
                for (Callback target : targets) {
                    invocationManager.invoke(target, invocation);
                }
                // Callback methods must return void. A null return for a primitive return type
                // makes the proxy throw NullPointerException.
                return null;
            }
        });
    }

    /**
     * Names the channels callbacks are kept on: the game's default one and the SDK's system one.
     */
    public static class ChannelManager {

        /**
         * Channels are compared by equals, so these exact strings name them.
         */
        public String getDefaultChannel() {
            return "default";
        }

        public String getSystemChannel() {
            return "system";
        }
    }

    private static class Entry {
        final String channel;
        final Callback reference;

        Entry(String channel, Callback reference) {
            this.channel = channel;
            this.reference = reference;
        }
    }
}
