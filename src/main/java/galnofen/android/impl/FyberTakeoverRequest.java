/*
 * Wraps a takeover request with its request code, the Fyber feature resolved from it, and the
 * callback and Intent that FyberIntentController fills in while serving it.
 */
package galnofen.android.impl;

import android.content.Intent;

import galnofen.android.InvalidArgumentException;
import galnofen.android.takeover.impl.TakeoverRequest;

public class FyberTakeoverRequest {

    private final TakeoverRequest takeoverRequest;
    
    private final int requestCode;

    private final FyberFeature feature;

    /**
     * Null until an ad becomes available and the controller stores its Intent.
     */
    private Intent intent;

    /**
     * Set by the controller before the ad request starts.
     */
    private FyberIntentCallback requestCallback;

    public FyberTakeoverRequest(TakeoverRequest takeoverRequest, int requestCode) throws InvalidArgumentException {
        this.takeoverRequest = takeoverRequest;
        this.requestCode = requestCode;
        // An unrecognised feature string fails here, so no instance exists for an unknown format.
        this.feature = FyberFeature.lookup(takeoverRequest.getFeature());
    }

    public TakeoverRequest getTakeoverRequest() {
        return takeoverRequest;
    }

    public FyberFeature getFeature() {
        return feature;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public Intent getIntent() {
        return intent;
    }

    public void setIntent(Intent intent) {
        this.intent = intent;
    }

    public FyberIntentCallback getRequestCallback() {
        return requestCallback;
    }
    public void setRequestCallback(FyberIntentCallback requestCallback) {
        this.requestCallback = requestCallback;
    }

}
