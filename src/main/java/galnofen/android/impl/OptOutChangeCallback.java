package galnofen.android.impl;

import galnofen.android.Callback;

/**
 * Told when one of the opt-out flags changes.
 */
public interface OptOutChangeCallback extends Callback {
    /**
     * Carries no argument; read the new values back from OptOut.
     */
    public void onOptOutChange();
}
