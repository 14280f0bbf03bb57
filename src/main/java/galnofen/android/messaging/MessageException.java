package galnofen.android.messaging;

import galnofen.android.GalnofenException;

/**
 * Thrown when a message or its address cannot be made, e.g. for an unknown member or channel.
 */
public class MessageException extends GalnofenException {

    private static final long serialVersionUID = 1L;

    public MessageException(String message) {
        super(message);
    }
}
