package galnofen.android.impl.method;

import org.json.JSONObject;

import galnofen.android.impl.util.Logger;

/**
 * Routes an internal method call to the handler registered for its name.
 */
public class MethodRouter {

    private static final Logger LOGGER = new Logger(MethodRouter.class);

    /**
     * Runs the method's handler; a method without a handler, or a failing one, is only logged.
     */
    public static void route(String method, JSONObject params, MethodHandlerRegistry registry) {
        MethodHandlerRegistry.MethodHandler handler = registry.getMethodHandler(method);
        if (handler == null) {
            // An unknown method is logged at debug level only, and the caller learns nothing.
            LOGGER.d("No handler for method %s", method);
            return;
        }
        try {
            // params is passed as given and may be null. Exceptions are caught and logged, so the
            // caller never sees a failure; Errors still propagate.
            handler.handle(params);
        } catch (Exception e) {
            LOGGER.w("Method " + method + " failed", e);
        }
    }
}
