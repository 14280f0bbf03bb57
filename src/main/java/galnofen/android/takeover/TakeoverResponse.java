package galnofen.android.takeover;

/**
 * The caller's answer to a loaded takeover: whether the plugin shows its built-in view (default
 * true).
 */
public class TakeoverResponse {

    /**
     * True by default, so a callback that leaves the response alone lets the plugin show its view.
     */
    private boolean showBuiltInView = true;

    public boolean isShowBuiltInView() {
        return showBuiltInView;
    }

    public void setShowBuiltInView(boolean showBuiltInView) {
        this.showBuiltInView = showBuiltInView;
    }
}
