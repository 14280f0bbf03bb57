package galnofen.android.membership.impl;

import galnofen.android.Callback;
import galnofen.android.CallbackContext;
import galnofen.android.GalnofenException;
import galnofen.android.membership.Member;

/**
 * Told of the member found by id, or of the exception when there is none.
 */
public interface FindOneMemberCallback extends Callback {
    /**
     * On success the exception is null; on failure the member is null.
     */
    public void onFindOneMember(Member member, CallbackContext context, GalnofenException exception);
}
