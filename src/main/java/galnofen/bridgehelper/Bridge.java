package galnofen.bridgehelper;

import android.os.Build;

/**
 * Tells which engine platform hosts the SDK and whether it runs on an emulator.
 */
public class Bridge {

    public enum Platform {
        UNITY, NATIVE
    }

    /**
     * Private with no setter here, so getPlatform gives NATIVE.
     */
    private static Platform platform = Platform.NATIVE;

    public static Platform getPlatform() {
        return platform;
    }

    /**
     * A null fingerprint counts as an emulator; otherwise one fingerprint or model match is
     * enough.
     */
    public static boolean isEmulator() {
        return Build.FINGERPRINT == null || Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.contains("robolectric") || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for");
    }
}
