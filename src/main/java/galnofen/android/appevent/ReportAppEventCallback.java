package galnofen.android.appevent;

import android.app.Activity;

import java.util.Map;

import galnofen.android.Callback;
import galnofen.android.CallbackContext;

/**
 * Told of an app event the game reports, with its parameters (may be null).
 */
public interface ReportAppEventCallback extends Callback {

    /**
     * callbackContext may be null; the example run passes null.
     */
    public void onReportAppEvent(String appEvent, Map<String, String> params, Activity activity, CallbackContext callbackContext);
}
