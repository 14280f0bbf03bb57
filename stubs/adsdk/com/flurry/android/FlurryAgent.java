// Stand-in for the Flurry SDK: the agent keeps its api key, logged events and location flag in memory (nothing is sent).
package com.flurry.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class FlurryAgent {

    public static class LoggedEvent {
        public final String name;
        public final Map<String, String> parameters;

        LoggedEvent(String name, Map<String, String> parameters) {
            this.name = name;
            this.parameters = parameters;
        }
    }

    private static final List<LoggedEvent> events = new ArrayList<LoggedEvent>();
    private static String apiKey;
    private static boolean logEvents = true;
    private static boolean reportLocation;

    /**
     * Only keeps the key; the real agent also starts its session handling here.
     */
    public static void init(Context context, String key) {
        apiKey = key;
    }

    /** The key of the last init, or null. */
    public static String getApiKey() {
        return apiKey;
    }

    public static void setLogEnabled(boolean enabled) {
    }

    public static void setLogLevel(int level) {
    }

    /** Events are kept only while event logging is on (the default). */
    public static void setLogEvents(boolean enabled) {
        logEvents = enabled;
    }

    public static void setUserId(String userId) {
    }

    public static void setContinueSessionMillis(long millis) {
    }

    public static void setCaptureUncaughtExceptions(boolean capture) {
    }

    /**
     * Empty here, whereas the real agent opens a session, as onEndSession closes one.
     */
    public static void onStartSession(Context context) {
    }

    public static void onEndSession(Context context) {
    }

    public static void setReportLocation(boolean report) {
        reportLocation = report;
    }

    public static boolean getReportLocation() {
        return reportLocation;
    }

    public static void logEvent(String eventName) {
        logEvent(eventName, Collections.<String, String>emptyMap());
    }

    public static void logEvent(String eventName, Map<String, String> parameters) {
        if (logEvents) {
            // Keeps events in memory instead of sending them.
            events.add(new LoggedEvent(eventName, new HashMap<String, String>(parameters)));
        }
    }

    public static List<LoggedEvent> getLoggedEvents() {
        return new ArrayList<LoggedEvent>(events);
    }

    public static void reset() {
        events.clear();
        apiKey = null;
        logEvents = true;
        reportLocation = false;
    }
}
