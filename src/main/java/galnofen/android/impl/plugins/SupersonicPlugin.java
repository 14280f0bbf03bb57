/*
 * Connects the app's takeover requests to the Supersonic SDK for three features: "offerwall",
 * "featured" (interstitial) and "video" (rewarded video). init gets the SDK instance, registers
 * this plugin as the listener for all three ad types and starts each one with the same app key and
 * install id. loadTakeover checks the SDK's inventory, reports the load, and then either shows the
 * SDK view or fails the request. When it shows a view, it keeps the request in a field for that
 * feature. The SDK listener callbacks later use that field to report a dismissal or a show
 * failure, and then clear it. Offerwall credits and video rewards go through
 * generateCreditMessage. Environment variables are pushed into the SDK's shared config when they
 * first load and on every update.
 */
package galnofen.android.impl.plugins;

import android.app.Activity;
import android.text.TextUtils;

import com.supersonic.adapters.supersonicads.SupersonicConfig;
import com.supersonic.mediationsdk.logger.SupersonicError;
import com.supersonic.mediationsdk.model.Placement;
import com.supersonic.mediationsdk.sdk.InterstitialListener;
import com.supersonic.mediationsdk.sdk.OfferwallListener;
import com.supersonic.mediationsdk.sdk.RewardedVideoListener;
import com.supersonic.mediationsdk.sdk.Supersonic;
import com.supersonic.mediationsdk.sdk.SupersonicFactory;

import galnofen.android.impl.ExceptionManager;
import galnofen.android.impl.plugin.BasePlugin;
import galnofen.android.impl.plugin.anotations.Plugin;
import galnofen.android.impl.plugin.callbacks.EnvarsLifecycleCallback;
import galnofen.android.impl.util.JsonHelper;
import galnofen.android.impl.util.Logger;
import galnofen.android.takeover.TakeoverAvailability;
import galnofen.android.takeover.TakeoverException;
import galnofen.android.takeover.TakeoverFeatureNotSupportedException;
import galnofen.android.takeover.TakeoverShowNotCalledException;
import galnofen.android.takeover.impl.TakeoverRequest;
import galnofen.android.takeover.impl.plugin.interfaces.TakeoverPlugin;

import org.json.JSONObject;

@Plugin(preload = true, version = "5.3.0")
public class SupersonicPlugin extends BasePlugin implements TakeoverPlugin, galnofen.android.impl.plugin.interfaces.Plugin, EnvarsLifecycleCallback, OfferwallListener, InterstitialListener, RewardedVideoListener {

    private static Logger LOGGER = new Logger(SupersonicPlugin.class);
    /**
     * Stays null until init runs, so the lifecycle hooks check for null. Every other method uses
     * it directly and needs init to have run first.
     */
    private Supersonic supersonic;

    /**
     * Each request field holds the request whose view is on screen for that feature. It is set
     * just before the matching show call and cleared by the close or show-failure callback.
     */
    private TakeoverRequest offerwallTakeoverRequest;
    private TakeoverRequest interstitialTakeoverRequest;
    private TakeoverRequest videoTakeoverRequest;

    @Override
    public void init() {
        String appKey = getEnvars().optString("appKey");
        if(appKey == null) {
            throw new IllegalArgumentException("invalid appKey");
        }
        supersonic = SupersonicFactory.getInstance();
        // The install id is passed to the SDK as the user id for all three ad types.
        String userId = getGalnofenContext().getDeviceIdentifiers().getInstallId().getId();
        Activity activity = getGalnofenServices().getActivityLifecycleHandler().getCurrentActivity();

        // Each listener is registered before its init call, so the init success or failure
        // callbacks for that ad type reach this plugin.
        supersonic.setOfferwallListener(this);
        supersonic.initOfferwall(activity, appKey, userId);
        supersonic.setInterstitialListener(this);
        supersonic.initInterstitial(activity, appKey, userId);
        supersonic.setRewardedVideoListener(this);
        supersonic.initRewardedVideo(activity, appKey, userId);
    }

