/*
 * Robolectric tests of the Fyber plugin, with the SDK's static state reset before each test. A
 * takeover starts an ad activity, and it ends only when that activity's result is fed back through
 * the SDK's lifecycle handler. A finished rewarded video turns a ledger entry into a credit record
 * on the back end. Mapped app events are reported as ppa actions, and purchases set the user's iap
 * flag. Only one takeover may be open at a time; an aborted, offline or failed result is reported
 * to the recorder.
 */
package galnofen.android.impl.plugins;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.fyber.Fyber;
import com.fyber.ads.interstitials.InterstitialAdCloseReason;
import com.fyber.reporters.RewardedActionReporter;
import com.fyber.requesters.VirtualCurrencyRequester;
import com.fyber.user.User;

import java.util.Collections;

import galnofen.android.appevent.ReportAppEventCallback;
import galnofen.android.appevent.impl.TrackIapCallback;
import galnofen.android.appevent.impl.TrackIapInfo;
import galnofen.android.impl.Start;
import galnofen.android.impl.callback.CallbackCenter;
import galnofen.android.takeover.impl.TakeoverRequest;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FyberPluginTest {

    private Start start;

    @Before
    public void resetFyber() {
        // The Fyber SDK classes keep static state, so every part the tests read is reset first.
        Fyber.reset();
        VirtualCurrencyRequester.reset();
        RewardedActionReporter.reset();
        User.reset();
    }

    @After
    public void stopBackend() {
        start.backend.stop();
    }

    private void start() throws Exception {
        // Envars give credentials, client-side callbacks, a default product for rewarded video
        // rewards and a ppa id for levelUp.
        start = new Start("{\"fyber\":{\"appId\":\"a1\", \"securityToken\":\"t\", \"useClientSideCallbacks\":true,"
                + " \"rewards\":{\"rewardedVideo\":{\"defaultProductId\":\"coins\"}}, \"ppa\":{\"levelUp\":\"ppa-7\"}}}");
    }

    private FyberPlugin plugin() {
        return (FyberPlugin) start.services().getPlugin("fyber");
    }

    /** Loads a takeover and gives the ad activity it started. */
    private ShadowActivity.IntentForResult show(Recorder recorder, String feature) {
        // The param is null, so the feature alone picks the ad.
        TakeoverRequest request = recorder.request(start.activity, feature, null);
        assertTrue(plugin().isAvailable(request));
        plugin().loadTakeover(request);
        // Null when no activity was started; the second test relies on this to check a refused
        // load.
        return shadowOf(start.activity).getNextStartedActivityForResult();
    }

    /**
     * Passes the ad activity's result to the lifecycle handler with the request code of the
     * started intent; this is how Fyber takeovers end.
     */
    private void result(ShadowActivity.IntentForResult shown, int resultCode, Intent data) {
        start.services().getActivityLifecycleHandler().onActivityResult(start.activity, shown.requestCode, resultCode, data);
    }

    @Test
    public void takeoversEndByActivityResultAndRewardsReachTheBackend() throws Exception {
        start();
        // A ledger entry of 3 gold that the video reward should turn into a credit.
        VirtualCurrencyRequester.addLedgerEntry("gold", "Gold", 3, "tx1");
        Recorder video = new Recorder();
        ShadowActivity.IntentForResult shown = show(video, "video");
        assertEquals("[load]", video.calls.toString());
        // CLOSE_FINISHED ends the video as completed.
        result(shown, Activity.RESULT_OK, new Intent().putExtra("ENGAGEMENT_STATUS", "CLOSE_FINISHED"));
        assertEquals("[load, dismiss]", video.calls.toString());
        assertTrue(video.dismissed.isCompleted());
        // Rewards are sent asynchronously, so the test waits until the back end holds a credits
        // record.
        Start.waitFor(() -> !start.backend.records("credits").isEmpty());
        JSONObject credit = start.backend.get("credits", "1");
        assertEquals("rewardedVideo", credit.getString("feature"));
        // The credit carries the rewardedVideo feature from the envars and the ledger's quantity
        // of 3.
        assertEquals(3, credit.getInt("qty"));

        Recorder offerwall = new Recorder();
        result(show(offerwall, "offerwall"), Activity.RESULT_OK, new Intent());
        Recorder featured = new Recorder();
        // A featured interstitial that the user closed counts as a dismiss, even with
        // RESULT_CANCELED.
        result(show(featured, "featured"), Activity.RESULT_CANCELED,
                new Intent().putExtra("AD_STATUS", InterstitialAdCloseReason.ReasonUserClosedAd));
        assertEquals("[load, dismiss]", offerwall.calls.toString());
        assertEquals("[load, dismiss]", featured.calls.toString());

        CallbackCenter center = start.services().getCallbackCenter();
        String system = center.getChannelManager().getSystemChannel();
        center.getCallback(ReportAppEventCallback.class, system).onReportAppEvent("levelUp", Collections.<String, String>emptyMap(), start.activity, null);
        center.getCallback(ReportAppEventCallback.class, system).onReportAppEvent("unmapped", null, start.activity, null);
        // Only the mapped event is reported, under its ppa id.
        assertEquals("[ppa-7]", RewardedActionReporter.getReportedActionIds().toString());
        center.getCallback(TrackIapCallback.class, system).onPurchaseEventComplete(new TrackIapInfo("gems", 1, 0.99, "USD"));
        // A completed purchase sets the user's iap flag.
        assertTrue(User.isIap());
    }

    @Test
    public void oneTakeoverAtATimeAndAbortedOrFailedResults() throws Exception {
        start();
        Recorder video = new Recorder();
        ShadowActivity.IntentForResult shown = show(video, "video");
        Recorder second = new Recorder();
        // A second show while the video activity is open starts no activity, and the failure's
        // cause gives the message checked next.
        assertNull(show(second, "offerwall"));
        assertEquals("already has a takeover", second.exception.getCause().getMessage());
        // CLOSE_ABORTED still dismisses, but without completion.
        result(shown, Activity.RESULT_CANCELED, new Intent().putExtra("ENGAGEMENT_STATUS", "CLOSE_ABORTED"));
        assertEquals("[load, dismiss]", video.calls.toString());
        assertFalse(video.dismissed.isCompleted());

        ConnectivityManager connectivity = (ConnectivityManager) start.activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network, a load fails straight away; the old network info is restored
        // afterwards.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Recorder offline = new Recorder();
        plugin().loadTakeover(offline.request(start.activity, "video", null));
        assertEquals("[fail]", offline.calls.toString());
        shadowOf(connectivity).setActiveNetworkInfo(network);

        Recorder failed = new Recorder();
        // An ERROR status after the load makes the takeover fail.
        result(show(failed, "video"), Activity.RESULT_OK, new Intent().putExtra("ENGAGEMENT_STATUS", "ERROR"));
        assertEquals("[load, fail]", failed.calls.toString());
        // No credit request reached the back end, because no video in this test finished.
        assertTrue(start.backend.getRequests("genAppCredits").isEmpty());
    }
}
