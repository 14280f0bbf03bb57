/*
 * Holds ApiHandlers and picks out, by exact method name, the ones to run after a call.
 */
package galnofen.android.impl.api;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps the ApiHandlers run after successful calls.
 */
public class ApiHandlerRegistry {

    private final CopyOnWriteArrayList<ApiHandler> handlers = new CopyOnWriteArrayList<ApiHandler>();

    public void registerApiHandler(ApiHandler handler) {
        handlers.add(handler);
    }

    /**
     * Builds a new list on each call, in registration order, and returns it empty when nothing
     * matches; a handler registered twice appears twice.
     */
    public ArrayList<ApiHandler> getApiHandlers(String method) {
        ArrayList<ApiHandler> result = new ArrayList<ApiHandler>();
        for (ApiHandler handler : handlers) {
            if (handler.getApiMethod().equals(method)) {
                result.add(handler);
            }
        }
        return result;
    }
}
