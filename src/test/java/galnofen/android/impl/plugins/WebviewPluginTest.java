package galnofen.android.impl.plugins;

import android.app.Dialog;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

import galnofen.android.impl.Start;
import galnofen.android.takeover.TakeoverException;
import galnofen.android.takeover.TakeoverFeatureNotSupportedException;
import galnofen.android.takeover.impl.TakeoverRequest;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebviewPluginTest {

    private Start start;

    @After
    public void stopBackend() {
        start.backend.stop();
    }

    /** Loads the plugin's default takeover and gives the web view shown. */
    private WebView show(String name, Recorder recorder) throws Exception {
        WebviewPlugin plugin = (WebviewPlugin) start.services().getPlugin(name);
        // setDefaultValues is reached through the TakeoverPlugin interface, since the variable is
        // typed as WebviewPlugin.
        TakeoverRequest request = ((galnofen.android.takeover.impl.plugin.interfaces.TakeoverPlugin) plugin)
                .setDefaultValues(recorder.request(start.activity, null, null));
        // The defaulted request must count as available before it is loaded.
        assertTrue(plugin.isAvailable(request));
        plugin.loadTakeover(request);
        // Loading is asynchronous, so the test waits for the first callback before looking for the
        // dialog.
        Start.waitFor(recorder.got(1));
        assertEquals("[load]", recorder.calls.toString());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The web view is the first child of the dialog's content view; it is captured before
        // dismissing so the caller can inspect what was loaded.
        WebView webView = (WebView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        dialog.dismiss();
        // Dismissal is reported through the main looper, so it is idled before asserting that
        // "dismiss" has followed "load".
        ShadowLooper.idleMainLooper();
        assertEquals("[load, dismiss]", recorder.calls.toString());
        return webView;
    }

    @Test
    public void featuredAndCustomerSupportPagesShowOverTheActivity() throws Exception {
        // The customer support plugin reads its HTML from the back end's "userfeedback" page, not
        // from a page named after the plugin.
        start = new Start("{\"featured\":{}, \"customersupport\":{}}");
        start.backend.put("pages", "featured", new JSONObject().put("html", "<p>News</p>"));
        start.backend.put("pages", "userfeedback", new JSONObject().put("html", "<p>Help</p>"));
        final List<JSONObject> invoked = new ArrayList<JSONObject>();
        // Collects the params of each "rate" call so the link test can read them back.
        start.services().getMethodHandlerRegistry().registerMethodHandler("rate", params -> invoked.add(params));

        WebView featured = show("featured", new Recorder());
        assertEquals("<p>News</p>", shadowOf(featured).getLastLoadDataWithBaseURL().data);
        // The featured page has its vertical scroll bar turned off, while the support page has it
        // on.
        assertFalse(featured.isVerticalScrollBarEnabled());
        assertEquals("featured", start.backend.getRequests("getFeatured").get(0).getJSONObject("params").getString("feature"));

        WebView support = show("customersupport", new Recorder());
        assertEquals("<p>Help</p>", shadowOf(support).getLastLoadDataWithBaseURL().data);
        assertTrue(support.isVerticalScrollBarEnabled());
        assertTrue(shadowOf(support).getWebViewClient().shouldOverrideUrlLoading(support, "galnofen://rate?params={\"stars\":5}"));
        assertEquals(5, invoked.get(0).getInt("stars"));
    }

    @Test
    public void otherFeatureOrMissingPageFails() throws Exception {
        start = new Start("{\"featured\":{}}");
        FeaturedPlugin plugin = (FeaturedPlugin) start.services().getPlugin("featured");
        Recorder other = new Recorder();
        // A "video" request is rejected without a load, and the failure is already recorded when
        // loadTakeover returns.
        plugin.loadTakeover(other.request(start.activity, "video", null));
        assertEquals("[fail]", other.calls.toString());
        assertTrue(other.exception instanceof TakeoverFeatureNotSupportedException);

        Recorder missing = new Recorder();
        // The back end has no "featured" page here, so the load fails asynchronously with the base
        // TakeoverException. That same exception is also the first entry in the request event's
        // exception list.
        TakeoverRequest request = plugin.setDefaultValues(missing.request(start.activity, null, null));
        plugin.loadTakeover(request);
        Start.waitFor(missing.got(1));
        assertEquals("[fail]", missing.calls.toString());
        assertEquals(TakeoverException.class, missing.exception.getClass());
        assertEquals(missing.exception, request.getTakeoverEvent().getExceptions().get(0));
    }
}
