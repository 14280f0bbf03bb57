/*
 * Turns Fyber virtual currency rewards into a genAppCredits API call when the environment settings
 * enable client-side callbacks. onSuccess needs a positive coin delta, the flag, and a default
 * product id under rewards for this feature before it sends the credit data. Errors are only
 * logged.
 */
package galnofen.android.impl;

import com.fyber.currency.VirtualCurrencyErrorResponse;
import com.fyber.currency.VirtualCurrencyResponse;
import com.fyber.requesters.RequestError;
import com.fyber.requesters.VirtualCurrencyCallback;

import galnofen.android.impl.api.ApiManager;
import galnofen.android.impl.util.JsonHelper;
import galnofen.android.impl.util.Logger;

import org.json.JSONObject;

public class FyberRewardCallback implements VirtualCurrencyCallback {

    private static final Logger LOGGER = new Logger(FyberRewardCallback.class);

    private static String USE_CLIENTSIDE_CALLBACKS_KEY = "useClientSideCallbacks";

    private final String feature;

    /**
     * Replaceable through setEnvars; onSuccess reads the current value each time, so a new object
     * affects later rewards.
     */
    private JSONObject envars;

    private final ApiManager apiManager;

    public FyberRewardCallback(String feature, JSONObject envars, ApiManager apiManager) {
        this.feature = feature;
        this.envars = envars;
        this.apiManager = apiManager;
    }

    public void setEnvars(JSONObject envars) {
        this.envars = envars;
    }

    public JSONObject getEnvars() {
        return this.envars;
    }

    @Override
    public void onError(VirtualCurrencyErrorResponse virtualCurrencyErrorResponse) {
        LOGGER.d("Fyber VirtualCurrencyCallback ErrorResponse: " + virtualCurrencyErrorResponse.getErrorCode() + " -- " + virtualCurrencyErrorResponse.getErrorMessage());
    }

    @Override
    public void onSuccess(VirtualCurrencyResponse vcsResponse) {
        if (vcsResponse.getDeltaOfCoins() > 0 && getEnvars().optBoolean(USE_CLIENTSIDE_CALLBACKS_KEY, false)) {
            LOGGER.d("Fyber reward amount " + vcsResponse.getDeltaOfCoins());
            // Looks up envars.rewards.<feature>.defaultProductId; a missing step yields null and
            // stops the credit call. The id itself is not put in the request.
            String defaultProductId = JsonHelper.traverse(getEnvars(), "rewards", feature, "defaultProductId").asString(null);
            if (defaultProductId != null) {
                try {
                    JSONObject meta = new JSONObject();
                    meta.put("currencyId", vcsResponse.getCurrencyId());
                    meta.put("currencyName", vcsResponse.getCurrencyName());
                    meta.put("latestTransactionId", vcsResponse.getLatestTransactionId());
                    JSONObject data = new JSONObject();
                    data.put("plugin", "fyber");
                    data.put("feature", feature);
                    // Rounds the coin delta to a whole quantity, e.g. 2.6 becomes 3.
                    data.put("qty", Math.round(vcsResponse.getDeltaOfCoins()));
                    data.put("meta", meta);
                    apiManager.execute("genAppCredits", data);
                } catch (Exception e) {
                    LOGGER.e("Fyber failed to generate reward credits.", e);
                }
            } else {
                LOGGER.d("Fyber " + feature + ": productId not found for reward");
            }
        } else {
            // Reached when the delta is zero or less or the flag is off; no credits are requested
            // either way.
            LOGGER.v("Fyber " + feature + ": 0 delta coins received");
        }
    }

    @Override
    public void onRequestError(RequestError requestError) {
        LOGGER.d("Fyber VirtualCurrencyCallback RequestError: " + requestError.getDescription());
    }

}
