/*
 * A plugin receives its context and services through setUp, which must run before getApiManager is
 * used or the getters return anything but null. Envars start empty and setEnvars replaces them
 * whole. isEnabled and getLogLevel read the current envars on every call, so new envars take
 * effect at once. The init and lifecycle methods do nothing here and exist for subclasses to
 * override.
 */
package galnofen.android.impl.plugin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.Locale;

import galnofen.android.impl.GalnofenContext;
import galnofen.android.impl.GalnofenServices;
import galnofen.android.impl.api.ApiManager;
import galnofen.android.impl.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of every plugin: its envars, the services it runs on, and empty lifecycle methods.
 */
public abstract class BasePlugin implements galnofen.android.impl.plugin.interfaces.Plugin {

    private GalnofenContext galnofenContext;
    private GalnofenServices galnofenServices;
    /**
     * Starts empty so that isEnabled and getLogLevel work before setEnvars is called.
     */
    private JSONObject envars = new JSONObject();

    public void setUp(GalnofenContext galnofenContext, GalnofenServices galnofenServices) {
        this.galnofenContext = galnofenContext;
        this.galnofenServices = galnofenServices;
    }

    /**
     * The plugin's name in the envars: its class name without "Plugin", in lower case.
     */
    @Override
    public String getName() {
        String className = getClass().getSimpleName();
        // The last six characters are cut whatever they are, so the class name must be at least
        // that long; for example, "AdsPlugin" gives "ads". Locale.US keeps the lowering the same
        // on every device locale.
        return className.substring(0, className.length() - "Plugin".length()).toLowerCase(Locale.US);
    }

    @Override
    public void init() {
    }

    public JSONObject getDefaultEnvars() throws JSONException {
        return new JSONObject();
    }

    public JSONObject getEnvars() {
        return envars;
    }

    public void setEnvars(JSONObject envars) {
        this.envars = envars;
    }

    /**
     * Enabled unless the envars say "enabled": false.
     */
    public boolean isEnabled() {
        // A missing "enabled" gives true.
        return envars.optBoolean("enabled", true);
    }

    /**
     * The envars' "logLevel" when it names a level, else the SDK's level.
     */
    public Logger.LogLevel getLogLevel() {
        // A missing value is null, which equalsIgnoreCase never matches, so the loop falls through
        // to the SDK level.
        String level = envars.optString("logLevel", null);
        for (Logger.LogLevel logLevel : Logger.LogLevel.values()) {
            // The match ignores case, so any casing of a level's name selects that level.
            if (logLevel.name().equalsIgnoreCase(level)) {
                return logLevel;
            }
        }
        return Logger.getLogLevel();
    }

    public GalnofenContext getGalnofenContext() {
        return galnofenContext;
    }

    public GalnofenServices getGalnofenServices() {
        return galnofenServices;
    }

    public ApiManager getApiManager() {
        return galnofenServices.getApiManager();
    }

    public void onCreate(Activity activity, Bundle savedInstanceState) {
    }

    public void onStart(Activity activity) {
    }

    public void onResume(Activity activity) {
    }

    public void onPause(Activity activity) {
    }

    public void onStop(Activity activity) {
    }

    public void onDestroy(Activity activity) {
    }

    public void onRestart(Activity activity) {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }
}
