/*
 * Maps each method name to exactly one handler; registering a name again replaces its handler, and
 * an unknown name gives null.
 */
package galnofen.android.impl.method;

import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * Keeps the handler of each internal method name.
 */
public class MethodHandlerRegistry {

    /**
     * Runs one internal method.
     */
    public interface MethodHandler {
        public void handle(JSONObject params) throws Exception;
    }

    private final ConcurrentHashMap<String, MethodHandler> handlers = new ConcurrentHashMap<String, MethodHandler>();

    public void registerMethodHandler(String method, MethodHandler handler) {
        handlers.put(method, handler);
    }

    public MethodHandler getMethodHandler(String method) {
        return handlers.get(method);
    }
}
