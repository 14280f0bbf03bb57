package galnofen.android.impl;

import galnofen.android.GalnofenException;

/**
 * Thrown when a plugin cannot be loaded or set up.
 */
public class PluginException extends GalnofenException {

    /**
     * Kept at 1, so serialized instances stay readable while the class's fields stay the same.
     */
    private static final long serialVersionUID = 1L;

    public PluginException() {
        super();
    }

    public PluginException(String message) {
        super(message);
    }

    public PluginException(Throwable cause) {
        super(cause);
    }

    public PluginException(String message, Throwable cause) {
        super(message, cause);
    }
}
