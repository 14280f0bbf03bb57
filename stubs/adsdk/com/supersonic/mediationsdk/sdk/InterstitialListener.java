// Stand-in for the Supersonic SDK: what the interstitial reports to; written from its callers.
package com.supersonic.mediationsdk.sdk;

import com.supersonic.mediationsdk.logger.SupersonicError;

public interface InterstitialListener {

    void onInterstitialInitSuccess();

    void onInterstitialInitFail(SupersonicError error);

    void onInterstitialAvailability(boolean available);

    void onInterstitialShowSuccess();

    void onInterstitialShowFail(SupersonicError error);

    void onInterstitialAdClicked();

    void onInterstitialAdClosed();
}
