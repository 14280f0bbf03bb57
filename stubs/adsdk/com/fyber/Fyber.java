// Stand-in for the Fyber SDK: Fyber.with(appId, activity)...start() records the app id it started with; the requesters fill only after that.
package com.fyber;

import android.app.Activity;

public class Fyber {

    private static String startedAppId;

    private final String appId;

    private Fyber(String appId) {
        this.appId = appId;
    }

    public static Fyber with(String appId, Activity activity) {
        return new Fyber(appId);
    }

    /**
     * Ignored here; the real SDK uses this user id.
     */
    public Fyber withUserId(String userId) {
        return this;
    }

    public Fyber withSecurityToken(String securityToken) {
        return this;
    }

    public Settings start() {
        startedAppId = appId;
        return new Settings();
    }

    /** The app id of the last start, or null before any start. */
    public static String getAppId() {
        return startedAppId;
    }

    public static void reset() {
        startedAppId = null;
    }

    public static class Settings {

        private Settings() {
        }
    }
}
