// Stand-in for the Facebook SDK: logged events and purchases are kept in memory (nothing is sent) so tests can read them.
package com.facebook;

import android.content.Context;
import android.os.Bundle;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;

public class AppEventsLogger {

    /** A logged event (no amount or currency) or purchase (no name). */
    public static class Logged {
        public final String name;
        public final BigDecimal amount;
        public final Currency currency;
        public final Bundle parameters;

        Logged(String name, BigDecimal amount, Currency currency, Bundle parameters) {
            this.name = name;
            this.amount = amount;
            this.currency = currency;
            this.parameters = parameters;
        }
    }

    private static final List<Logged> events = new ArrayList<Logged>();
    private static final List<Logged> purchases = new ArrayList<Logged>();

    public static AppEventsLogger newLogger(Context context, String applicationId) {
        return new AppEventsLogger();
    }

    /**
     * Empty here; the real SDK logs an app activation event.
     */
    public static void activateApp(Context context, String applicationId) {
    }

    public static void deactivateApp(Context context, String applicationId) {
    }

    /** A null or empty event name throws FacebookException. */
    public void logEvent(String eventName, Bundle parameters) {
        if (eventName == null || eventName.isEmpty()) {
            throw new FacebookException("event name is empty");
        }
        events.add(new Logged(eventName, null, null, parameters));
    }

    public void logPurchase(BigDecimal purchaseAmount, Currency currency, Bundle parameters) {
        purchases.add(new Logged(null, purchaseAmount, currency, parameters));
    }

    public static List<Logged> getLoggedEvents() {
        return new ArrayList<Logged>(events);
    }

    public static List<Logged> getLoggedPurchases() {
        return new ArrayList<Logged>(purchases);
    }

    public static void reset() {
        events.clear();
        purchases.clear();
    }
}
