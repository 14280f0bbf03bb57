/*
 * Root of the takeover failure types: its constructors pass message and cause on to
 * GalnofenException, and the subclasses name the reason by their type.
 */
package galnofen.android.takeover;

import galnofen.android.GalnofenException;

/**
 * Thrown when a takeover fails to load or show.
 */
public class TakeoverException extends GalnofenException {

    private static final long serialVersionUID = 1L;

    public TakeoverException() {
        super();
    }

    public TakeoverException(String message) {
        super(message);
    }

    public TakeoverException(Throwable cause) {
        super(cause);
    }

    public TakeoverException(String message, Throwable cause) {
        super(message, cause);
    }
}
