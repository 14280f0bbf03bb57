// Stand-in for the Fyber SDK: the ad cache downloads nothing; it only keeps whether downloads are paused.
package com.fyber.cache;

import android.content.Context;

public final class CacheManager {

    private static boolean paused;

    public static void startPrecaching(Context context) {
    }

    public static void pauseDownloads(Context context) {
        paused = true;
    }

    public static void resumeDownloads(Context context) {
        paused = false;
    }

    public static boolean isPaused() {
        return paused;
    }

    public static void reset() {
        paused = false;
    }
}
