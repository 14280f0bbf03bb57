// Stand-in for the Fyber SDK: why an interstitial closed, carried as the "AD_STATUS" extra of its result intent.
package com.fyber.ads.interstitials;

public enum InterstitialAdCloseReason {
    ReasonUserClosedAd, ReasonError
}
