package galnofen.android.messaging;

import galnofen.android.App;

/**
 * Where a {@linkplain Message} goes; install ID and app may be null.
 */
public interface TargetAddress {

    public String getInstallId();

    public App getApp();

    /**
     * Implementations change the address in place, return it, and narrow the return type.
     */
    public TargetAddress setInstallId(String installId);

    public TargetAddress setApp(App app);
}
