/*
 * Runs one Fyber ad request at a time for a single feature and reports its outcome to the caller's
 * callback. request claims a single slot holding the pending FyberTakeoverRequest, then asks the
 * matching Fyber requester for an ad, with this object as the RequestCallback. When Fyber answers,
 * the slot is emptied and the stored FyberIntentCallback gets either the ad Intent or a failure. A
 * second request while the slot is full is refused.
 */
package galnofen.android.impl;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;

import com.fyber.ads.AdFormat;
import com.fyber.requesters.InterstitialRequester;
import com.fyber.requesters.OfferWallRequester;
import com.fyber.requesters.RequestCallback;
import com.fyber.requesters.RequestError;
import com.fyber.requesters.RewardedVideoRequester;
import com.fyber.requesters.VirtualCurrencyCallback;
import com.fyber.requesters.VirtualCurrencyRequester;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import galnofen.android.impl.util.Logger;
import galnofen.android.takeover.TakeoverException;

public class FyberIntentController implements RequestCallback {

    private static final Logger LOGGER = new Logger(FyberIntentController.class);

    private final Handler handler;

    private static final long timeIntervalInMillis = TimeUnit.SECONDS.toMillis(5);

    private final FyberFeature feature;

    /**
     * The pending request; null means the controller is idle and can accept a new one.
     */
    private final AtomicReference<FyberTakeoverRequest> takeoverRequestAtomicReference = new AtomicReference<FyberTakeoverRequest>();

    private final AtomicBoolean requesting = new AtomicBoolean(false);

    /**
     * Read only when an offerwall is requested, so it must be set before request to take effect.
     */
    private boolean closeOnRedirect = false;

    private final VirtualCurrencyCallback virtualCurrencyCallback;

    public FyberIntentController(Handler handler, FyberFeature feature, VirtualCurrencyCallback virtualCurrencyCallback) {
        this.handler = handler;
        this.feature = feature;
        this.virtualCurrencyCallback = virtualCurrencyCallback;
    }

    /**
     * Each feature uses its own requester; rewarded video also attaches a currency requester so
     * rewards reach virtualCurrencyCallback.
     */
    private void requestAds(Activity activity) throws Exception {
        LOGGER.d("%s requesting", feature);
        if (activity == null) {
            throw new IllegalStateException("Activity not found");
        }
        switch (feature) {
            case INTERSTITIAL:
                InterstitialRequester.create(this).request(activity);
                break;
            case OFFERWALL:
                OfferWallRequester.create(this).closeOnRedirect(closeOnRedirect).request(activity);
                break;
            case REWARDEDVIDEO:
                RewardedVideoRequester.create(this).withVirtualCurrencyRequester(
                        VirtualCurrencyRequester.create(virtualCurrencyCallback)).request(activity);
                break;
        }
    }

    public synchronized void request(FyberTakeoverRequest takeoverRequest, FyberIntentCallback callback) throws Exception {
        Activity activity = takeoverRequest.getTakeoverRequest().getTakeoverEvent().getActivity();
        // Claims the slot only if it is empty; while a request is pending, a TakeoverException is
        // thrown and the pending request is untouched.
        if (!takeoverRequestAtomicReference.weakCompareAndSet(null, takeoverRequest)) {
            throw ExceptionManager.newException(TakeoverException.class, "already has a takeover");
        }
        // Stays true unless requestAds returns normally, which tells the finally block to release
        // the slot.
        boolean unlockRequested = true;
        // Set before requesting because handleRequest and failRequest read this callback when
        // Fyber answers.
        takeoverRequest.setRequestCallback(callback);
        try {
            // A null activity throws here and the exception is passed on to the caller, after the
            // slot is freed if it still holds this request.
            requestAds(activity);
            unlockRequested = false;
        } finally {
            if (unlockRequested) {
                takeoverRequestAtomicReference.compareAndSet(takeoverRequest, null);
            }
        }
    }

    private void handleRequest(Intent intent) {
        // getAndSet clears the slot before notifying, so the callback may start the next request,
        // and a repeated answer finds null and is dropped.
        FyberTakeoverRequest fyberRequest = takeoverRequestAtomicReference.getAndSet(null);
        if (fyberRequest != null) {
            fyberRequest.setIntent(intent);
            fyberRequest.getRequestCallback().onFyberRequestReady(fyberRequest, intent);
        }
    }

    private void failRequest() {
        FyberTakeoverRequest fyberRequest = takeoverRequestAtomicReference.getAndSet(null);
        if (fyberRequest != null) {
            fyberRequest.getRequestCallback().onFyberRequestFailed(fyberRequest);
        }
    }

    @Override
    public void onAdAvailable(Intent intent) {
        LOGGER.i("%s available", feature);
        requesting.set(false);
        handleRequest(intent);
    }

    @Override
    public void onAdNotAvailable(AdFormat adFormat) {
        LOGGER.i("%s not available", feature);
        requesting.set(false);
        failRequest();
    }

    @Override
    public void onRequestError(RequestError requestError) {
        // Both unavailability and request errors end the pending request through failRequest.
        LOGGER.e("Attempting to request %s failed with %s", feature, requestError.getDescription());
        requesting.set(false);
        failRequest();
    }

    public void setCloseOnRedirect(boolean closeOnRedirect) {
        this.closeOnRedirect = closeOnRedirect;
    }
}
