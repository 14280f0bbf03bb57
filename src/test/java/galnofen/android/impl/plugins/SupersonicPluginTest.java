/*
 * Robolectric tests for the Supersonic takeover plugin. Each test starts the SDK from a JSON
 * config, queues rewards on the Supersonic test double, shows takeovers through a Recorder, and
 * checks both the callback order and the genAppCredits requests that reach the test back end. A
 * rewards default product id decides whether offerwall credits are sent at all. A missing appKey
 * makes video shows fail before any load.
 */
package galnofen.android.impl.plugins;

import com.supersonic.mediationsdk.sdk.Supersonic;
import com.supersonic.mediationsdk.sdk.SupersonicFactory;

import galnofen.android.impl.Start;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SupersonicPluginTest {

    private Start start;

    @Before
    public void resetSupersonic() {
        // Factory state lives in statics, so it is reset before every test; the second test resets
        // it again before its second Start.
        SupersonicFactory.reset();
    }

    @After
    public void stopBackend() {
        // Stops whichever Start the test created last; the second test replaces start partway
        // through and stops the first one itself.
        start.backend.stop();
    }

    /**
     * setDefaultValues fills in the request before loadTakeover. Callers read the recorder
     * straight away without waiting, so the callbacks in these tests have already run when this
     * returns.
     */
    private Recorder show(String feature, String placement) {
        SupersonicPlugin plugin = (SupersonicPlugin) start.services().getPlugin("supersonic");
        Recorder recorder = new Recorder();
        plugin.loadTakeover(plugin.setDefaultValues(recorder.request(start.activity, feature, placement)));
        return recorder;
    }

    @Test
    public void takeoversShowAndCreditsReachTheBackend() throws Exception {
        start = new Start("{\"supersonic\":{\"appKey\":\"k\", \"useClientSideCallbacks\":true,"
                + " \"rewards\":{\"offerwall\":{\"defaultProductId\":\"coins\"}}}}");
        // Rewards are queued before the shows that deliver them.
        Supersonic.addOfferwallCredits(5);
        Supersonic.addVideoReward("", 2);
        assertEquals("[load, dismiss]", show("offerwall", null).calls.toString());
        // A null feature also loads and dismisses once the defaults are applied.
        assertEquals("[load, dismiss]", show(null, null).calls.toString());
        assertEquals("[load, dismiss]", show("video", null).calls.toString());
        // The three shows yield two credit records on the back end. The first genAppCredits
        // request carries the 5 offerwall credits, tagged with the plugin name.
        Start.waitFor(() -> start.backend.records("credits").size() == 2);
        assertEquals(5, start.backend.getRequests("genAppCredits").get(0).getJSONObject("params").getInt("qty"));
        assertEquals("supersonic", start.backend.getRequests("genAppCredits").get(0).getJSONObject("params").getString("plugin"));
    }

    @Test
    public void noProductIdNoCreditAndShowFailuresFail() throws Exception {
        start = new Start("{\"supersonic\":{\"appKey\":\"k\", \"useClientSideCallbacks\":true}}");
        Supersonic.addOfferwallCredits(5);
        assertEquals("[load, dismiss]", show("offerwall", null).calls.toString());
        // Without rewards.offerwall.defaultProductId, the 5 queued offerwall credits produce no
        // genAppCredits request, although the show still loads and dismisses.
        assertTrue(start.backend.getRequests("genAppCredits").isEmpty());
        // Placement "bonus" is not known, so the video show loads and then fails with the message
        // "1:unknown placement bonus".
        Recorder unknown = show("video", "bonus");
        assertEquals("[load, fail]", unknown.calls.toString());
        assertEquals("1:unknown placement bonus", unknown.exception.getMessage());
        start.backend.stop();

        // A fresh factory and a config without appKey: the video show fails at once, with no load
        // before it.
        SupersonicFactory.reset();
        start = new Start("{\"supersonic\":{}}");
        Recorder none = show("video", null);
        assertEquals("[fail]", none.calls.toString());
        assertEquals("No Video Ads Available", none.exception.getMessage());
    }
}
