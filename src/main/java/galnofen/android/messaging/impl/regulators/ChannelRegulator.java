/*
 * Resolves channels by id for ApiObjectCacheRegulator: findChannelByChannelId wraps one id in a
 * list for regulatesApi, and execute issues one "findChannel" call for each id it is given,
 * reporting each channel or error so the listener's results are keyed by getKey.
 */
package galnofen.android.messaging.impl.regulators;

import java.util.ArrayList;

import galnofen.android.GalnofenException;
import galnofen.android.impl.api.Api;
import galnofen.android.impl.api.ApiListener;
import galnofen.android.impl.api.ApiManager;
import galnofen.android.impl.cache.ObjectCache;
import galnofen.android.impl.util.regulator.ApiObjectCacheRegulator;
import galnofen.android.impl.util.regulator.Collector;
import galnofen.android.impl.util.regulator.CollectorListener;
import galnofen.android.messaging.Channel;

import org.json.JSONObject;

/**
 * Resolves channels by id: from the cache, else through the back end's "findChannel"; a channel
 * the back end does not know is reported as an error.
 */
public class ChannelRegulator extends ApiObjectCacheRegulator<String, Channel> {

    public ChannelRegulator(ObjectCache objectCache, ApiManager apiManager) {
        super(apiManager, objectCache, Channel.class);
    }

    public final void findChannelByChannelId(String channelId, CollectorListener<String, Channel> listener) throws Exception {
        ArrayList<String> ids = new ArrayList<String>(1);
        ids.add(channelId);
        regulatesApi(ids, listener);
    }

    @Override
    public String getKey(Channel obj) {
        return obj.getChannelId();
    }

    @Override
    public void execute(ArrayList<String> keysMissing, Collector<String, Channel> collector) throws Exception {
        // One back-end call per id; the calls are not batched, and each reports on its own.
        for (final String channelId : keysMissing) {
            apiManager.execute("findChannel", new JSONObject().put("channelId", channelId), new ApiListener() {
                @Override
                public void apiSuccess(Api api) {
                    try {
                        // The channel is built from the response's "id" only; a missing field or a
                        // payload that is not a JSON object becomes that id's error.
                        report(new Channel(((JSONObject) api.getApiResponse().getApiPayload().getApiResult()).getString("id")));
                    } catch (Exception e) {
                        reportError(channelId, new GalnofenException(e));
                    }
                }

                @Override
                public void apiFailed(Api api, ArrayList<GalnofenException> exceptions) {
                    // The last exception of the failed call is reported for that id.
                    reportError(channelId, exceptions.get(exceptions.size() - 1));
                }
            });
        }
    }
}
