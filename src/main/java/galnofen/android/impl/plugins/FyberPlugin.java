/*
 * Connects the host to the Fyber ad SDK: it starts the SDK once from the envars `appId` and
 * `securityToken`, then shows ads as takeovers through one `FyberIntentController` per
 * `FyberFeature`. A load claims the single `takeover` slot and asks the feature's controller for
 * an intent. The controller answers through `onFyberRequestReady` or `onFyberRequestFailed`. A
 * ready intent is launched for a result under the takeover's own request code, and
 * `onActivityResult` matches that code, frees the slot and turns the ad's outcome into dismiss or
 * fail callbacks. `updateFyberConfig` and the availability checks do nothing useful until
 * `setupFyber` has succeeded, so lifecycle and envars hooks call them in that order. App events
 * are also mapped to rewarded actions through the `ppa` envar, and virtual currency is queried on
 * resume and after offerwall-type takeovers.
 */
package galnofen.android.impl.plugins;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.fyber.Fyber;
import com.fyber.ads.interstitials.InterstitialAdCloseReason;
import com.fyber.cache.CacheManager;
import com.fyber.reporters.InstallReporter;
import com.fyber.reporters.RewardedActionReporter;
import com.fyber.requesters.VirtualCurrencyRequester;
import com.fyber.user.User;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import galnofen.android.CallbackContext;
import galnofen.android.appevent.ReportAppEventCallback;
import galnofen.android.appevent.impl.TrackIapCallback;
import galnofen.android.appevent.impl.TrackIapInfo;
import galnofen.android.impl.ExceptionManager;
import galnofen.android.impl.FyberFeature;
import galnofen.android.impl.FyberIntentCallback;
import galnofen.android.impl.FyberIntentController;
import galnofen.android.impl.FyberRewardCallback;
import galnofen.android.impl.FyberTakeoverRequest;
import galnofen.android.impl.plugin.BasePlugin;
import galnofen.android.impl.plugin.anotations.Plugin;
import galnofen.android.impl.plugin.callbacks.ActivityLifecycleCallback;
import galnofen.android.impl.plugin.callbacks.EnvarsLifecycleCallback;
import galnofen.android.impl.util.Logger;
import galnofen.android.impl.util.Mappings;
import galnofen.android.takeover.TakeoverAvailability;
import galnofen.android.takeover.TakeoverCallback;
import galnofen.android.takeover.TakeoverException;
import galnofen.android.takeover.TakeoverFeatureNotSupportedException;
import galnofen.android.takeover.TakeoverResponse;
import galnofen.android.takeover.TakeoverShowNotCalledException;
import galnofen.android.takeover.impl.TakeoverRequest;
import galnofen.android.takeover.impl.plugin.interfaces.TakeoverPlugin;

/**
 * The Class FyberPlugin.
 */
