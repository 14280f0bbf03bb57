/*
 * Robolectric tests of the Flurry plugin, with static agent state reset before each test. They
 * cover app events logged with their parameters and banners placed in a container view. They check
 * that a takeover asked for while another is loading fails, and that the location opt-out switches
 * off location reporting. Takeover errors, such as a missing ad space or a feature the plugin does
 * not serve, arrive through the callback. A plugin enabled without an apiKey is not available, and
 * loading its envars again throws.
 */
package galnofen.android.impl.plugins;

import android.view.ViewGroup;

import com.flurry.android.FlurryAgent;

import java.util.Collections;
import java.util.List;

import galnofen.android.appevent.ReportAppEventCallback;
import galnofen.android.bannerad.BannerAdEvent;
import galnofen.android.impl.Start;
import galnofen.android.impl.callback.CallbackCenter;
import galnofen.android.impl.ui.Dimension;
import galnofen.android.takeover.TakeoverConfigException;
import galnofen.android.takeover.TakeoverFeatureNotSupportedException;
import galnofen.android.takeover.TakeoverEvent;
import galnofen.android.takeover.TakeoverResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FlurryPluginTest {

    private Start start;

    @Before
    public void resetFlurry() {
        FlurryAgent.reset();
    }

    @After
    public void stopBackend() {
        start.backend.stop();
    }

    private FlurryPlugin plugin() {
        return (FlurryPlugin) start.services().getPlugin("flurry");
    }

    @Test
    public void eventsBannersTakeoversAndLocation() throws Exception {
        // reportLocation is on in the envars; the opt-out later turns it off.
        start = new Start("{\"flurry\":{\"apiKey\":\"k\", \"reportLocation\":true}}");
        CallbackCenter center = start.services().getCallbackCenter();
        ReportAppEventCallback report = center.getCallback(ReportAppEventCallback.class, center.getChannelManager().getSystemChannel());
        report.onReportAppEvent("levelUp", Collections.singletonMap("level", "3"), start.activity, null);
        // A null parameter map is logged as an empty one.
        report.onReportAppEvent("quit", null, start.activity, null);
        List<FlurryAgent.LoggedEvent> events = FlurryAgent.getLoggedEvents();
        assertEquals("levelUp", events.get(0).name);
        assertEquals("3", events.get(0).parameters.get("level"));
        assertEquals("quit", events.get(1).name);
        assertTrue(events.get(1).parameters.isEmpty());

        Recorder banner = new Recorder();
        plugin().loadAd(new BannerAdEvent(start.activity, "menu_bannerAd", "menu", "space1", new Dimension(320, 50), banner));
        assertEquals("[load]", banner.calls.toString());
        // The banner view is a container that holds one child.
        assertEquals(1, ((ViewGroup) banner.bannerAdResponse.getBannerAdView()).getChildCount());

        // A second takeover asked while the first is loading fails; the first goes on.
        final Recorder second = new Recorder();
        // This recorder starts a second load from inside its own load callback, while the first
        // interstitial is still in progress.
        Recorder first = new Recorder() {
            @Override
            public void onLoadTakeover(TakeoverEvent event, TakeoverResponse response) {
                super.onLoadTakeover(event, response);
                plugin().loadTakeover(second.request(start.activity, "takeover", "space2"));
            }
        };
        // isAvailable is checked on its own request object; the load below uses a new one with the
        // same values.
        assertTrue(plugin().isAvailable(first.request(start.activity, "takeover", "space2")));
        plugin().loadTakeover(first.request(start.activity, "takeover", "space2"));
        assertEquals("[load, dismiss]", first.calls.toString());
        assertEquals("[fail]", second.calls.toString());
        assertEquals("Flurry Ads : Already loading an interstitial", second.exception.getMessage());

        assertTrue(FlurryAgent.getReportLocation());
        // The location opt-out must switch off the agent's location reporting.
        start.services().getOptOut().setOptOutLocationTracking(true);
        assertFalse(FlurryAgent.getReportLocation());
    }

    @Test
    public void missingAdSpaceOrOtherFeatureFails() throws Exception {
        start = new Start("{\"flurry\":{\"apiKey\":\"k\"}}");
        Recorder noSpace = new Recorder();
        // An empty ad space gives a config exception through the callback rather than a throw.
        plugin().loadTakeover(noSpace.request(start.activity, "takeover", ""));
        assertTrue(noSpace.exception instanceof TakeoverConfigException);
        Recorder other = new Recorder();
        // The video feature is not served by this plugin, so the load fails as unsupported.
        plugin().loadTakeover(other.request(start.activity, "video", "space2"));
        assertTrue(other.exception instanceof TakeoverFeatureNotSupportedException);
    }

    @Test
    public void enabledWithoutApiKeyThrowsOnEnvarsLoad() throws Exception {
        // Plugin enabled without an apiKey: no key is set, and takeovers are not available.
        start = new Start("{\"flurry\":{}}");
        assertNull(FlurryAgent.getApiKey());
        assertFalse(plugin().isAvailable(new Recorder().request(start.activity, "takeover", "space2")));
        // Loading the envars again is expected to throw.
        assertThrows(RuntimeException.class, () -> plugin().onEnvarsLoad());
    }
}
