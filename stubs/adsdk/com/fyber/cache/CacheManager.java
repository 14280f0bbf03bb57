// Stand-in for the Fyber SDK: the ad cache downloads nothing.
package com.fyber.cache;

import android.content.Context;

public final class CacheManager {

    public static void startPrecaching(Context context) {
    }

    public static void pauseDownloads(Context context) {
    }

    public static void resumeDownloads(Context context) {
    }
}
