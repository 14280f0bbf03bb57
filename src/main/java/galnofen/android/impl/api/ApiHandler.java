package galnofen.android.impl.api;

/**
 * Runs after every successful call of one API method.
 */
public interface ApiHandler {

    /**
     * Matched with equals against the called method name, so case counts.
     */
    public String getApiMethod();

    /**
     * ApiManager logs a thrown exception, and the next handler still runs.
     */
    public void handle(Api api) throws Exception;
}
