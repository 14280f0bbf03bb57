package galnofen.android.messaging.impl;

import galnofen.android.App;

import org.json.JSONObject;

/**
 * An address as JSON gives it: its type, the member or channel id, and the app and install ID.
 * The app starts from its id and may be replaced by the one the back end knows.
 */
public class MessageAddressData {

    private final JSONObject json;
    private App app;

    /**
     * The app is built once from appId. Later edits to the JSON do not change it; only setApp
     * replaces it.
     */
    public MessageAddressData(JSONObject json) {
        this.json = json;
        String appId = getAppId();
        this.app = appId != null ? new App(appId) : null;
    }

    /**
     * The null default means a missing key reads as null, so callers test for null.
     */
    public String getType() {
        return json.optString("type", null);
    }

    public String getMemberId() {
        return json.optString("memberId", null);
    }

    public String getChannelId() {
        return json.optString("channelId", null);
    }

    public String getInstallId() {
        return json.optString("installId", null);
    }

    public String getAppId() {
        return json.optString("appId", null);
    }

    public App getApp() {
        return app;
    }

    public void setApp(App app) {
        this.app = app;
    }
}