    @Override
    public void loadTakeover(TakeoverRequest takeoverRequest) {
        // Every feature branch follows the same order: check inventory, report onLoadTakeover,
        // then show or fail. The caller therefore gets a load notice even when the request is
        // failed right after because the built-in view was not requested.
        if(takeoverRequest.getFeature().equals("offerwall")) {
            if(supersonic.isOfferwallAvailable()) {
                takeoverRequest.getCallback().onLoadTakeover(takeoverRequest.getTakeoverEvent(), takeoverRequest.getTakeoverResponse());
                // Without a built-in view the plugin has no way to show the SDK content. After the
                // load notice, the request ends with a TakeoverShowNotCalledException.
                if(takeoverRequest.getTakeoverResponse().isShowBuiltInView()) {
                    // The request is stored before the show call so the listener callbacks
                    // triggered by the SDK can find it.
                    offerwallTakeoverRequest = takeoverRequest;
                    supersonic.showOfferwall();
                }
                else {
                    TakeoverException e = ExceptionManager.newException(TakeoverShowNotCalledException.class, "Supersonic");
                    takeoverRequest.getTakeoverEvent().addException(e);
                    takeoverRequest.getCallback().onFailTakeover(takeoverRequest.getTakeoverEvent(), e);
                }
            }
            else {
                TakeoverException e = ExceptionManager.newException(TakeoverException.class, "No Offerwall Available");
                takeoverRequest.getTakeoverEvent().addException(e);
                takeoverRequest.getCallback().onFailTakeover(takeoverRequest.getTakeoverEvent(), e);
            }
        }
        else if(takeoverRequest.getFeature().equals("featured")){
            if(supersonic.isInterstitialAdAvailable()) {
                takeoverRequest.getCallback().onLoadTakeover(takeoverRequest.getTakeoverEvent(), takeoverRequest.getTakeoverResponse());
                if(takeoverRequest.getTakeoverResponse().isShowBuiltInView()) {
                    interstitialTakeoverRequest = takeoverRequest;
                    supersonic.showInterstitial();
                }
                else {
                    TakeoverException e = ExceptionManager.newException(TakeoverShowNotCalledException.class, "Supersonic");
                    takeoverRequest.getTakeoverEvent().addException(e);
                    takeoverRequest.getCallback().onFailTakeover(takeoverRequest.getTakeoverEvent(), e);
                }
            }
            else {
                TakeoverException e = ExceptionManager.newException(TakeoverException.class, "No Interstitial Ads Available");
                takeoverRequest.getTakeoverEvent().addException(e);
                takeoverRequest.getCallback().onFailTakeover(takeoverRequest.getTakeoverEvent(), e);
            }
        }
        else if(takeoverRequest.getFeature().equals("video")) {
            if(supersonic.isRewardedVideoAvailable()) {
                takeoverRequest.getCallback().onLoadTakeover(takeoverRequest.getTakeoverEvent(), takeoverRequest.getTakeoverResponse());
                if (takeoverRequest.getTakeoverResponse().isShowBuiltInView()) {
                    videoTakeoverRequest = takeoverRequest;
                    // TextUtils.isEmpty treats both null and "" as empty, and either one selects
                    // the no-argument show. Any other param is handed to the SDK's overload that
                    // takes a string.
                    if (TextUtils.isEmpty(takeoverRequest.getParam()))
                        supersonic.showRewardedVideo();
                    else
                        supersonic.showRewardedVideo(takeoverRequest.getParam());
                } else {
                    TakeoverException e = ExceptionManager.newException(TakeoverShowNotCalledException.class, "Supersonic");
                    takeoverRequest.getTakeoverEvent().addException(e);
                    takeoverRequest.getCallback().onFailTakeover(takeoverRequest.getTakeoverEvent(), e);
                }
            }
            else {
                TakeoverException e = ExceptionManager.newException(TakeoverException.class, "No Video Ads Available");
                takeoverRequest.getTakeoverEvent().addException(e);
                takeoverRequest.getCallback().onFailTakeover(takeoverRequest.getTakeoverEvent(), e);
            }
        }
        else {
            // Any feature other than the three known ones fails with the feature name as the
            // exception text.
            TakeoverException e = ExceptionManager.newException(TakeoverFeatureNotSupportedException.class, takeoverRequest.getFeature());
            takeoverRequest.getTakeoverEvent().addException(e);
            takeoverRequest.getCallback().onFailTakeover(takeoverRequest.getTakeoverEvent(), e);
        }
    }

    @Override
    public boolean isAvailable(TakeoverRequest takeoverRequest) {
        // Ignores the request and checks only connectivity and the enabled flag. Unlike
        // getAvailability, it does not ask the SDK whether it has inventory.
        return getGalnofenContext().isOnline() && isEnabled();
    }

    @Override
    public TakeoverRequest setDefaultValues(TakeoverRequest takeoverRequest) {
        //default takeover request state
        if(takeoverRequest.getFeature() == null)
            takeoverRequest.setFeature("featured");
        return takeoverRequest;
    }

