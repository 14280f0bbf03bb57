/*
 * Builds and wires the SDK's shared services once, then loads plugins by reflection from an envars
 * JSON object. The constructor goes store, network status, context, callback center, API manager
 * and lifecycle handler, then the GalnofenServices bundle, the system-channel callbacks, the
 * member regulator and messaging. init creates the single instance under the class lock, loads
 * envars on every call and then sets the ready flag. Each loaded plugin is stored by name and
 * joins the lifecycle handler and the callback center when its type allows.
 */
package galnofen.android.impl;

import android.app.Activity;

import java.util.Iterator;

import galnofen.android.Callback;
import galnofen.android.impl.api.ApiHandlerRegistry;
import galnofen.android.impl.api.ApiManager;
import galnofen.android.impl.app.AppRegulator;
import galnofen.android.impl.cache.ObjectCache;
import galnofen.android.impl.callback.CallbackCenter;
import galnofen.android.impl.callback.proxy.CallbackBufferHandler;
import galnofen.android.impl.callback.proxy.InvocationManager;
import galnofen.android.impl.method.MethodHandlerRegistry;
import galnofen.android.impl.plugin.BasePlugin;
import galnofen.android.impl.plugin.callbacks.ActivityLifecycleCallback;
import galnofen.android.impl.plugin.callbacks.EnvarsLifecycleCallback;
import galnofen.android.impl.services.NetworkStatusHandler;
import galnofen.android.impl.util.Logger;
import galnofen.android.impl.vars.AgentModvarsProducer;
import galnofen.android.impl.vars.ModvarsManager;
import galnofen.android.membership.impl.MemberRegulator;
import galnofen.android.membership.impl.MembershipStore;
import galnofen.android.messaging.impl.AddressFactoryRegistry;
import galnofen.android.messaging.impl.ChannelAddressFactory;
import galnofen.android.messaging.impl.MemberAddressFactory;
import galnofen.android.messaging.impl.MessageHandler;
import galnofen.android.messaging.impl.MessagingEventContext;
import galnofen.android.messaging.impl.MessagingHandlerRegistry;
import galnofen.android.messaging.impl.regulators.ChannelRegulator;

import org.json.JSONObject;

/**
 * The SDK's start: the game calls init from its Activity with the envars of its plugins.
 */
public class GalnofenInternal {

    private static final Logger LOGGER = new Logger(GalnofenInternal.class);

    private static final String PLUGIN_PACKAGE = "galnofen.android.impl.plugins.";

    private static GalnofenInternal instance;

    /**
     * Volatile so isReady on another thread sees the write made in init; it turns true even if
     * some plugins failed, since loadEnvars only logs failures.
     */
    private static volatile boolean ready = false;

    private final GalnofenContext galnofenContext;
    private final GalnofenServices galnofenServices;
    private final NetworkStatusHandler networkStatusHandler;
    private final InvocationManager invocationManager;
    private final MemberRegulator memberRegulator;
    private final MessagingEventContext messagingEventContext;

    /**
     * Store, network status and context get the application context, while the lifecycle handler
     * gets the activity itself to start as the current one.
     */
    private GalnofenInternal(Activity activity) {
        Store store = new Store(activity.getApplicationContext());
        networkStatusHandler = new NetworkStatusHandler(activity.getApplicationContext());
        galnofenContext = new GalnofenContext(activity.getApplicationContext(), networkStatusHandler.getNetworkStatus(), store);
        invocationManager = new InvocationManager();
        CallbackCenter callbackCenter = new CallbackCenter(invocationManager);
        ModvarsManager modvarsManager = new ModvarsManager();
        modvarsManager.register(new AgentModvarsProducer());
        ApiHandlerRegistry apiHandlerRegistry = new ApiHandlerRegistry();
        ApiManager apiManager = new ApiManager(galnofenContext, new DefaultExtraApiHeader(), modvarsManager, apiHandlerRegistry);
        ActivityLifecycleHandler activityLifecycleHandler = new ActivityLifecycleHandler(activity);
        galnofenServices = new GalnofenServices(callbackCenter, apiManager, apiHandlerRegistry, new MethodHandlerRegistry(),
                store, modvarsManager, new OptOut(store, callbackCenter), activityLifecycleHandler);

        // InvocationManager, NetworkStatusHandler and MemberRegulator all listen on the system
        // channel.
        String systemChannel = callbackCenter.getChannelManager().getSystemChannel();
        callbackCenter.addCallback(invocationManager, systemChannel);
        callbackCenter.addCallback(networkStatusHandler, systemChannel);
        activityLifecycleHandler.addActivityLifecycleCallback(networkStatusHandler);
        networkStatusHandler.registerReceiver();

        ObjectCache objectCache = new ObjectCache();
        // memberRegulator must be set before startMessaging, because MemberAddressFactory is built
        // from it.
        memberRegulator = new MemberRegulator(objectCache, apiManager, new MembershipStore(galnofenServices.getSerializerManager(), store));
        callbackCenter.addCallback(memberRegulator, systemChannel);
        messagingEventContext = startMessaging(apiManager, store, objectCache);
    }

