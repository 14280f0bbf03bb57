package galnofen.android.impl.plugin.interfaces;

/**
 * Marks a plugin that belongs to the SDK itself rather than to an ad or analytics network.
 */
public interface SystemPlugin extends Plugin {
}
