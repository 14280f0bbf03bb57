/*
 * Holds the shared services of one SDK start, built by GalnofenInternal, together with a map of
 * loaded plugins keyed by name. Every service is fixed at construction, and the serializer manager
 * is created here rather than passed in. Only the plugin map changes after that, through
 * addPlugin.
 */
package galnofen.android.impl;

import java.util.concurrent.ConcurrentHashMap;

import galnofen.android.impl.api.ApiHandlerRegistry;
import galnofen.android.impl.api.ApiManager;
import galnofen.android.impl.callback.CallbackCenter;
import galnofen.android.impl.method.MethodHandlerRegistry;
import galnofen.android.impl.plugin.BasePlugin;
import galnofen.android.impl.serializer.SerializerManager;
import galnofen.android.impl.vars.ModvarsManager;

/**
 * The services of one start of the SDK, and the plugins it loaded by name.
 */
public class GalnofenServices {

    private final CallbackCenter callbackCenter;
    private final ApiManager apiManager;
    private final ApiHandlerRegistry apiHandlerRegistry;
    private final MethodHandlerRegistry methodHandlerRegistry;
    private final Store store;
    private final ModvarsManager modvarsManager;
    private final OptOut optOut;
    private final SerializerManager serializerManager = new SerializerManager();
    private final ActivityLifecycleHandler activityLifecycleHandler;
    /**
     * ConcurrentHashMap allows lookups from any thread, but it rejects null keys, so a plugin
     * whose getName() is null throws NullPointerException on add, and getPlugin(null) throws too.
     */
    private final ConcurrentHashMap<String, BasePlugin> plugins = new ConcurrentHashMap<String, BasePlugin>();

    public GalnofenServices(CallbackCenter callbackCenter, ApiManager apiManager, ApiHandlerRegistry apiHandlerRegistry,
            MethodHandlerRegistry methodHandlerRegistry, Store store, ModvarsManager modvarsManager, OptOut optOut,
            ActivityLifecycleHandler activityLifecycleHandler) {
        this.callbackCenter = callbackCenter;
        this.apiManager = apiManager;
        this.apiHandlerRegistry = apiHandlerRegistry;
        this.methodHandlerRegistry = methodHandlerRegistry;
        this.store = store;
        this.modvarsManager = modvarsManager;
        this.optOut = optOut;
        this.activityLifecycleHandler = activityLifecycleHandler;
    }

    public CallbackCenter getCallbackCenter() {
        return callbackCenter;
    }

    public ApiManager getApiManager() {
        return apiManager;
    }

    public ApiHandlerRegistry getApiHandlerRegistry() {
        return apiHandlerRegistry;
    }

    public MethodHandlerRegistry getMethodHandlerRegistry() {
        return methodHandlerRegistry;
    }

    public Store getStore() {
        return store;
    }

    public ModvarsManager getModvarsManager() {
        return modvarsManager;
    }

    public SerializerManager getSerializerManager() {
        return serializerManager;
    }

    public OptOut getOptOut() {
        return optOut;
    }

    public ActivityLifecycleHandler getActivityLifecycleHandler() {
        return activityLifecycleHandler;
    }

    /**
     * Null for a name not loaded; GalnofenInternal.loadEnvars takes that null as the signal to
     * load the plugin.
     */
    public BasePlugin getPlugin(String name) {
        return plugins.get(name);
    }

    /**
     * Package-private, so only this package adds plugins; a second plugin with the same name
     * replaces the first.
     */
    void addPlugin(BasePlugin plugin) {
        plugins.put(plugin.getName(), plugin);
    }
}
