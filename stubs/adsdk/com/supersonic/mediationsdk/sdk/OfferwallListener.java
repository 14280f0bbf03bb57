// Stand-in for the Supersonic SDK: what the offerwall reports to; written from its callers.
package com.supersonic.mediationsdk.sdk;

import com.supersonic.mediationsdk.logger.SupersonicError;

public interface OfferwallListener {

    void onOfferwallInitSuccess();

    void onOfferwallInitFail(SupersonicError error);

    void onOfferwallOpened();

    void onOfferwallShowFail(SupersonicError error);

    /** Returns true when the credit was handled; an unhandled credit stays in the ledger. */
    boolean onOfferwallAdCredited(int credits, int totalCredits, boolean totalCreditsFlag);

    void onGetOfferwallCreditsFail(SupersonicError error);

    void onOfferwallClosed();
}
