// Stand-in for the Fyber SDK: answers an intent for the video when Fyber was started with an app id, else not available; then its virtual currency requester, if any, asks for the reward; with no network connection, a request error.
package com.fyber.requesters;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.fyber.Fyber;
import com.fyber.ads.AdFormat;

public class RewardedVideoRequester {

    private final RequestCallback callback;
    private VirtualCurrencyRequester virtualCurrencyRequester;

    private RewardedVideoRequester(RequestCallback callback) {
        this.callback = callback;
    }

    public static RewardedVideoRequester create(RequestCallback callback) {
        return new RewardedVideoRequester(callback);
    }

    public RewardedVideoRequester withVirtualCurrencyRequester(VirtualCurrencyRequester requester) {
        this.virtualCurrencyRequester = requester;
        return this;
    }

    public void request(Context context) {
        RequestError error = RequestError.whenOffline(context);
        if (error != null) {
            callback.onRequestError(error);
            return;
        }
        if (TextUtils.isEmpty(Fyber.getAppId())) {
            callback.onAdNotAvailable(AdFormat.REWARDED_VIDEO);
            return;
        }
        callback.onAdAvailable(new Intent("com.fyber.ads." + AdFormat.REWARDED_VIDEO.name()));
        // Asks for the reward at once; the real SDK waits until the video ends.
        if (virtualCurrencyRequester != null) {
            virtualCurrencyRequester.request(context);
        }
    }
}
