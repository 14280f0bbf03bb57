package galnofen.android.messaging.impl;

import galnofen.android.App;
import galnofen.android.messaging.SourceAddress;
import galnofen.android.messaging.TargetAddress;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What the address factories share: the address JSON with its type, app and install ID, and
 * filling those in from the address data.
 */
public abstract class BaseAddressFactory<S extends SourceAddress, T extends TargetAddress> implements AddressFactory<S, T> {

    /**
     * No current user address by default.
     */
    @Override
    public SourceAddress createCurrentUserSourceAddress(MessagingEventContext eventContext) {
        return null;
    }

    /**
     * The app copied here is whatever the data holds at this point, which may be the App the app
     * regulator put in place of the one built from the id alone.
     */
    protected void fillInAppAndInstallIdForAddress(MessageAddressData data, SourceAddress address) {
        address.setInstallId(data.getInstallId());
        address.setApp(data.getApp());
    }

    /**
     * This mirrors the source overload, because SourceAddress and TargetAddress are separate
     * types.
     */
    protected void fillInAppAndInstallIdForAddress(MessageAddressData data, TargetAddress address) {
        address.setInstallId(data.getInstallId());
        address.setApp(data.getApp());
    }

    protected JSONObject createJsonWithAppAndInstallId(SourceAddress address) throws JSONException {
        return createJson(address.getApp(), address.getInstallId());
    }

    protected JSONObject createJsonWithAppAndInstallId(TargetAddress address) throws JSONException {
        return createJson(address.getApp(), address.getInstallId());
    }

    /**
     * The type, then appId and installId when they are known.
     */
    private JSONObject createJson(App app, String installId) throws JSONException {
        // The type key is always written. A null app or install ID leaves its key out instead of
        // writing null, e.g. {"type":…, "installId":"i1"} when app is null.
        JSONObject json = new JSONObject().put("type", getType());
        if (app != null) {
            json.put("appId", app.getAppId());
        }
        if (installId != null) {
            json.put("installId", installId);
        }
        return json;
    }
}