    @Override
    public TakeoverAvailability getAvailability(TakeoverRequest takeoverRequest) {
        // Availability is built as a product, so it stays 1 only if every factor is 1. For
        // example, online and enabled with offerwall inventory gives 1*1 = 1. Online without
        // inventory gives 1*0 = 0. Offline gives 0 whatever the SDK reports, and an unknown
        // feature is forced to 0.
        int availability = 0;
        if (getGalnofenContext().isOnline() && isEnabled()) {
            availability = 1;
        }
        if(takeoverRequest.getFeature().equals("offerwall"))
            availability = availability * (supersonic.isOfferwallAvailable() ? 1 : 0);
        else if(takeoverRequest.getFeature().equals("featured")) {
            availability = availability * (supersonic.isInterstitialAdAvailable() ? 1 : 0);
        }
        else if(takeoverRequest.getFeature().equals("video")) {
            availability = availability * (supersonic.isRewardedVideoAvailable() ? 1 : 0);
        }
        else {
            availability = 0;
        }
        return new TakeoverAvailability(availability, true);
    }

    @Override
    public void onResume(Activity activity) {
        // The base class handles the lifecycle event first, then the SDK is told, but only once
        // init has created it.
        super.onResume(activity);
        if(supersonic != null) {
            supersonic.onResume(activity);
        }
    }

    @Override
    public void onPause(Activity activity) {
        super.onPause(activity);
        if(supersonic != null) {

            supersonic.onPause(activity);
        }
    }

    @Override
    public void onEnvarsUpdate() {
        // A missing flag reads as false. generateCreditMessage reads the same flag again on each
        // credit, so a change takes effect for the next reward.
        SupersonicConfig.getConfigObj().setClientSideCallbacks(getEnvars().optBoolean("useClientSideCallbacks"));

        // An empty or missing value leaves the SDK's existing language and private key as they
        // are.
        String lang = getEnvars().optString("lang", "");
        if(!lang.equals("")) {
            SupersonicConfig.getConfigObj().setLanguage(lang);
        }
        String privateKey = getEnvars().optString("privateKey", "");
        if(!privateKey.equals("")) {
            SupersonicConfig.getConfigObj().setPrivateKey(privateKey);
        }
        // optInt returns 0 for a missing key, so only a positive length is applied.
        if(getEnvars().optInt("maxVideoLength") > 0) {
            SupersonicConfig.getConfigObj().setMaxVideoLength(getEnvars().optInt("maxVideoLength"));
        }
    }

    @Override
    public void onEnvarsLoad() {
        // The first load uses the update path so both apply the same settings.
        onEnvarsUpdate();
    }

    @Override
    public void onOfferwallInitSuccess() {
    }

    @Override
    public void onOfferwallInitFail(SupersonicError supersonicError) {
        LOGGER.e("onOfferwallInitFail -- " + supersonicError.getErrorCode() + ":" + supersonicError.getErrorMessage());
    }

    @Override
    public void onOfferwallOpened() {
    }

    @Override
    public void onOfferwallShowFail(SupersonicError supersonicError) {
        // The SDK error becomes exception text of the form "code:message". Unlike failures raised
        // in loadTakeover, this exception is not added to the takeover event.
        TakeoverException e = ExceptionManager.newException(TakeoverException.class, supersonicError.getErrorCode() + ":" + supersonicError.getErrorMessage());
        offerwallTakeoverRequest.getCallback().onFailTakeover(offerwallTakeoverRequest.getTakeoverEvent(), e);
        offerwallTakeoverRequest = null;
    }

    @Override
    public boolean onOfferwallAdCredited(int credits, int totalCredits, boolean totalCreditsFlag) {
        LOGGER.d("onOfferwallAdCredited");
        // The result goes back to the SDK and is true only when a credit call was sent.
        return generateCreditMessage(credits, totalCredits, totalCreditsFlag);
    }

    @Override
    public void onGetOfferwallCreditsFail(SupersonicError supersonicError) {
        LOGGER.e("onGetOfferwallCreditsFail -- " + supersonicError.getErrorCode() + ":" + supersonicError.getErrorMessage());
    }

    @Override
    public void onOfferwallClosed() {
        // Closing reports a dismissal and clears the field, so the next offerwall request starts
        // with no leftover state.
        offerwallTakeoverRequest.getCallback().onDismissTakeover(offerwallTakeoverRequest.getTakeoverEvent());
        offerwallTakeoverRequest = null;
    }

