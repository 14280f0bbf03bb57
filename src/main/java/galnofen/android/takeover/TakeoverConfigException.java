package galnofen.android.takeover;

/**
 * The takeover cannot load because the plugin's configuration lacks a value, e.g. an ad space.
 */
public class TakeoverConfigException extends TakeoverException {

    private static final long serialVersionUID = 1L;

    /**
     * Reaches onFailTakeover when, e.g., a takeover's ad space is empty.
     */
    public TakeoverConfigException(String message) {
        super(message);
    }
}
