package galnofen.android.impl.ui;

/**
 * How a web view takeover is shown: its view style, and whether its page may invoke the SDK's
 * internal methods through "galnofen://<method>" links.
 */
public class GalnofenWebViewConfiguration {

    private final GalnofenViewStyle galnofenViewStyle = new GalnofenViewStyle();
    /**
     * Off by default, so pages cannot invoke methods unless a plugin turns it on.
     */
    private boolean useMethodInvocation;

    public GalnofenViewStyle getGalnofenViewStyle() {
        return galnofenViewStyle;
    }

    public boolean isUseMethodInvocation() {
        return useMethodInvocation;
    }

    public void setUseMethodInvocation(boolean useMethodInvocation) {
        this.useMethodInvocation = useMethodInvocation;
    }
}
