// Stand-in for the Supersonic SDK: hands out the one Supersonic instance.
package com.supersonic.mediationsdk.sdk;

public final class SupersonicFactory {

    private static Supersonic instance;

    public static Supersonic getInstance() {
        if (instance == null) {
            instance = new Supersonic();
        }
        return instance;
    }

    /** Drops the instance and Supersonic's ledger, so the next getInstance() starts fresh. */
    public static void reset() {
        instance = null;
        Supersonic.clearLedger();
    }
}
