package galnofen.android.impl.api;

/**
 * The session an API call belongs to.
 */
public class ApiSessionManager {
}
