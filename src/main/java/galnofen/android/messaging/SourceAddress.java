package galnofen.android.messaging;

import galnofen.android.App;

/**
 * Where a {@linkplain Message} comes from; install ID and app may be null.
 */
public interface SourceAddress {

    public String getInstallId();

    public App getApp();

    /**
     * Implementations change the address in place, return it, and narrow the return type.
     */
    public SourceAddress setInstallId(String installId);

    public SourceAddress setApp(App app);
}