    /**
     * The m and c address factories, one handler per message type with buffers for their receive
     * callbacks, and the "syncMessages" method.
     */
    private MessagingEventContext startMessaging(ApiManager apiManager, Store store, ObjectCache objectCache) {
        AddressFactoryRegistry addressFactories = new AddressFactoryRegistry();
        addressFactories.register(new MemberAddressFactory(memberRegulator));
        addressFactories.register(new ChannelAddressFactory(new ChannelRegulator(objectCache, apiManager)));
        MessagingHandlerRegistry handlers = new MessagingHandlerRegistry(store, addressFactories);
        // Each message handler gets two callback buffers, one for its message callback class and
        // one for its acknowledgment callback class.
        for (MessageHandler<?, ?, ?, ?> handler : handlers.getMessageHandlers()) {
            invocationManager.registerCallbackBufferHandler(new CallbackBufferHandler(handler.getMessageCallbackClass()));
            invocationManager.registerCallbackBufferHandler(new CallbackBufferHandler(handler.getAcknowledgmentCallbackClass()));
        }
        MessagingEventContext messaging = new MessagingEventContext(galnofenServices, addressFactories, handlers, new AppRegulator(objectCache, apiManager));
        galnofenServices.getMethodHandlerRegistry().registerMethodHandler("syncMessages", messaging);
        return messaging;
    }

    /**
     * Starts the SDK once and loads the plugins named in envars; a later call gives the named
     * plugins their envars again, loading those not loaded yet.
     */
    public static synchronized GalnofenInternal init(Activity activity, JSONObject envars) {
        // Only the first call's activity builds the instance; synchronized keeps two threads from
        // building two.
        if (instance == null) {
            instance = new GalnofenInternal(activity);
        }
        instance.loadEnvars(envars);
        ready = true;
        return instance;
    }

    public static GalnofenInternal getInstance() {
        return instance;
    }

    public static boolean isReady() {
        return ready;
    }

    public GalnofenContext getGalnofenContext() {
        return galnofenContext;
    }

    public GalnofenServices getGalnofenServices() {
        return galnofenServices;
    }

    public MessagingEventContext getMessagingEventContext() {
        return messagingEventContext;
    }

    private void loadEnvars(JSONObject envars) {
        // Plugins load in the JSONObject's key order, and a failure in one key does not stop the
        // rest.
        Iterator<String> names = envars.keys();
        while (names.hasNext()) {
            String name = names.next();
            try {
                // A plugin is found again only if its getName() equals the envars key, since
                // addPlugin stores it under getName().
                BasePlugin plugin = galnofenServices.getPlugin(name);
                if (plugin == null) {
                    // optJSONObject gives null for a value that is not an object, and mergeEnvars
                    // then uses the defaults alone.
                    loadPlugin(name, envars.optJSONObject(name));
                } else {
                    // Re-merging over the defaults, not the previous envars, means a key left out
                    // now falls back to its default.
                    plugin.setEnvars(mergeEnvars(plugin, envars.optJSONObject(name)));
                    if (plugin instanceof EnvarsLifecycleCallback) {
                        ((EnvarsLifecycleCallback) plugin).onEnvarsUpdate();
                    }
                }
            } catch (Throwable e) {
                // Catching Throwable also covers ClassNotFoundException, a failed cast or an empty
                // name; each is wrapped in PluginException with its cause and logged.
                LOGGER.e(ExceptionManager.newException(PluginException.class, "Unable to load plugin " + name, e));
            }
        }
    }

    /**
     * Creates the plugin class named after the plugin, e.g. "featured" gives FeaturedPlugin, and
     * joins it to the services, the activity lifecycle and the callback center.
     */
    private void loadPlugin(String name, JSONObject givenEnvars) throws Exception {
        // Only the first letter is raised: "featured" gives
        // galnofen.android.impl.plugins.FeaturedPlugin and "customersupport" gives
        // CustomersupportPlugin.
        String className = PLUGIN_PACKAGE + Character.toUpperCase(name.charAt(0)) + name.substring(1) + "Plugin";
        // Class.newInstance needs a public no-argument constructor.
        BasePlugin plugin = (BasePlugin) Class.forName(className).newInstance();
        // setUp comes first and envars are set before init, so init sees both its services and its
        // merged envars.
        plugin.setUp(galnofenContext, galnofenServices);
        plugin.setEnvars(mergeEnvars(plugin, givenEnvars));
        // Added before init, so a plugin whose init throws stays in the map without lifecycle or
        // callback registration, and a later init call takes the update path for it.
        galnofenServices.addPlugin(plugin);
        plugin.init();
        if (plugin instanceof ActivityLifecycleCallback) {
            galnofenServices.getActivityLifecycleHandler().addActivityLifecycleCallback((ActivityLifecycleCallback) plugin);
        }
        if (plugin instanceof Callback) {
            CallbackCenter callbackCenter = galnofenServices.getCallbackCenter();
            callbackCenter.addCallback((Callback) plugin, callbackCenter.getChannelManager().getSystemChannel());
        }
        // onEnvarsLoad runs last, after the plugin is fully registered.
        if (plugin instanceof EnvarsLifecycleCallback) {
            ((EnvarsLifecycleCallback) plugin).onEnvarsLoad();
        }
    }

    /**
     * The plugin's default envars overlaid with the given ones.
     */
    private JSONObject mergeEnvars(BasePlugin plugin, JSONObject givenEnvars) throws Exception {
        JSONObject defaults = plugin.getDefaultEnvars();
        // The toString round trip gives a new object, so the plugin's defaults stay unchanged;
        // defaults {"a":1,"b":2} with given {"b":3} give {"a":1,"b":3}.
        JSONObject merged = defaults != null ? new JSONObject(defaults.toString()) : new JSONObject();
        if (givenEnvars != null) {
            Iterator<String> keys = givenEnvars.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // The overlay is one level deep: a nested object in the given envars replaces the
                // default's nested object whole.
                merged.put(key, givenEnvars.get(key));
            }
        }
        return merged;
    }
}
