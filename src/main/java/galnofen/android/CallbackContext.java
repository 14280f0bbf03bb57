package galnofen.android;

/**
 * Context handed back with a callback, so the caller can tell its calls apart.
 */
public class CallbackContext {
}
