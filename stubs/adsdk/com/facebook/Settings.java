// Stand-in for the Facebook SDK: the limit-event-and-data-usage setting, kept in memory.
package com.facebook;

import android.content.Context;

public final class Settings {

    private static boolean limitEventAndDataUsage;

    /**
     * Does nothing here; the real SDK initializes itself in this call.
     */
    public static void sdkInitialize(Context context) {
    }

    public static void setLimitEventAndDataUsage(Context context, boolean limitEventUsage) {
        limitEventAndDataUsage = limitEventUsage;
    }

    public static boolean getLimitEventAndDataUsage() {
        return limitEventAndDataUsage;
    }

    public static void reset() {
        limitEventAndDataUsage = false;
    }
}
