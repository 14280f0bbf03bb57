package galnofen.android.impl;

/**
 * Implemented by messages that carry a text.
 */
public interface TextSupport {
    public String getText(String defaultString);
}
