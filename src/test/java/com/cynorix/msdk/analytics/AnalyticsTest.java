/*
 * Robolectric tests drive the two analytics providers, ShareFirebase and ShareFacebookAds, through
 * init and trackEvent. They then read back what the analytics libraries recorded (events, consent
 * states, client token) to check how event parameters are renamed and converted. Recorded events
 * pile up across calls, so the Firebase test reads only the last entry and the Facebook test
 * clears the logger first.
 */
package com.cynorix.msdk.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;

import com.cynorix.msdk.analytics.facebookads.ShareFacebookAds;
import com.cynorix.msdk.analytics.firebase.ShareFirebase;
import com.cynorix.msdk.core.platform.ShareDeviceUtils;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.analytics.FirebaseAnalytics.ConsentStatus;
import com.google.firebase.analytics.FirebaseAnalytics.ConsentType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AnalyticsTest {
    /**
     * Pairs alternating arguments into a map, so map("a", "1", "b", "2") gives {a=1, b=2} and
     * map() gives an empty map. A repeated key keeps its later value, and an odd argument count
     * throws on kv[i + 1].
     */
    private static HashMap<String, Object> map(String... kv) {
        HashMap<String, Object> m = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put(kv[i], kv[i + 1]);
        }
        return m;
    }

    @Test
    public void firebaseLogsEventsSetsConsentAndHandsOnTheInstanceId() {
        Application app = RuntimeEnvironment.getApplication();
        ShareFirebase firebase = ShareFirebase.getInstance();
        firebase.init(app, map());
        // Idling the main looper runs whatever init posted to it; the assertion below expects the
        // instance id to have reached ShareDeviceUtils by then.
        shadowOf(Looper.getMainLooper()).idle();
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(app);
        String id = analytics.getAppInstanceId().getResult();
        assertEquals(id, ShareDeviceUtils.getInstance().GetFirebaseAppInstanceID());

        // The string revenue "4.99" is expected to arrive as the double "value" 4.99 with the
        // "revenue" key gone, while currency and item pass through unchanged.
        firebase.trackEvent("purchase", map("revenue", "4.99", "currency", "USD", "item", "gem"));
        List<Object[]> events = analytics.getEvents();
        // Each entry holds the event name at index 0 and its Bundle at index 1.
        Object[] last = events.get(events.size() - 1);
        assertEquals("purchase", last[0]);
        Bundle b = (Bundle) last[1];
        assertEquals(4.99, b.getDouble("value"), 0);
        assertEquals("USD", b.getString("currency"));
        assertEquals("gem", b.getString("item"));
        assertFalse(b.containsKey("revenue"));

        // The expected statuses show "1" granting and both "0" and null denying a consent type.
        firebase.setFirebaseDma("1", "0", null, "1");
        assertEquals(ConsentStatus.GRANTED, analytics.getConsent().get(ConsentType.ANALYTICS_STORAGE));
        assertEquals(ConsentStatus.DENIED, analytics.getConsent().get(ConsentType.AD_STORAGE));
        assertEquals(ConsentStatus.DENIED, analytics.getConsent().get(ConsentType.AD_USER_DATA));
        assertEquals(ConsentStatus.GRANTED, analytics.getConsent().get(ConsentType.AD_PERSONALIZATION));
    }

    @Test
    public void facebookLogsEventsAndPurchases() {
        // Clearing the logger makes the size checks below count only this test's events.
        AppEventsLogger.clearLoggedEvents();
        ShareFacebookAds ads = ShareFacebookAds.getInstance();
        // The app id is expected on every logged event as applicationId, and the client token is
        // expected to reach FacebookSdk.
        ads.init(RuntimeEnvironment.getApplication(), map("app_id", "1234", "client_token", "tok"));
        assertEquals("tok", FacebookSdk.getClientToken());

        ads.trackEvent("level_up", map("level", "3"));
        // Revenue plus the currency "EUR" turns this event into fb_mobile_purchase, with
        // valueToSum 2.5 and the currency moved to fb_currency; other keys such as sku stay.
        ads.trackEvent("buy", map("revenue", "2.5", "currency", "EUR", "sku", "gold"));
        List<AppEventsLogger.Event> events = AppEventsLogger.getLoggedEvents();
        assertEquals(2, events.size());
        assertEquals("1234", events.get(0).applicationId);
        assertEquals("level_up", events.get(0).name);
        assertEquals("3", events.get(0).parameters.getString("level"));
        assertEquals("fb_mobile_purchase", events.get(1).name);
        assertEquals(2.5, events.get(1).valueToSum, 0);
        assertEquals("EUR", events.get(1).parameters.getString("fb_currency"));
        assertEquals("gold", events.get(1).parameters.getString("sku"));

        // Revenue without a currency keeps the event name and still sets valueToSum to 0.75.
        ads.trackEvent("ad_income", map("revenue", "0.75", "placement", "end"));
        // With the currency "gold" the event keeps the name "buy", though revenue "3" still
        // becomes valueToSum 3.
        ads.trackEvent("buy", map("revenue", "3", "currency", "gold", "sku", "gem"));
        events = AppEventsLogger.getLoggedEvents();
        assertEquals(4, events.size());
        assertEquals("ad_income", events.get(2).name);
        assertEquals(0.75, events.get(2).valueToSum, 0);
        assertEquals("end", events.get(2).parameters.getString("placement"));
        assertEquals("buy", events.get(3).name);
        assertEquals(3, events.get(3).valueToSum, 0);
    }
}
