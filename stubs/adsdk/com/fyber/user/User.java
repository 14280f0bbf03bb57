// Stand-in for the Fyber SDK: user data kept in memory; only the in-app-purchase flag is used.
package com.fyber.user;

public final class User {

    private static boolean iap;

    public static void setIap(boolean madePurchase) {
        iap = madePurchase;
    }

    public static boolean isIap() {
        return iap;
    }

    public static void reset() {
        iap = false;
    }
}
