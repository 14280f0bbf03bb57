/*
 * Asks the back end's "findMember" API for one member by id and reports the outcome once, through
 * the callback got from answer. On success the API result becomes a Member through MemberFactory.
 * A bad result, an API failure or an exception while sending each yield a null member with an
 * exception.
 */
package galnofen.android.membership.impl;

import java.util.ArrayList;

import galnofen.android.GalnofenException;
import galnofen.android.impl.GalnofenInternal;
import galnofen.android.impl.api.Api;
import galnofen.android.impl.api.ApiListener;
import galnofen.android.impl.command.Command;

import org.json.JSONObject;

/**
 * Finds one member by id on the back end.
 */
public class FindOneMemberCommand extends Command<FindOneMemberCallback> {

    private final String memberId;

    public FindOneMemberCommand(GalnofenInternal galnofen, String memberId) {
        super(galnofen);
        this.memberId = memberId;
    }

    @Override
    public void execute() {
        // Fetched before the try so every path can report to it, including a failure to build the
        // request.
        final FindOneMemberCallback callback = answer(FindOneMemberCallback.class);
        try {
            galnofen.getGalnofenServices().getApiManager().execute("findMember", new JSONObject().put("memberId", memberId), new ApiListener() {
                @Override
                public void apiSuccess(Api api) {
                    try {
                        // The result must be a JSONObject with a string "id"; a cast or JSON error
                        // is caught below and wrapped in a GalnofenException.
                        callback.onFindOneMember(MemberFactory.generateMember((JSONObject) api.getApiResponse().getApiPayload().getApiResult()),
                                getCallbackContext(), null);
                    } catch (Exception e) {
                        callback.onFindOneMember(null, getCallbackContext(), new GalnofenException(e));
                    }
                }

                @Override
                public void apiFailed(Api api, ArrayList<GalnofenException> exceptions) {
                    // Only the last of the collected exceptions is passed on.
                    callback.onFindOneMember(null, getCallbackContext(), exceptions.get(exceptions.size() - 1));
                }
            });
        } catch (Exception e) {
            // Covers failures before the listener runs, such as the put or the API manager
            // throwing.
            callback.onFindOneMember(null, getCallbackContext(), new GalnofenException(e));
        }
    }
}
