// Stand-in for the Fyber SDK: the currency delta, which Fyber's server decides, comes from an in-memory ledger filled by addLedgerEntry(); a request takes the first matching entry, else answers onError.
package com.fyber.requesters;

import android.content.Context;
import android.text.TextUtils;

import com.fyber.Fyber;
import com.fyber.currency.VirtualCurrencyErrorResponse;
import com.fyber.currency.VirtualCurrencyResponse;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class VirtualCurrencyRequester {

    private static final List<VirtualCurrencyResponse> ledger = new ArrayList<VirtualCurrencyResponse>();

    private final VirtualCurrencyCallback callback;
    private String currencyId;

    private VirtualCurrencyRequester(VirtualCurrencyCallback callback) {
        this.callback = callback;
    }

    public static VirtualCurrencyRequester create(VirtualCurrencyCallback callback) {
        return new VirtualCurrencyRequester(callback);
    }

    /** An empty or absent currency id matches an entry of any currency. */
    public VirtualCurrencyRequester forCurrencyId(String currencyId) {
        this.currencyId = currencyId;
        return this;
    }

    public void request(Context context) {
        if (TextUtils.isEmpty(Fyber.getAppId())) {
            callback.onRequestError(new RequestError("Fyber was not started with an app id"));
            return;
        }
        for (Iterator<VirtualCurrencyResponse> it = ledger.iterator(); it.hasNext();) {
            VirtualCurrencyResponse entry = it.next();
            if (TextUtils.isEmpty(currencyId) || currencyId.equals(entry.getCurrencyId())) {
                it.remove();
                callback.onSuccess(entry);
                return;
            }
        }
        callback.onError(new VirtualCurrencyErrorResponse("NO_DELTA", "no new virtual currency"));
    }

    public static void addLedgerEntry(String currencyId, String currencyName, double deltaOfCoins, String transactionId) {
        ledger.add(new VirtualCurrencyResponse(deltaOfCoins, currencyId, currencyName, transactionId));
    }

    public static void reset() {
        ledger.clear();
    }
}
