/*
 * Test helper that starts the SDK anew: it points the static API URL list at one back end and
 * clears the GalnofenInternal singleton by reflection, so init runs again. It then builds a
 * Robolectric activity and calls init with the envars JSON. waitFor lets tests wait for
 * asynchronous results.
 */
package galnofen.android.impl;

import android.app.Activity;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import galnofen.android.impl.api.Api;
import galnofen.backend.BackendServer;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertTrue;

/**
 * Test support: a fresh start of the SDK against the back end stand-in.
 */
public class Start {

    public final BackendServer backend;
    public final Activity activity;
    public final GalnofenInternal galnofen;

    public Start(String envars) throws Exception {
        // Starts a new back end of its own.
        this(new BackendServer().start(), envars);
    }

    public Start(BackendServer backend, String envars) throws Exception {
        this.backend = backend;
        // The URL list is static and outlives each test, so it is cleared and set to this back end
        // alone.
        Api.getDefaultUrls().clear();
        Api.getDefaultUrls().add(backend.getUri());
        // Clears the private static instance field, so init does not see the previous test's
        // instance.
        Field instance = GalnofenInternal.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        galnofen = GalnofenInternal.init(activity, new JSONObject(envars));
    }

    public GalnofenServices services() {
        return galnofen.getGalnofenServices();
    }

    /** Runs the main looper until the condition holds, for at most five seconds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Runs posted main-thread work, then sleeps briefly so background threads can
            // progress.
            ShadowLooper.idleMainLooper();
            Thread.sleep(5);
        }
    }
}
