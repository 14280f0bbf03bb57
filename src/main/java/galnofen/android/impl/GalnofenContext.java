package galnofen.android.impl;

import android.content.Context;

import java.util.UUID;

/**
 * The Android context the SDK runs in, its network status and the identifiers of this install.
 */
public class GalnofenContext {

    private static final String KEY_INSTALL_ID = "installId";

    private final Context context;
    private final NetworkStatus networkStatus;
    private final DeviceIdentifiers deviceIdentifiers;

    public GalnofenContext(Context context, NetworkStatus networkStatus, Store store) {
        this.context = context;
        this.networkStatus = networkStatus;
        // Saved only when missing, so the UUID made at first start stays the same on later starts
        // as long as the Store keeps it.
        if (!store.has(KEY_INSTALL_ID)) {
            store.save(KEY_INSTALL_ID, UUID.randomUUID().toString());
        }
        // Read back from the Store in both cases, so a new install and a later start take the id
        // the same way.
        this.deviceIdentifiers = new DeviceIdentifiers(new InstallId(store.get(KEY_INSTALL_ID)));
    }

    public Context getContext() {
        return context;
    }

    /**
     * Returns the value NetworkStatus recorded at its last update; the system is not asked again
     * here.
     */
    public boolean isOnline() {
        return networkStatus.isOnline();
    }

    public DeviceIdentifiers getDeviceIdentifiers() {
        return deviceIdentifiers;
    }

    public static class DeviceIdentifiers {

        private final InstallId installId;

        DeviceIdentifiers(InstallId installId) {
            this.installId = installId;
        }

        public InstallId getInstallId() {
            return installId;
        }
    }

    /**
     * A UUID made at the first start of this install and kept in the Store.
     */
    public static class InstallId {

        private final String id;

        InstallId(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }
}
