/*
 * One type serves both directions: the outgoing side of a call fills id, method and params, and
 * the incoming side fills id, result and error. toJson writes only the outgoing fields.
 */
package galnofen.android.impl.api;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The JSON body of an API call or of its answer: {"id","method","params"} going out,
 * {"id","result"} or {"id","error":{"code","message"}} coming back.
 */
public class ApiPayload {

    private final String apiId;
    private final String apiMethod;
    private final JSONObject apiParams;
    /**
     * Typed as Object because a result can be any JSON value, not only an object.
     */
    private final Object apiResult;
    private final JSONObject apiError;

    public ApiPayload(String apiId, String apiMethod, JSONObject apiParams, Object apiResult, JSONObject apiError) {
        this.apiId = apiId;
        this.apiMethod = apiMethod;
        this.apiParams = apiParams;
        this.apiResult = apiResult;
        this.apiError = apiError;
    }

    public String getApiId() {
        return apiId;
    }

    public String getApiMethod() {
        return apiMethod;
    }

    public Object getApiResult() {
        return apiResult;
    }

    public JSONObject getApiError() {
        return apiError;
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("id", apiId);
        json.put("method", apiMethod);
        // Null params are sent as an empty object, so the body always carries a "params" object.
        json.put("params", apiParams != null ? apiParams : new JSONObject());
        return json;
    }
}
