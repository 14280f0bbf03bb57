package galnofen.android.impl;

import galnofen.android.GalnofenException;

/**
 * Thrown when an API call fails or the back end answers an error.
 */
public class ApiException extends GalnofenException {

    private static final long serialVersionUID = 1L;

    public ApiException() {
        super();
    }

    /**
     * The message-only constructor lets ExceptionManager.newException create this exception; any
     * cause is attached afterwards with initCause.
     */
    public ApiException(String message) {
        super(message);
    }

    public ApiException(Throwable cause) {
        super(cause);
    }

    public ApiException(String message, Throwable cause) {
        super(message, cause);
    }
}
