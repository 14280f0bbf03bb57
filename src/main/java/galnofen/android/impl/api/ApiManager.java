/*
 * Builds an Api from a method name, its params and the extra fields, which are the extra header
 * plus the current modvars. It attaches the caller's listeners and one more listener that runs the
 * registered handlers for that method on success. It then queues the call on a single daemon
 * thread and returns the Api without waiting. ApiHandlers are looked up by method name only when a
 * call succeeds, so a handler registered before the answer arrives still runs.
 */
package galnofen.android.impl.api;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.json.JSONObject;

import galnofen.android.GalnofenException;
import galnofen.android.impl.ApiException;
import galnofen.android.impl.ExceptionManager;
import galnofen.android.impl.GalnofenContext;
import galnofen.android.impl.util.Logger;
import galnofen.android.impl.vars.ModvarsManager;

/**
 * Runs API calls one after another off the main thread; their listeners, and the ApiHandlers of
 * the method on success, run on the main looper.
 */
public class ApiManager {

    private static final Logger LOGGER = new Logger(ApiManager.class, "API");

    private final GalnofenContext galnofenContext;
    private final ExtraApiHeader extraApiHeader;
    private final ModvarsManager modvarsManager;
    private final ApiHandlerRegistry apiHandlerRegistry;
    /**
     * Passed to each Api through setHandler and bound to the main looper.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * With a single thread, each call starts only after the previous one has finished. The thread
     * is a daemon, so it does not keep the process alive.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "galnofen-api");
            thread.setDaemon(true);
            return thread;
        }
    });

    public ApiManager(GalnofenContext galnofenContext, ExtraApiHeader extraApiHeader, ModvarsManager modvarsManager, ApiHandlerRegistry apiHandlerRegistry) {
        this.galnofenContext = galnofenContext;
        this.extraApiHeader = extraApiHeader;
        this.modvarsManager = modvarsManager;
        this.apiHandlerRegistry = apiHandlerRegistry;
    }

    /**
     * Calls the API method with params, adding the extra header fields and the modvars.
     */
    public Api execute(final String method, JSONObject params, ApiListener... listeners) throws ApiException {
        final Api api;
        try {
            // The extra header is copied through its string form, so putting "modvars" here leaves
            // the object returned by ExtraApiHeader untouched.
            JSONObject extraFields = new JSONObject(extraApiHeader.getExtraApiHeader().toString());
            extraFields.put("modvars", modvarsManager.getModvars());
            api = new Api(galnofenContext).setApiRequest(new ApiRequest(method, params, extraFields));
        } catch (Exception e) {
            // Any failure while building the call, such as a JSON error, becomes an ApiException
            // thrown to the caller, and nothing is queued.
            throw ExceptionManager.newException(ApiException.class, "Unable to build api call " + method, e);
        }
        api.setHandler(handler);
        api.withListeners(listeners).addListener(new ApiListener() {
            @Override
            public void apiSuccess(Api api) {
                for (ApiHandler apiHandler : apiHandlerRegistry.getApiHandlers(method)) {
                    // Each handler is guarded on its own, so a failing handler is only logged and
                    // the rest still run.
                    try {
                        apiHandler.handle(api);
                    } catch (Exception e) {
                        LOGGER.w("Api handler of " + method + " failed", e);
                    }
                }
            }

            @Override
            public void apiFailed(Api api, ArrayList<GalnofenException> exceptions) {
            }
        });
        // The call is queued, not run here, so it may still be pending when execute returns the
        // Api.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                api.execute();
            }
        });
        return api;
    }
}
