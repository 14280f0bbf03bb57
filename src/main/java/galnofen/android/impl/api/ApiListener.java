package galnofen.android.impl.api;

import java.util.ArrayList;

import galnofen.android.GalnofenException;

/**
 * Told when an API call succeeds or, having tried every server, fails.
 */
public interface ApiListener {

    public void apiSuccess(Api api);

    /**
     * AppRegulator reports only the last element of exceptions.
     */
    public void apiFailed(Api api, ArrayList<GalnofenException> exceptions);
}
