/*
 * Robolectric tests of the AdMob plugin: banner loading with size choice, keywords and the
 * targeted-ads opt-out on the ad request, and interstitial takeovers that load and dismiss. They
 * also cover failures from a bad load or a declined built-in view. A Recorder serves as the banner
 * and takeover callback and keeps the calls it received.
 */
package galnofen.android.impl.plugins;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import galnofen.android.bannerad.BannerAdEvent;
import galnofen.android.bannerad.BannerAdException;
import galnofen.android.impl.Start;
import galnofen.android.impl.ui.Dimension;
import galnofen.android.takeover.TakeoverShowNotCalledException;
import galnofen.android.takeover.impl.TakeoverRequest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AdmobPluginTest {

    private Start start;

    @After
    public void stopBackend() {
        start.backend.stop();
    }

    private AdmobPlugin plugin() {
        return (AdmobPlugin) start.services().getPlugin("admob");
    }

    /**
     * Loads a banner for the given ad unit and maximum size, and returns the recorder that
     * received the callbacks.
     */
    private Recorder banner(String adUnit, int width, int height) {
        Recorder recorder = new Recorder();
        plugin().loadAd(new BannerAdEvent(start.activity, "bannerAd", "menu", adUnit, new Dimension(width, height), recorder));
        return recorder;
    }

    @Test
    public void bannerOfBestSizeAndInterstitialShow() throws Exception {
        start = new Start("{\"admob\":{\"keyword\":[\"puzzle\"]}}");
        // Opts out of targeted ads before loading; the requests below are expected to be
        // child-directed.
        start.services().getOptOut().setOptOutTargetedAds(true);
        Recorder large = banner("unit-1", 500, 120);
        assertEquals("[load]", large.calls.toString());
        AdSize size = ((AdView) large.bannerAdResponse.getBannerAdView()).getAdSize();
        // A 500 by 120 space gets a 320 by 100 ad.
        assertEquals(320, size.getWidth());
        assertEquals(100, size.getHeight());
        assertEquals("[puzzle]", AdRequest.getLastRequest().getKeywords().toString());
        assertTrue(AdRequest.getLastRequest().isChildDirected());
        Recorder small = banner("unit-1", 200, 40);
        // A 200 by 40 space is expected to fall back to SMART_BANNER.
        assertEquals(AdSize.SMART_BANNER, ((AdView) small.bannerAdResponse.getBannerAdView()).getAdSize());

        Recorder interstitial = new Recorder();
        // A request with a null feature goes through setDefaultValues first, the order
        // TakeoverPlugin expects, before it is checked and loaded.
        TakeoverRequest request = plugin().setDefaultValues(interstitial.request(start.activity, null, "unit-2"));
        assertTrue(plugin().isAvailable(request));
        plugin().loadTakeover(request);
        // Both callbacks have arrived by the time loadTakeover returns.
        assertEquals("[load, dismiss]", interstitial.calls.toString());
    }

    @Test
    public void failedLoadOrDeclinedViewFails() throws Exception {
        start = new Start("{\"admob\":{}}");
        // An empty ad unit makes the load fail; the message names the error code.
        Recorder failed = banner("", 320, 50);
        assertEquals("[fail]", failed.calls.toString());
        assertTrue(failed.exception instanceof BannerAdException);
        assertEquals("Admob ad failed to load : ERROR_CODE_INVALID_REQUEST", failed.exception.getMessage());

        Recorder declined = new Recorder();
        // The recorder declines the built-in view, so the plugin reports a load and then a
        // TakeoverShowNotCalledException.
        declined.decline = true;
        plugin().loadTakeover(declined.request(start.activity, "featured", "unit-2"));
        assertEquals("[load, fail]", declined.calls.toString());
        assertTrue(declined.exception instanceof TakeoverShowNotCalledException);
    }
}
