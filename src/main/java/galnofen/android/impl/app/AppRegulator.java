/*
 * For each id the cache misses, issues one "findApp" call with {"appId": id}. On success it builds
 * an App from the "id" field of the result object and reports it. On any failure it reports an
 * error under the id that was asked for.
 */
package galnofen.android.impl.app;

import java.util.ArrayList;

import galnofen.android.App;
import galnofen.android.GalnofenException;
import galnofen.android.impl.api.Api;
import galnofen.android.impl.api.ApiListener;
import galnofen.android.impl.api.ApiManager;
import galnofen.android.impl.cache.ObjectCache;
import galnofen.android.impl.util.regulator.ApiObjectCacheRegulator;
import galnofen.android.impl.util.regulator.Collector;

import org.json.JSONObject;

/**
 * Resolves apps by id: from the cache, else through the back end's "findApp"; an app the back end
 * does not know is reported as an error.
 */
public class AppRegulator extends ApiObjectCacheRegulator<String, App> {

    public AppRegulator(ObjectCache objectCache, ApiManager apiManager) {
        super(apiManager, objectCache, App.class);
    }

    @Override
    public String getKey(App obj) {
        // The cache key comes from the App's own id, which is the result's "id" and not
        // necessarily the id that was asked for.
        return obj.getAppId();
    }

    @Override
    public void execute(ArrayList<String> keysMissing, Collector<String, App> collector) throws Exception {
        // One call is made per missing id, and each is queued on ApiManager's single thread, so
        // results are reported one at a time as their listeners run.
        for (final String appId : keysMissing) {
            apiManager.execute("findApp", new JSONObject().put("appId", appId), new ApiListener() {
                @Override
                public void apiSuccess(Api api) {
                    try {
                        // A result that is not a JSON object, or that lacks "id", throws here and
                        // is reported as an error for the asked id.
                        report(new App(((JSONObject) api.getApiResponse().getApiPayload().getApiResult()).getString("id")));
                    } catch (Exception e) {
                        reportError(appId, new GalnofenException(e));
                    }
                }

                @Override
                public void apiFailed(Api api, ArrayList<GalnofenException> exceptions) {
                    // Only the last exception in the list is passed on.
                    reportError(appId, exceptions.get(exceptions.size() - 1));
                }
            });
        }
    }
}
