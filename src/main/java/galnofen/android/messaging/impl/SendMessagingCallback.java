package galnofen.android.messaging.impl;

/**
 * Marks the callbacks told after sending a message or an acknowledgment.
 */
public interface SendMessagingCallback {
}
