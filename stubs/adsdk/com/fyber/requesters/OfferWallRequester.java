// Stand-in for the Fyber SDK: answers with an intent for the offer wall when Fyber was started with an app id, else not available; with no network connection, a request error.
package com.fyber.requesters;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.fyber.Fyber;
import com.fyber.ads.AdFormat;

public class OfferWallRequester {

    private final RequestCallback callback;
    private boolean closeOnRedirect;

    private OfferWallRequester(RequestCallback callback) {
        this.callback = callback;
    }

    public static OfferWallRequester create(RequestCallback callback) {
        return new OfferWallRequester(callback);
    }

    /** Carried as the "CLOSE_ON_REDIRECT" extra of the answered intent. */
    public OfferWallRequester closeOnRedirect(boolean closeOnRedirect) {
        this.closeOnRedirect = closeOnRedirect;
        return this;
    }

    public void request(Context context) {
        // Answers before returning, where the real requester answers asynchronously.
        RequestError error = RequestError.whenOffline(context);
        if (error != null) {
            callback.onRequestError(error);
            return;
        }
        if (TextUtils.isEmpty(Fyber.getAppId())) {
            callback.onAdNotAvailable(AdFormat.OFFER_WALL);
        } else {
            Intent intent = new Intent("com.fyber.ads." + AdFormat.OFFER_WALL.name());
            intent.putExtra("CLOSE_ON_REDIRECT", closeOnRedirect);
            callback.onAdAvailable(intent);
        }
    }
}
