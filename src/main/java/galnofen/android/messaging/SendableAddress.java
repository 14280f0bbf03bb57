package galnofen.android.messaging;

/**
 * Marks a target address that a message can be sent to.
 */
public interface SendableAddress {
}
