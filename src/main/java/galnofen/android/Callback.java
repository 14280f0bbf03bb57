package galnofen.android;

/**
 * Marker for every interface that the callback center dispatches.
 */
public interface Callback {
}