@Plugin(minimumOSVersion=10,preload=true, version = "5.3.0")
public class FyberPlugin extends BasePlugin implements TakeoverPlugin, galnofen.android.impl.plugin.interfaces.Plugin, ActivityLifecycleCallback, ReportAppEventCallback,
EnvarsLifecycleCallback, FyberIntentCallback, TrackIapCallback {

        
    /** The Constant LOGGER. */
    private static final Logger LOGGER = new Logger(FyberPlugin.class);
    
    /** The Constant KEY_APPID. */
    private static final String KEY_APPID = "appId";
    
    /** The Constant KEY_SECURITYTOKEN. */
    private static final String KEY_SECURITYTOKEN = "securityToken";
    
    /** Key for client side callbacks. */
    private static String USE_CLIENTSIDE_CALLBACKS_KEY = "useClientSideCallbacks";

    /** Whether the intent controllers close on redirect. */
    private static String SHOULD_FINISH_ON_REDIRECT_KEY = "shouldFinishOnRedirect";
    
    /**
     * Created in `init` under the "rewardedVideo" key and handed to every intent controller;
     * `onEnvarsUpdate` pushes fresh envars into it.
     */
    private FyberRewardCallback virtualCurrencyCallback;

    /** The request code. */
    private AtomicInteger requestCode = new AtomicInteger(3000);
    
    /** The is started. */
    private AtomicBoolean isStarted = new AtomicBoolean(false);
    
    /** The fyber app id. */
    private AtomicReference<String> fyberAppId = new AtomicReference<String>();
    
    /** The takeover request. */
    private AtomicReference<FyberTakeoverRequest> takeover = new AtomicReference<FyberTakeoverRequest>();
    
    /**
     * Filled in `init` with one controller per `FyberFeature` value, so `loadTakeover` finds a
     * controller for any feature that `FyberTakeoverRequest` resolves.
     */
    private HashMap<FyberFeature, FyberIntentController> fyberIntentControllerMap = new HashMap<FyberFeature, FyberIntentController>();
    
    /** The settings. */
    private com.fyber.Fyber.Settings settings = null;
   
    
    @Override
    public void init() {
        // A no-argument `Handler` is bound to the Looper of the thread that calls `init`, and all
        // controllers share it.
        Handler handler = new Handler ();
        virtualCurrencyCallback = new FyberRewardCallback("rewardedVideo", getEnvars(), getApiManager());
        for (FyberFeature f : FyberFeature.values()) {
            fyberIntentControllerMap.put(f, new FyberIntentController(handler, f, virtualCurrencyCallback));
        } 
    }
    
    /**
     * Each resume polls for completed virtual-currency transactions under the offerwall key, using
     * the `currencyId` envar.
     */
    @Override 
    public void onResume(Activity activity) {
        /* Query for completed virtual currency requests */
        VirtualCurrencyRequester.create(new FyberRewardCallback(FyberFeature.OFFERWALL.key, getEnvars(), getApiManager()))
            .forCurrencyId(getEnvars().optString("currencyId"))
            .request(getGalnofenContext().getContext());
        
        super.onResume(activity);
    }
    

    /**
     * Synchronized together with the `isStarted` check, so the SDK starts at most once even if
     * lifecycle, envars and takeover paths race.
     */
    private synchronized void setupFyber(Activity activity) {
        if (!isStarted.get()) {
            
            String appId = getEnvars().optString(KEY_APPID, null);
            // Stored before validation, so it can hold null after a failed start;
            // `onReportAppEvent` checks for that.
            fyberAppId.set(appId);
            String securityToken = getEnvars().optString(KEY_SECURITYTOKEN, null);
            
            // Throwing here leaves `isStarted` false, so the next caller tries again. In
            // `loadTakeover` this exception is reported as an unsupported feature, while in
            // `onCreate` it propagates.
            if (appId == null) {
               throw new IllegalArgumentException("invalid appId");
            }
            if (securityToken == null) {
                throw new IllegalArgumentException("invalid securityToken");
            }
            
            // The SDK user id is the device's install id.
            settings = Fyber
                    .with(appId, activity)
                    .withUserId(getGalnofenContext().getDeviceIdentifiers().getInstallId().getId())
                    .withSecurityToken(securityToken)
                    .start();
            
            InstallReporter.create(appId)
                    .report(getGalnofenContext().getContext());
            
            CacheManager.startPrecaching(activity);
            
            // Set only after start, install report and precaching have all returned, so a throw in
            // any of them means a later call retries the whole setup.
            isStarted.set(true);
        }
    }
    
    /**
     * Applies the envars that can change at runtime: `shouldFinishOnRedirect` defaults to true for
     * every controller, and `cache` (default true) resumes or pauses cache downloads. It does
     * nothing before the SDK has started.
     */
    private void updateFyberConfig() {
        if (isStarted.get()) {
            Iterator<FyberIntentController> controllerIterator = fyberIntentControllerMap.values().iterator(); 
            boolean closeOnRedirect = getEnvars().optBoolean(SHOULD_FINISH_ON_REDIRECT_KEY, true);
            boolean cacheEnabled = getEnvars().optBoolean("cache", true);
            while (controllerIterator.hasNext()) {
                FyberIntentController controller = controllerIterator.next();
                controller.setCloseOnRedirect(closeOnRedirect);
            }
            if (cacheEnabled) {
                CacheManager.resumeDownloads(getGalnofenContext().getContext());
            } else {
                CacheManager.pauseDownloads(getGalnofenContext().getContext());
            }
        }
    }

    /**
     * Starts the SDK as soon as a host activity is created, then applies the current config.
     */
    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState) {
        super.onCreate(activity, savedInstanceState);
        setupFyber(activity);
        updateFyberConfig();
    }

    /**
     * Reports an event only when the plugin is enabled, the SDK has started and an app id exists.
     * The `ppa` envar object maps event names to action codes: an event with an entry reports that
     * code, and one without is only logged.
     */
    @Override
    public void onReportAppEvent(final String eventName,
            final Map<String, String> data, final Activity activity,
            CallbackContext callbackContext) {
        String fyberAppId = this.fyberAppId.get();
        if (isEnabled() && isStarted.get()&& this.fyberAppId.get() != null) {
            Mappings<String> mapPpa = new Mappings<String>(getEnvars().optJSONObject(
                    "ppa"));
            
            String ppaCode = mapPpa.map(eventName);
            if (ppaCode != null) {
                LOGGER.d("reportEvent %s.", ppaCode);
                RewardedActionReporter.create(fyberAppId, ppaCode).report(activity);
            } else {
                LOGGER.d("report rewarded action: %s mapping not found.", eventName);
            }
        }

    }
    

    /**
     * Claims the single takeover slot and asks the feature's controller for an ad; the result
     * comes back via `onFyberRequestReady` or `onFyberRequestFailed`. Every failure here is
     * reported through `onFailTakeover` instead of being thrown.
     */
    @Override
    public void loadTakeover(TakeoverRequest takeoverRequest) {
        FyberTakeoverRequest fyberTakeoverReq = null;
        boolean takeoverSet = false;
        try {
            Activity activity = takeoverRequest.getTakeoverEvent().getActivity();
            if (activity == null) {
                throw ExceptionManager.newException(TakeoverException.class, "activity not found");
            }
            // Setup runs here too, so a takeover can start the SDK even if `onCreate` or the
            // envars hooks have not.
            setupFyber(activity);
            updateFyberConfig();
            // `requestCode` starts at 3000, so the first takeover gets 3001 and the next 3002;
            // `onActivityResult` uses this value to recognise its result.
            fyberTakeoverReq = new FyberTakeoverRequest(takeoverRequest, requestCode.incrementAndGet());
            // Succeeds only when no takeover is in progress; a second load before the first
            // finishes fails with "already has a takeover".
            takeoverSet = takeover.weakCompareAndSet(null, fyberTakeoverReq);
            if (! takeoverSet) {
                throw ExceptionManager.newException(TakeoverException.class, "already has a takeover");
            }
            fyberIntentControllerMap
                .get(fyberTakeoverReq.getFeature())
                .request(fyberTakeoverReq,this);
        } catch (IllegalArgumentException iae) {
            // An `IllegalArgumentException` raised in the try block, such as `setupFyber`'s
            // missing appId or securityToken, is reported as
            // `TakeoverFeatureNotSupportedException` for the requested feature.
            TakeoverException e = ExceptionManager.newException(TakeoverFeatureNotSupportedException.class, takeoverRequest.getFeature() ,iae);
            LOGGER.i("feature is not supported", e);
            // A failed call releases the slot only if its own request holds it.
            takeover.compareAndSet(fyberTakeoverReq, null);
            takeoverRequest.getTakeoverEvent().addException(e);
            takeoverRequest.getCallback().onFailTakeover(takeoverRequest.getTakeoverEvent(), e);
        } catch (Exception ex) {
            TakeoverException e = ExceptionManager.newException(TakeoverException.class, takeoverRequest.getFeature(), ex);
            LOGGER.i("takeover failed", e);
            // A failed call releases the slot only if its own request holds it.
            takeover.compareAndSet(fyberTakeoverReq, null);
            takeoverRequest.getTakeoverEvent().addException(e);
            takeoverRequest.getCallback().onFailTakeover(takeoverRequest.getTakeoverEvent(), e);
        }
    }
    
    /**
     * Fires `onLoadTakeover` first; the response's `isShowBuiltInView` is read only after that
     * callback returns.
     */
    @Override
    public void onFyberRequestReady(FyberTakeoverRequest takeover, Intent data) {
        LOGGER.d("Intent Ready showing ads %s",data);
        TakeoverCallback takeoverCallback = takeover.getTakeoverRequest().getCallback();
        TakeoverResponse takeoverResponse = takeover.getTakeoverRequest().getTakeoverResponse();
        takeoverCallback.onLoadTakeover(takeover.getTakeoverRequest().getTakeoverEvent(), takeoverResponse);
        try {
            if (takeoverResponse.isShowBuiltInView()) {
                Activity activity = takeover.getTakeoverRequest().getTakeoverEvent().getActivity();
                if (activity == null) {
                    throw ExceptionManager.newException(TakeoverException.class, "activity not found");
                }
                // Launched for a result under the takeover's request code, so `onActivityResult`
                // can tell this ad's result from others.
                activity.startActivityForResult(data, takeover.getRequestCode());
            } else {
                // When the built-in view is not requested, the takeover is failed with
                // `TakeoverShowNotCalledException`, and the catch below frees the slot.
                throw ExceptionManager.newException(TakeoverShowNotCalledException.class);
            }
        } catch (Exception e) {
            TakeoverException exception = ExceptionManager.newException(TakeoverException.class, e);
            takeoverCallback.onFailTakeover(takeover.getTakeoverRequest().getTakeoverEvent(), exception);
            this.takeover.weakCompareAndSet(takeover, null);
            LOGGER.d("Intent Ready but bot handled cause by %s", e.getMessage());
        }
    }
    
    /**
     * Frees the slot before failing the callback, so the callback can load another takeover.
     */
    @Override
    public void onFyberRequestFailed(FyberTakeoverRequest takeover) {
        LOGGER.d("intent not ready",takeover.getFeature());
        this.takeover.set(null);
        TakeoverCallback takeoverCallback = takeover.getTakeoverRequest().getCallback();
        takeoverCallback.onFailTakeover(takeover.getTakeoverRequest().getTakeoverEvent(), 
                ExceptionManager.newException(TakeoverException.class, "ads not available"));
    }
    
    /**
     * Returns true only when the device is online, the plugin is enabled, the SDK has started and
     * `FyberFeature.lookup` accepts the feature without throwing.
     */
    @Override
    public boolean isAvailable(TakeoverRequest takeoverRequest) {
        boolean featureSupported = false;
        try {
            FyberFeature.lookup(takeoverRequest.getFeature());
            featureSupported = true;
        } catch ( Throwable e) {
            LOGGER.d("Error %s feature not supported", takeoverRequest.getFeature());
        }
        return ( 
                getGalnofenContext().isOnline() && 
                isEnabled() && 
                isStarted.get() &&
                featureSupported);
    }
    
    /**
     * Acts only when a takeover is pending and its request code matches. It frees the slot before
     * any callback runs, then maps the result per feature. Anything thrown here, including from
     * the callbacks, becomes an `onFailTakeover` with "activity failed.".
     */
    @Override
    public void onActivityResult(Activity activity, int requestCode,
            int resultCode, Intent data) {
        super.onActivityResult(activity, requestCode, resultCode, data);
        FyberTakeoverRequest takeover = this.takeover.get();
        if (takeover != null) {
            try {
                if (takeover.getRequestCode() == requestCode) {
                    this.takeover.weakCompareAndSet(takeover, null);
                    
                    // Accepted codes are `RESULT_OK` (-1), `RESULT_CANCELED` (0) and
                    // `RESULT_FIRST_USER` (1); any other code fails the takeover.
                    if (resultCode == Activity.RESULT_OK || resultCode == Activity.RESULT_CANCELED || resultCode == Activity.RESULT_FIRST_USER) {
                        TakeoverRequest takeoverRequest = takeover.getTakeoverRequest();
                        String engagementResult;
                        switch (takeover.getFeature()) {
                        case REWARDEDVIDEO:
                            // `CLOSE_FINISHED` marks the event completed and `CLOSE_ABORTED` marks
                            // it not completed. `ERROR` fails the takeover, and any other status
                            // leaves completion unchanged but still dismisses.
                            engagementResult = data.getStringExtra("ENGAGEMENT_STATUS");
                            if (engagementResult.equals("CLOSE_FINISHED")) {
                                takeoverRequest.getTakeoverEvent().setCompleted(true);
                            } else if (engagementResult.equals("CLOSE_ABORTED")) {
                                takeoverRequest.getTakeoverEvent().setCompleted(false);
                            } else if (engagementResult.equals("ERROR")) {
                                throw ExceptionManager.newException(TakeoverException.class, "video failed to play.");
                            }
                            takeoverRequest.getCallback().onDismissTakeover(takeover.getTakeoverRequest().getTakeoverEvent());
                            break;
                        case INTERSTITIAL: 
                            // An `AD_STATUS` of `ReasonError` fails the takeover with the intent's
                            // `ERROR_MESSAGE`; every other close reason dismisses normally.
                            InterstitialAdCloseReason adStatus = (InterstitialAdCloseReason) data.getSerializableExtra("AD_STATUS");
                            if (adStatus.equals(InterstitialAdCloseReason.ReasonError)) {
                                String error = data.getStringExtra("ERROR_MESSAGE");
                                LOGGER.d("interstitial closed with error - " + error);
                                throw ExceptionManager.newException(TakeoverException.class, error);
                            } else {
                            takeoverRequest.getCallback().onDismissTakeover(takeoverRequest.getTakeoverEvent());
                            }
                            break;
                        // Other features, such as the offerwall, can grant currency during the ad,
                        // so pending virtual-currency transactions are queried before the dismiss.
                        default:
                            /* Query for completed virtual currency requests */
                            VirtualCurrencyRequester.create(new FyberRewardCallback(FyberFeature.OFFERWALL.key, getEnvars(), getApiManager()))
                                .forCurrencyId(getEnvars().optString("currencyId"))
                                .request(getGalnofenContext().getContext());
                            takeoverRequest.getCallback().onDismissTakeover(takeover.getTakeoverRequest().getTakeoverEvent());
                        }
                    } else {
                        throw ExceptionManager.newException(TakeoverException.class, "takeover failed");
                    }
                }
                
            } catch (Exception e) {
                if (takeover != null) {
                    takeover.getTakeoverRequest().getCallback().onFailTakeover(takeover.getTakeoverRequest().getTakeoverEvent(), 
                            ExceptionManager.newException(TakeoverException.class, "activity failed." ,e));
                }
            }
        }
    }

    /**
     * A request without a feature defaults to "featured".
     */
    @Override
    public TakeoverRequest setDefaultValues(TakeoverRequest takeoverRequest) {
        if (takeoverRequest.getFeature() == null) {
            takeoverRequest.setFeature("featured");
        }
        return takeoverRequest;
    }


    /**
     * Uses the same four conditions as `isAvailable`, expressed as 1 or 0.
     */
    @Override
    public TakeoverAvailability getAvailability(TakeoverRequest takeoverRequest) {
        boolean featureSupported = false;
        try {
            FyberFeature.lookup(takeoverRequest.getFeature());
            featureSupported = true;
        } catch ( Throwable e) {
            LOGGER.d("Error %s feature not supported", takeoverRequest.getFeature());
        }
        
        int available =  ( 
                getGalnofenContext().isOnline() && 
                isEnabled() && 
                isStarted.get() &&
                featureSupported ? 1 : 0);

        return new TakeoverAvailability(available, false);
    }

    /**
     * Retries SDK setup with the current foreground activity, reapplies the runtime config and
     * gives the shared reward callback the new envars.
     */
    @Override
    public void onEnvarsUpdate() {
        setupFyber(getGalnofenServices().getActivityLifecycleHandler().getCurrentActivity());
        updateFyberConfig();
        virtualCurrencyCallback.setEnvars(getEnvars());
    }

    /**
     * Loading envars is handled exactly like an update.
     */
    @Override
    public void onEnvarsLoad() {
        onEnvarsUpdate();
    }

    /**
     * Only a completed purchase reaches Fyber; this and the other purchase and restore hooks do
     * nothing.
     */
    @Override
    public void onPurchaseEventRequest(TrackIapInfo info) { }

    /**
     * Marks the Fyber user as having made an in-app purchase.
     */
    @Override
    public void onPurchaseEventComplete(TrackIapInfo info) {
        User.setIap(true);
    }

    @Override
    public void onPurchaseEventCancel(TrackIapInfo info) { }

    @Override
    public void onPurchaseEventFail(TrackIapInfo info,
            HashMap<String, String> externalStoreErrorResponse) { }

    @Override
    public void onRestoreEventRequest() { }

    @Override
    public void onRestoreEventComplete(
            HashMap<String, String> externalStoreErrorResponse) { }

    @Override
    public void onRestoreEventFail(HashMap<String, String> externalStoreErrorResponse) { }

}
