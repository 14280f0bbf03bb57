package galnofen.android.membership;

import java.util.ArrayList;

import galnofen.android.Callback;
import galnofen.android.CallbackContext;
import galnofen.android.GalnofenException;

/**
 * Told of one page of a member's communities, with the command for the next page or null.
 */
public interface FindMemberCommunitiesCallback extends Callback {
    /**
     * more is null on the last page and on failure; e is null on success.
     */
    public void onFindMemberCommunities(ArrayList<Community> communities, FindMemberCommunitiesCommand more,
            CallbackContext callbackContext, GalnofenException e);
}
