/*
 * Gives system plugins protected helpers that pass key-value calls and callback-center lookups to
 * the services object from BasePlugin. Keys go through unchanged, with no per-plugin prefix.
 */
package galnofen.android.impl.plugin;

import galnofen.android.impl.callback.CallbackCenter;

/**
 * Base of the SDK's own plugins, which keep their state in the Store.
 */
public abstract class BaseSystemPlugin extends BasePlugin {

    protected boolean has(String key) {
        return getGalnofenServices().getStore().has(key);
    }

    protected String get(String key) {
        return getGalnofenServices().getStore().get(key);
    }

    /**
     * Writes value under key in the services' store; a later get with the same key returns it.
     */
    protected void save(String key, String value) {
        getGalnofenServices().getStore().save(key, value);
    }

    protected void remove(String key) {
        getGalnofenServices().getStore().remove(key);
    }

    protected CallbackCenter getCallbackCenter() {
        return getGalnofenServices().getCallbackCenter();
    }
}
