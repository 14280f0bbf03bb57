/*
 * Robolectric test of the Facebook plugin as a system channel listener. App events are logged only
 * when the envars map their name, and they are logged under the mapped name. A purchase is logged
 * with its amount, currency and item count, and the limit-data-usage opt-out reaches the SDK
 * settings. The Facebook logger and settings keep static state, so they are reset before each
 * test.
 */
package galnofen.android.impl.plugins;

import com.facebook.AppEventsLogger;
import com.facebook.Settings;

import java.util.Collections;
import java.util.List;

import galnofen.android.appevent.ReportAppEventCallback;
import galnofen.android.appevent.impl.TrackIapCallback;
import galnofen.android.appevent.impl.TrackIapInfo;
import galnofen.android.impl.Start;
import galnofen.android.impl.callback.CallbackCenter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FacebookadPluginTest {

    private Start start;

    @Before
    public void resetFacebook() {
        AppEventsLogger.reset();
        Settings.reset();
    }

    @After
    public void stopBackend() {
        start.backend.stop();
    }

    @Test
    public void mappedEventsPurchasesAndLimitedDataUsage() throws Exception {
        // Envars map the game event levelUp to a Facebook event name.
        start = new Start("{\"facebookad\":{\"appId\":\"fb1\", \"events\":{\"levelUp\":\"fb_mobile_level_achieved\"}}}");
        CallbackCenter center = start.services().getCallbackCenter();
        String system = center.getChannelManager().getSystemChannel();
        // levelUp is mapped, so it is logged under the Facebook name along with its parameters.
        center.getCallback(ReportAppEventCallback.class, system).onReportAppEvent("levelUp", Collections.singletonMap("level", "3"), start.activity, null);
        // An unmapped name is dropped, leaving one logged event.
        center.getCallback(ReportAppEventCallback.class, system).onReportAppEvent("unmapped", null, start.activity, null);
        List<AppEventsLogger.Logged> events = AppEventsLogger.getLoggedEvents();
        assertEquals(1, events.size());
        assertEquals("fb_mobile_level_achieved", events.get(0).name);
        assertEquals("3", events.get(0).parameters.getString("level"));

        TrackIapCallback iap = center.getCallback(TrackIapCallback.class, system);
        // Two items at 0.99 USD: the logged purchase has amount 0.99, and the quantity goes into
        // fb_num_items.
        iap.onPurchaseEventComplete(new TrackIapInfo("gems", 2, 0.99, "USD"));
        // The second purchase, with currency ZZZ, is not logged, so one purchase remains.
        iap.onPurchaseEventComplete(new TrackIapInfo("gems", 1, 5, "ZZZ"));
        List<AppEventsLogger.Logged> purchases = AppEventsLogger.getLoggedPurchases();
        assertEquals(1, purchases.size());
        assertEquals("0.99", purchases.get(0).amount.toString());
        assertEquals("USD", purchases.get(0).currency.getCurrencyCode());
        assertEquals(2, purchases.get(0).parameters.getInt("fb_num_items"));

        // Turning on limit data usage must set the matching Facebook setting.
        start.services().getOptOut().setLimitDataUsage(true);
        assertTrue(Settings.getLimitEventAndDataUsage());
    }
}
