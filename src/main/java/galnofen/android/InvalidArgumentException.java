/*
 * Checked GalnofenException for invalid arguments; its public String constructor is the one
 * ExceptionManager.newException looks up reflectively.
 */
package galnofen.android;

/**
 * Thrown when an argument has no valid meaning.
 */
public class InvalidArgumentException extends GalnofenException {

    private static final long serialVersionUID = 1L;

    public InvalidArgumentException() {
        super();
    }

    public InvalidArgumentException(String message) {
        super(message);
    }

    public InvalidArgumentException(Throwable cause) {
        super(cause);
    }

    public InvalidArgumentException(String message, Throwable cause) {
        super(message, cause);
    }
}
