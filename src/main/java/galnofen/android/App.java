package galnofen.android;

/**
 * An application of the back end, known by its id.
 */
public class App {

    private final String appId;

    /**
     * Kept as given; a null id is not rejected.
     */
    public App(String appId) {
        this.appId = appId;
    }

    public String getAppId() {
        return appId;
    }
}
