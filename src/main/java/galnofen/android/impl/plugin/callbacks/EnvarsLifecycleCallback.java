package galnofen.android.impl.plugin.callbacks;

/**
 * Told when a plugin's envars are first loaded and when they are given again.
 */
public interface EnvarsLifecycleCallback {

    /**
     * Load comes once, first; every later delivery of envars is an update.
     */
    public void onEnvarsLoad();

    public void onEnvarsUpdate();
}
