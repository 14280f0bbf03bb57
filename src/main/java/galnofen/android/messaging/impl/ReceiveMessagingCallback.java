package galnofen.android.messaging.impl;

/**
 * Marks the callbacks that receive messages and acknowledgments.
 */
public interface ReceiveMessagingCallback {
}
