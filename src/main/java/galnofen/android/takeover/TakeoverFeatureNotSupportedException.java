package galnofen.android.takeover;

/**
 * The plugin does not serve the requested feature; the message names the feature.
 */
public class TakeoverFeatureNotSupportedException extends TakeoverException {

    private static final long serialVersionUID = 1L;

    /**
     * Reaches the callback when, e.g., the Flurry plugin is asked for a "video" takeover.
     */
    public TakeoverFeatureNotSupportedException(String message) {
        super(message);
    }
}
