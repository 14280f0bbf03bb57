/*
 * Sends memberId and page to the findMemberCommunities API method and turns each returned record
 * into a Community saved through MembershipStore. It then reports the page to the callback
 * resolved before the call. When the result's more flag is true, it builds a command for page + 1
 * with the same callback settings, which the caller runs to fetch the next page.
 */
package galnofen.android.membership;

import java.util.ArrayList;

import galnofen.android.GalnofenException;
import galnofen.android.impl.GalnofenInternal;
import galnofen.android.impl.GalnofenServices;
import galnofen.android.impl.api.Api;
import galnofen.android.impl.api.ApiListener;
import galnofen.android.impl.command.Command;
import galnofen.android.impl.util.Logger;
import galnofen.android.membership.impl.MembershipStore;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Finds one page of a member's communities on the back end and keeps them in the store; the
 * callback gets the command for the next page, or null on the last one.
 */
public class FindMemberCommunitiesCommand extends Command<FindMemberCommunitiesCallback> {

    private static final Logger LOGGER = new Logger(FindMemberCommunitiesCommand.class, "MEMBERSHIP");

    private final String memberId;
    private final int page;

    public FindMemberCommunitiesCommand(GalnofenInternal galnofen, String memberId, int page) {
        super(galnofen);
        this.memberId = memberId;
        this.page = page;
    }

    @Override
    public void execute() {
        // Resolved once before the request, so both listener methods and the outer catch report to
        // the same callback.
        final FindMemberCommunitiesCallback callback = answer(FindMemberCommunitiesCallback.class);
        final GalnofenServices services = galnofen.getGalnofenServices();
        try {
            JSONObject params = new JSONObject();
            params.put("memberId", memberId);
            params.put("page", page);
            services.getApiManager().execute("findMemberCommunities", params, new ApiListener() {
                @Override
                public void apiSuccess(Api api) {
                    ArrayList<Community> communities = new ArrayList<Community>();
                    FindMemberCommunitiesCommand more = null;
                    try {
                        // A new store wrapper is built for each response, over the services'
                        // serializer manager and store.
                        MembershipStore store = new MembershipStore(services.getSerializerManager(), services.getStore());
                        JSONObject result = (JSONObject) api.getApiResponse().getApiPayload().getApiResult();
                        JSONArray records = result.getJSONArray("communities");
                        for (int i = 0; i < records.length(); i++) {
                            JSONObject record = records.getJSONObject(i);
                            // The record's "id" becomes the community id and the whole record is
                            // kept as its data. A record without an id throws, which ends the
                            // loop.
                            Community community = new Community(record.getString("id"), record);
                            store.upsertCommunity(community);
                            communities.add(community);
                        }
                        // An absent "more" counts as false, which makes this the last page.
                        if (result.optBoolean("more", false)) {
                            more = new FindMemberCommunitiesCommand(galnofen, memberId, page + 1);
                            // Copies the callback, the invoke-all flag and the context, so the
                            // next page reports like this one.
                            more.setCallback(getCallback()).setInvokeAllCallbacks(isInvokeAllCallbacks()).setCallbackContext(getCallbackContext());
                        }
                    } catch (Exception e) {
                        // A malformed page is only logged. The callback still gets the communities
                        // parsed before the failure, with no exception and possibly no next
                        // command.
                        LOGGER.w("Bad communities page", e);
                    }
                    callback.onFindMemberCommunities(communities, more, getCallbackContext(), null);
                }

                @Override
                public void apiFailed(Api api, ArrayList<GalnofenException> exceptions) {
                    // Reports the last exception in the list, with an empty page and no next
                    // command.
                    callback.onFindMemberCommunities(new ArrayList<Community>(), null, getCallbackContext(), exceptions.get(exceptions.size() - 1));
                }
            });
        } catch (Exception e) {
            // Failures while building the params or starting the request are wrapped and reported
            // in the same way.
            callback.onFindMemberCommunities(new ArrayList<Community>(), null, getCallbackContext(), new GalnofenException(e));
        }
    }
}
