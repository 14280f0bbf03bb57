package galnofen.android.membership;

import galnofen.android.Callback;
import galnofen.android.CallbackContext;
import galnofen.android.GalnofenException;

/**
 * Told when the current member changes, with the member now current (null when cleared).
 */
public interface ChangeCurrentMemberCallback extends Callback {
    /**
     * to is null when the current member was cleared.
     */
    public void onChangeCurrentMember(Member to, CallbackContext callbackContext, GalnofenException e);
}