    /**
     * Sends a credit call only when four conditions all hold: client-side callbacks are on, a
     * default product id exists at rewards.offerwall.defaultProductId, points are positive, and
     * isAvConfirmation is false. For example, 50 points with 200 total and the flag false sends
     * "genAppCredits" with plugin name, feature "offerwall", qty 50 and meta {totalCredits: 200},
     * then returns true. Any other case returns false.
     */
    private boolean generateCreditMessage(int points, int totalPoints, boolean isAvConfirmation) {
        if(getEnvars().optBoolean("useClientSideCallbacks")) {
            LOGGER.d("generateCreditMessage -- credits:%d, totalCredits:%d, isTotalCredits:%b", points, totalPoints, isAvConfirmation);
            String productId = JsonHelper.traverse(getEnvars(), "rewards", "offerwall", "defaultProductId").asString(null);

            // The feature sent is always "offerwall", including when a rewarded video calls this
            // method.
            if(productId != null && points > 0 && !isAvConfirmation) {
                try {
                    JSONObject meta = new JSONObject();
                    meta.put("totalCredits", totalPoints);
                    JSONObject params = new JSONObject();
                    params.put("plugin", this.getName());
                    params.put("feature", "offerwall");
                    params.put("qty", points);
                    params.put("meta", meta);
                    getGalnofenServices().getApiManager().execute("genAppCredits", params);
                    return true;
                }
                catch(Exception e) {
                    // A failure while building or sending the call is logged, and the method then
                    // falls through to return false.
                    LOGGER.e(e);
                }
            }
            else if(points > 0 && !isAvConfirmation){
                LOGGER.e("Missing Default Product ID for Supersonic Points");
            }
        }
        return false;
    }


    @Override
    public void onInterstitialInitSuccess() {
    }

    @Override
    public void onInterstitialInitFail(SupersonicError supersonicError) {
        LOGGER.e("onInterstitialInitFail -- " + supersonicError.getErrorCode() + ":" + supersonicError.getErrorMessage());
    }

    @Override
    public void onInterstitialAvailability(boolean available) {
    }

    @Override
    public void onInterstitialShowSuccess() {
    }

    @Override
    public void onInterstitialShowFail(SupersonicError supersonicError) {
        // Same pattern as the offerwall: report the SDK error to the stored request's callback,
        // then clear the field.
        TakeoverException e = ExceptionManager.newException(TakeoverException.class, supersonicError.getErrorCode() + ":" + supersonicError.getErrorMessage());
        interstitialTakeoverRequest.getCallback().onFailTakeover(interstitialTakeoverRequest.getTakeoverEvent(), e);
        interstitialTakeoverRequest = null;
    }

    @Override
    public void onInterstitialAdClicked() {
    }

    @Override
    public void onInterstitialAdClosed() {
        // A dismissal ends the interstitial request, and the field is cleared for the next one.
        interstitialTakeoverRequest.getCallback().onDismissTakeover(interstitialTakeoverRequest.getTakeoverEvent());
        interstitialTakeoverRequest = null;
    }

    /**
     * VIDEO Listeners
     */

    @Override
    public void onRewardedVideoInitSuccess() {
        LOGGER.d("onRewardedVideoInitSuccess");
    }

    @Override
    public void onRewardedVideoInitFail(SupersonicError supersonicError) {
        LOGGER.e("onRewardedVideoInitFail -- " + supersonicError.getErrorCode() + ":" + supersonicError.getErrorMessage());
    }

    @Override
    public void onRewardedVideoAdOpened() {
    }

    @Override
    public void onRewardedVideoAdClosed() {
        // A dismissal ends the video request, whether or not a reward was granted before it.
        videoTakeoverRequest.getCallback().onDismissTakeover(videoTakeoverRequest.getTakeoverEvent());
        videoTakeoverRequest = null;
    }

    @Override
    public void onVideoAvailabilityChanged(boolean available) {
        LOGGER.d("onVideoAvailabilityChanged -- " + available);
    }

    @Override
    public void onVideoStart() {
    }

    @Override
    public void onVideoEnd() {
    }

    @Override
    public void onRewardedVideoAdRewarded(Placement placement) {
        LOGGER.d("onRewardedVideoAdRewarded");
        // The placement's reward amount is used as the points, with totalPoints 0 and the flag
        // false. A video credit therefore sends meta totalCredits 0, and the return value is
        // ignored.
        generateCreditMessage(placement.getRewardAmount(), 0, false);
    }

    @Override
    public void onRewardedVideoShowFail(SupersonicError supersonicError) {
        // The SDK error is turned into a failure on the stored video request, and the field is
        // then cleared.
        TakeoverException e = ExceptionManager.newException(TakeoverException.class, supersonicError.getErrorCode() + ":" + supersonicError.getErrorMessage());
        videoTakeoverRequest.getCallback().onFailTakeover(videoTakeoverRequest.getTakeoverEvent(), e);
        videoTakeoverRequest = null;
    }
}
