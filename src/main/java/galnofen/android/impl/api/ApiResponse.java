package galnofen.android.impl.api;

import org.json.JSONObject;

/**
 * The answer to an API call: its HTTP status and its payload.
 */
public class ApiResponse {

    /**
     * Stays 0 until setStatusCode is called.
     */
    private int statusCode;
    private ApiPayload apiPayload;

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }

    /**
     * Reads the answer's body; an empty body leaves no payload.
     */
    public void processResults(String responseText) throws Exception {
        // A null, empty or whitespace-only body leaves getApiPayload returning null.
        if (responseText == null || responseText.trim().length() == 0) {
            apiPayload = null;
            return;
        }
        // A body that is not a JSON object throws JSONException.
        JSONObject json = new JSONObject(responseText);
        // An answer has no method. The result may be any JSON value, and a missing id gives null.
        apiPayload = new ApiPayload(json.optString("id", null), null, null, json.opt("result"), json.optJSONObject("error"));
    }

    public ApiPayload getApiPayload() {
        return apiPayload;
    }
}
