/*
 * Mirrors the Android activity lifecycle, passing each stage along with the activity involved.
 */
package galnofen.android.impl.plugin.callbacks;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Told of the game's activity lifecycle by the ActivityLifecycleHandler.
 */
public interface ActivityLifecycleCallback {

    public void onCreate(Activity activity, Bundle savedInstanceState);

    public void onStart(Activity activity);

    public void onResume(Activity activity);

    public void onPause(Activity activity);

    public void onStop(Activity activity);

    public void onDestroy(Activity activity);

    public void onRestart(Activity activity);

    /**
     * Unlike the other methods, this gets no activity, only the bundle that state is written into.
     */
    public void onSaveInstanceState(Bundle outState);

    /**
     * Carries the request code, result code and intent returned by a started activity.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);
}
