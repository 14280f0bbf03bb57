package galnofen.android.takeover;

/**
 * How many takeovers a plugin can show now (0 or 1), and whether that count is exact, i.e. the
 * plugin checked that its content is ready rather than only that it could ask for it.
 */
public class TakeoverAvailability {

    private final int count;
    private final boolean exact;

    /**
     * The count is kept as given and not checked, so the 0-or-1 range depends on the plugin.
     */
    public TakeoverAvailability(int count, boolean exact) {
        this.count = count;
        this.exact = exact;
    }

    public int getCount() {
        return count;
    }

    public boolean isExact() {
        return exact;
    }
}
