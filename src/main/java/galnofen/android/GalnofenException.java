/*
 * Root checked exception of the SDK, with the four standard Exception constructors;
 * ExceptionManager needs its String constructor.
 */
package galnofen.android;

/**
 * Base checked exception of the SDK.
 */
public class GalnofenException extends Exception {

    private static final long serialVersionUID = 1L;

    public GalnofenException() {
        super();
    }

    public GalnofenException(String message) {
        super(message);
    }

    public GalnofenException(Throwable cause) {
        super(cause);
    }

    public GalnofenException(String message, Throwable cause) {
        super(message, cause);
    }
}
