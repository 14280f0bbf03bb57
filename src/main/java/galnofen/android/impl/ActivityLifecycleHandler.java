/*
 * Keeps the current activity and relays each lifecycle call to the registered
 * ActivityLifecycleCallbacks in the order they were added. The constructor registers with the
 * given activity's Application, so every activity of the app reports here. A listener added later
 * misses the calls made before it joined. onRestart and onActivityResult arrive only when the game
 * calls them.
 */
package galnofen.android.impl;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import java.util.concurrent.CopyOnWriteArrayList;

import galnofen.android.impl.plugin.callbacks.ActivityLifecycleCallback;

/**
 * Follows the game's activities through Application.ActivityLifecycleCallbacks, keeps the current
 * one, and forwards each lifecycle call to its ActivityLifecycleCallbacks. The game forwards
 * onActivityResult and onRestart, which the Application does not report.
 */
public class ActivityLifecycleHandler implements Application.ActivityLifecycleCallbacks {

    /**
     * Copy-on-write lets listeners be added while a relay loop runs; each loop walks a snapshot,
     * so a listener added during a call is not told of that call.
     */
    private final CopyOnWriteArrayList<ActivityLifecycleCallback> callbacks = new CopyOnWriteArrayList<ActivityLifecycleCallback>();

    /**
     * Starts as the constructor's activity and changes only on create and resume; pause, stop and
     * destroy leave it as it was.
     */
    private Activity currentActivity;

    public ActivityLifecycleHandler(Activity activity) {
        this.currentActivity = activity;
        activity.getApplication().registerActivityLifecycleCallbacks(this);
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    public void addActivityLifecycleCallback(ActivityLifecycleCallback callback) {
        callbacks.add(callback);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        currentActivity = activity;
        for (ActivityLifecycleCallback callback : callbacks) {
            callback.onCreate(activity, savedInstanceState);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        for (ActivityLifecycleCallback callback : callbacks) {
            callback.onStart(activity);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = activity;
        for (ActivityLifecycleCallback callback : callbacks) {
            callback.onResume(activity);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        for (ActivityLifecycleCallback callback : callbacks) {
            callback.onPause(activity);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        for (ActivityLifecycleCallback callback : callbacks) {
            callback.onStop(activity);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        // Listeners get only the Bundle, not the activity, because their onSaveInstanceState takes
        // no activity.
        for (ActivityLifecycleCallback callback : callbacks) {
            callback.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        for (ActivityLifecycleCallback callback : callbacks) {
            callback.onDestroy(activity);
        }
    }

    /**
     * Not part of Application.ActivityLifecycleCallbacks, so only the game's own forwarding calls
     * reach it.
     */
    public void onRestart(Activity activity) {
        for (ActivityLifecycleCallback callback : callbacks) {
            callback.onRestart(activity);
        }
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        for (ActivityLifecycleCallback callback : callbacks) {
            callback.onActivityResult(activity, requestCode, resultCode, data);
        }
    }
}
