package galnofen.android.impl.ui;

/**
 * How a web view looks and behaves: whether its page scrolls.
 */
public class GalnofenViewStyle {

    /**
     * On by default; WebviewPlugin blocks drag moves when it is off.
     */
    private boolean scrollable = true;

    public boolean isScrollable() {
        return scrollable;
    }

    public void setScrollable(boolean scrollable) {
        this.scrollable = scrollable;
    }
}
