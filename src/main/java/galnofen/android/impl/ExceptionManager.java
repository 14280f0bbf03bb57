/*
 * Builds exceptions reflectively through a public String constructor and attaches any cause with
 * initCause, so every target class needs such a constructor.
 */
package galnofen.android.impl;

import java.lang.reflect.Constructor;

import galnofen.android.impl.util.Logger;

/**
 * Creates exceptions of a given class with a message and/or a cause.
 */
public class ExceptionManager {

    private static final Logger LOGGER = new Logger(ExceptionManager.class);

    public static <T extends Throwable> T newException(Class<T> clz) {
        return newException(clz, null, null);
    }

    public static <T extends Throwable> T newException(Class<T> clz, String message) {
        return newException(clz, message, null);
    }

    public static <T extends Throwable> T newException(Class<T> clz, Throwable cause) {
        // With only a cause, the message is cause.toString(); a null cause gives a null message.
        return newException(clz, cause != null ? cause.toString() : null, cause);
    }

    public static <T extends Throwable> T newException(Class<T> clz, String message, Throwable cause) {
        try {
            Constructor<T> constructor = clz.getConstructor(String.class);
            T exception = constructor.newInstance(message);
            if (cause != null) {
                exception.initCause(cause);
            }
            return exception;
        } catch (Exception e) {
            LOGGER.e("Unable to create exception %s", clz.getName());
            throw new IllegalArgumentException(message, cause);
        }
    }
}
