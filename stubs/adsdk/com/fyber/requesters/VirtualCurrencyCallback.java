// Stand-in for the Fyber SDK: what a virtual currency requester answers; written from its callers.
package com.fyber.requesters;

import com.fyber.currency.VirtualCurrencyErrorResponse;
import com.fyber.currency.VirtualCurrencyResponse;

public interface VirtualCurrencyCallback {

    void onSuccess(VirtualCurrencyResponse response);

    void onError(VirtualCurrencyErrorResponse errorResponse);

    void onRequestError(RequestError requestError);
}
