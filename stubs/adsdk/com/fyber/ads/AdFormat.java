// Stand-in for the Fyber SDK: the kind of ad a requester asks for.
package com.fyber.ads;

public enum AdFormat {
    INTERSTITIAL, OFFER_WALL, REWARDED_VIDEO
}
