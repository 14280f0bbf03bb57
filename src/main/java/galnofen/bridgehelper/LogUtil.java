/*
 * Writes debug and error lines to the Android log under one fixed tag, so bridge messages can be
 * filtered together.
 */
package galnofen.bridgehelper;

import android.util.Log;

/**
 * Log calls of the engine bridge.
 */
public class LogUtil {

    /**
     * Every bridge log line carries this tag.
     */
    private static final String TAG = "GalnofenBridge";

    public static void d(String message) {
        Log.d(TAG, message);
    }

    public static void e(String message, Throwable throwable) {
        Log.e(TAG, message, throwable);
    }
}
