package galnofen.android.impl.plugin.interfaces;

/**
 * A plugin the SDK loads by name from the envars.
 */
public interface Plugin {

    /**
     * The name is what the envars use to choose this plugin.
     */
    public String getName();

    public void init();
}
