package galnofen.android.appevent.impl;

import java.util.HashMap;

import galnofen.android.Callback;

/**
 * Told of the steps of an in-app purchase and of a restore of purchases.
 */
public interface TrackIapCallback extends Callback {

    public void onPurchaseEventRequest(TrackIapInfo info);

    public void onPurchaseEventComplete(TrackIapInfo info);

    public void onPurchaseEventCancel(TrackIapInfo info);

    public void onPurchaseEventFail(TrackIapInfo info, HashMap<String, String> externalStoreErrorResponse);

    /**
     * Restore calls take no TrackIapInfo. Only a completed restore gets the skus, and only a
     * failure gets the store's error map.
     */
    public void onRestoreEventRequest();

    public void onRestoreEventComplete(HashMap<String, String> skus);

    public void onRestoreEventFail(HashMap<String, String> externalStoreErrorResponse);
}
