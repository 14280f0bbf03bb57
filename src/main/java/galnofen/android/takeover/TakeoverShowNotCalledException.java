package galnofen.android.takeover;

/**
 * The callback declined the built-in view, so the takeover was not shown.
 */
public class TakeoverShowNotCalledException extends TakeoverException {

    private static final long serialVersionUID = 1L;

    /**
     * Reaches onFailTakeover after onLoadTakeover returned with the built-in view set to false.
     */
    public TakeoverShowNotCalledException(String message) {
        super(message);
    }
}
