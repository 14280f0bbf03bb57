// Stand-in for the Fyber SDK: answers with an intent for the interstitial when Fyber was started with an app id, else not available; with no network connection, a request error.
package com.fyber.requesters;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.fyber.Fyber;
import com.fyber.ads.AdFormat;

public class InterstitialRequester {

    private final RequestCallback callback;

    private InterstitialRequester(RequestCallback callback) {
        this.callback = callback;
    }

    public static InterstitialRequester create(RequestCallback callback) {
        return new InterstitialRequester(callback);
    }

    public void request(Context context) {
        // Answers before returning, where the real requester answers asynchronously.
        RequestError error = RequestError.whenOffline(context);
        if (error != null) {
            callback.onRequestError(error);
            return;
        }
        if (TextUtils.isEmpty(Fyber.getAppId())) {
            callback.onAdNotAvailable(AdFormat.INTERSTITIAL);
        } else {
            callback.onAdAvailable(new Intent("com.fyber.ads." + AdFormat.INTERSTITIAL.name()));
        }
    }
}
