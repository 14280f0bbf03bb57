/*
 * Builds the JSON header that tags API calls with the calling plugin, its version and whether it
 * runs on a device or an emulator; any failure yields an empty object instead.
 */
package galnofen.android.impl;

import galnofen.android.impl.api.ExtraApiHeader;
import galnofen.bridgehelper.Bridge;
import galnofen.bridgehelper.LogUtil;

import org.json.JSONObject;

public class DefaultExtraApiHeader implements ExtraApiHeader {

    @Override
    public JSONObject getExtraApiHeader() {
        JSONObject extraParams;
        try {
            String pluginDisplayName = Bridge.getPlatform() == Bridge.Platform.UNITY ? "Unity" : "c++";
            String commonParamsTemplate = "{\"via\": {\"name\": \"%s\", \"ver\": \"%s\", \"platform\": \"%s/%s/%s\"}}";
            // Example: Unity on an emulator gives platform "Unity/Release/Simulator", and any
            // other platform on a device gives "c++/Release/Device".
            String pluginParams = String.format(commonParamsTemplate, pluginDisplayName, "5.3.0-SNAPSHOT", pluginDisplayName, "Release", Bridge.isEmulator() ? "Simulator" : "Device");
            LogUtil.d("Extra api params: " + pluginParams);
            extraParams = new JSONObject(pluginParams);
        } catch (Exception e) {
            LogUtil.e("Error getting api params.", e);
            extraParams = new JSONObject();
        }
        return extraParams;
    }

}
