/*
 * Handles the "hadesChangeCurrentMember" API method: it takes the "member" object from the API
 * result, makes a Member of it and upserts it through a MembershipStore built from the services'
 * serializer manager and store.
 */
package galnofen.android.membership.impl.api.handlers;

import galnofen.android.impl.GalnofenInternal;
import galnofen.android.impl.GalnofenServices;
import galnofen.android.impl.api.Api;
import galnofen.android.impl.api.ApiHandler;
import galnofen.android.membership.impl.MemberFactory;
import galnofen.android.membership.impl.MembershipStore;

import org.json.JSONObject;

/**
 * Keeps the member that the back end returns when the current member changes.
 */
public class HadesChangeCurrentMemberApiHandler implements ApiHandler {

    @Override
    public String getApiMethod() {
        return "hadesChangeCurrentMember";
    }

    @Override
    public void handle(Api api) throws Exception {
        JSONObject result = (JSONObject) api.getApiResponse().getApiPayload().getApiResult();
        // A null result, or one whose "member" is absent or not an object, stores nothing.
        JSONObject member = result != null ? result.optJSONObject("member") : null;
        if (member != null) {
            GalnofenServices services = GalnofenInternal.getInstance().getGalnofenServices();
            // generateMember throws JSONException when the member has no string "id", and that
            // exception leaves handle.
            new MembershipStore(services.getSerializerManager(), services.getStore()).upsertMember(MemberFactory.generateMember(member));
        }
    }
}
