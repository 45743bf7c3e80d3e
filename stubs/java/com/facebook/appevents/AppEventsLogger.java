/*
 * Stand-in for the Facebook SDK's com.facebook.appevents.AppEventsLogger (Facebook's services are
 * not rebuilt). Keeps each event it is given, with the app id it was logged under, so that a run or
 * a test can read them; a purchase is kept as the SDK names it (fb_mobile_purchase, the amount as
 * value to sum, the currency as fb_currency). Nothing is sent.
 */
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;

import com.facebook.FacebookSdk;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;

public class AppEventsLogger {
    /** One logged event. */
    public static class Event {
        public final String applicationId;
        public final String name;
        public final Double valueToSum;
        public final Bundle parameters;

        Event(String applicationId, String name, Double valueToSum, Bundle parameters) {
            this.applicationId = applicationId;
            this.name = name;
            this.valueToSum = valueToSum;
            this.parameters = parameters;
        }
    }

    private static final List<Event> sEvents = new ArrayList<>();

    private final String applicationId;

    private AppEventsLogger(String applicationId) {
        this.applicationId = applicationId;
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger(FacebookSdk.getApplicationId());
    }

    public void logEvent(String eventName) {
        logEvent(eventName, null);
    }

    public void logEvent(String eventName, Bundle parameters) {
        add(eventName, null, parameters);
    }

    public void logEvent(String eventName, double valueToSum, Bundle parameters) {
        add(eventName, valueToSum, parameters);
    }

    public void logPurchase(BigDecimal purchaseAmount, Currency currency, Bundle parameters) {
        Bundle bundle = parameters == null ? new Bundle() : new Bundle(parameters);
        bundle.putString("fb_currency", currency.getCurrencyCode());
        add("fb_mobile_purchase", purchaseAmount.doubleValue(), bundle);
    }

    /**
     * The event name and parameters are not checked here, unlike the SDK, which drops events whose
     * names break its length and character rules.
     */
    private void add(String name, Double valueToSum, Bundle parameters) {
        synchronized (sEvents) {
            sEvents.add(new Event(applicationId, name, valueToSum, parameters == null ? new Bundle() : new Bundle(parameters)));
        }
    }

    public static List<Event> getLoggedEvents() {
        synchronized (sEvents) {
            return new ArrayList<>(sEvents);
        }
    }

    public static void clearLoggedEvents() {
        synchronized (sEvents) {
            sEvents.clear();
        }
    }
}
