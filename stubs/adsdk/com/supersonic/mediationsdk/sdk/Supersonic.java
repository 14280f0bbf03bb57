// Stand-in for the Supersonic SDK: ads are available after init with an app key and user id, and a show opens then closes them; offerwall credits and video rewards, which Supersonic's server decides, come from an in-memory ledger filled by addOfferwallCredits() and addVideoReward().
package com.supersonic.mediationsdk.sdk;

import android.app.Activity;

import com.supersonic.mediationsdk.logger.SupersonicError;
import com.supersonic.mediationsdk.model.Placement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class Supersonic {

    private static final List<Integer> offerwallCredits = new ArrayList<Integer>();
    private static final Map<String, Integer> videoRewards = new HashMap<String, Integer>();

    private OfferwallListener offerwallListener;
    private InterstitialListener interstitialListener;
    private RewardedVideoListener videoListener;
    private boolean offerwallReady;
    private boolean interstitialReady;
    private boolean videoReady;
    private int totalCredits;

    Supersonic() {
    }

    /** Credits for the next offerwall show; a credit stays until the listener accepts it. */
    public static void addOfferwallCredits(int credits) {
        offerwallCredits.add(credits);
    }

    /** The reward of the next show of a placement; null or "" is the default placement. */
    public static void addVideoReward(String placementName, int amount) {
        videoRewards.put(placementName == null ? "" : placementName, amount);
    }

    static void clearLedger() {
        offerwallCredits.clear();
        videoRewards.clear();
    }

    private static boolean valid(String appKey, String userId) {
        return appKey != null && !appKey.isEmpty() && userId != null && !userId.isEmpty();
    }

    private static SupersonicError error(String message) {
        return new SupersonicError(1, message);
    }

    public void setOfferwallListener(OfferwallListener listener) {
        offerwallListener = listener;
    }

    public void setInterstitialListener(InterstitialListener listener) {
        interstitialListener = listener;
    }

    public void setRewardedVideoListener(RewardedVideoListener listener) {
        videoListener = listener;
    }

    /**
     * Unlike the real SDK, which contacts its servers before it reports, this stub answers inside
     * the call and checks only that the app key and user id are non-empty.
     */
    public void initOfferwall(Activity activity, String appKey, String userId) {
        offerwallReady = valid(appKey, userId);
        if (offerwallReady) {
            offerwallListener.onOfferwallInitSuccess();
        } else {
            offerwallListener.onOfferwallInitFail(error("app key and user id are required"));
        }
    }

    public void initInterstitial(Activity activity, String appKey, String userId) {
        interstitialReady = valid(appKey, userId);
        if (interstitialReady) {
            interstitialListener.onInterstitialInitSuccess();
            // Availability is reported true at once, though no ad has been loaded.
            interstitialListener.onInterstitialAvailability(true);
        } else {
            interstitialListener.onInterstitialInitFail(error("app key and user id are required"));
        }
    }

    public void initRewardedVideo(Activity activity, String appKey, String userId) {
        videoReady = valid(appKey, userId);
        if (videoReady) {
            videoListener.onRewardedVideoInitSuccess();
            videoListener.onVideoAvailabilityChanged(true);
        } else {
            videoListener.onRewardedVideoInitFail(error("app key and user id are required"));
        }
    }

    public boolean isOfferwallAvailable() {
        return offerwallReady;
    }

    public boolean isInterstitialAdAvailable() {
        return interstitialReady;
    }

    public boolean isRewardedVideoAvailable() {
        return videoReady;
    }

    public void showOfferwall() {
        if (!offerwallReady) {
            offerwallListener.onOfferwallShowFail(error("no offerwall to show"));
            return;
        }
        // No page is shown: opening, each credit and closing are all reported before this call
        // returns.
        offerwallListener.onOfferwallOpened();
        for (Iterator<Integer> it = offerwallCredits.iterator(); it.hasNext();) {
            int credits = it.next();
            if (offerwallListener.onOfferwallAdCredited(credits, totalCredits + credits, false)) {
                totalCredits += credits;
                it.remove();
            }
        }
        offerwallListener.onOfferwallClosed();
    }

    public void showInterstitial() {
        if (!interstitialReady) {
            interstitialListener.onInterstitialShowFail(error("no interstitial to show"));
            return;
        }
        // No ad is displayed; success and close follow each other within the call.
        interstitialListener.onInterstitialShowSuccess();
        interstitialListener.onInterstitialAdClosed();
    }

    public void showRewardedVideo() {
        showRewardedVideo("");
    }

    /** A named placement is known only while the ledger holds a reward for it; an unknown one fails to show. */
    public void showRewardedVideo(String placementName) {
        if (!videoReady) {
            videoListener.onRewardedVideoShowFail(error("no video to show"));
            return;
        }
        if (placementName != null && !placementName.isEmpty() && !videoRewards.containsKey(placementName)) {
            videoListener.onRewardedVideoShowFail(error("unknown placement " + placementName));
            return;
        }
        Integer reward = videoRewards.remove(placementName == null ? "" : placementName);
        // No video plays; open, start, end, any reward and close are reported in order within this
        // call.
        videoListener.onRewardedVideoAdOpened();
        videoListener.onVideoStart();
        videoListener.onVideoEnd();
        if (reward != null) {
            videoListener.onRewardedVideoAdRewarded(new Placement(reward));
        }
        videoListener.onRewardedVideoAdClosed();
    }

    public void onResume(Activity activity) {
    }

    public void onPause(Activity activity) {
    }
}
