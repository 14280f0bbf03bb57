// Example: one run of the SDK, hosted by Robolectric, against the back end stand-in. Not a test.
package galnofen.example;

import android.app.Activity;
import android.app.Dialog;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import galnofen.android.CallbackContext;
import galnofen.android.GalnofenException;
import galnofen.android.appevent.ReportAppEventCallback;
import galnofen.android.impl.GalnofenInternal;
import galnofen.android.impl.GalnofenServices;
import galnofen.android.impl.Start;
import galnofen.android.impl.api.Api;
import galnofen.android.impl.callback.CallbackCenter;
import galnofen.android.impl.plugins.FeaturedPlugin;
import galnofen.android.impl.plugins.MembershipPlugin;
import galnofen.android.membership.ChangeCurrentMemberCallback;
import galnofen.android.membership.Member;
import galnofen.android.takeover.TakeoverCallback;
import galnofen.android.takeover.TakeoverEvent;
import galnofen.android.takeover.TakeoverException;
import galnofen.android.takeover.TakeoverResponse;
import galnofen.android.takeover.impl.TakeoverRequest;
import galnofen.backend.BackendServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.robolectric.Shadows.shadowOf;

/**
 * Hosts one run of the SDK under Robolectric: seeds a local BackendServer, starts the SDK with
 * ENVARS, shows the featured takeover, reports an app event and changes the current member,
 * printing what each step produced.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

    /**
     * One key per plugin: GalnofenInternal.loadPlugin turns each key into a class name, e.g.
     * "flurry" to FlurryPlugin, and merges the object over that plugin's defaults, so "{}" keeps
     * the defaults alone.
     */
    private static final String ENVARS = "{\"featured\":{}, \"customersupport\":{}, \"admob\":{},"
            + " \"facebookad\":{\"appId\":\"fb-app\", \"events\":{\"level_up\":\"fb_mobile_level_achieved\"}},"
            + " \"flurry\":{\"apiKey\":\"flurry-key\"}, \"fyber\":{\"appId\":\"fyber-app\", \"securityToken\":\"token\"},"
            + " \"supersonic\":{\"appKey\":\"supersonic-key\"}, \"membership\":{}}";

    private static void print(String line) {
        System.out.println("EXAMPLE: " + line);
    }

    @Test
    public void run() throws Exception {
        // The page and the member are seeded before any call, so the later takeover load and
        // member change find them.
        final BackendServer backend = new BackendServer().start();
        backend.put("pages", "featured", new JSONObject().put("html", "<h1>Featured games</h1>"));
        backend.put("members", "m1", new JSONObject().put("id", "m1").put("name", "Ann"));
        // Clearing first leaves the local server's URI as the only default URL in Api's list.
        Api.getDefaultUrls().clear();
        Api.getDefaultUrls().add(backend.getUri());
        print("back end stand-in at " + backend.getUri());

        // setup() drives the activity through its creation steps; init needs a real Activity
        // because ActivityLifecycleHandler registers with its Application.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GalnofenServices services = GalnofenInternal.init(activity, new JSONObject(ENVARS)).getGalnofenServices();
        CallbackCenter center = services.getCallbackCenter();

        FeaturedPlugin featured = (FeaturedPlugin) services.getPlugin("featured");
        TakeoverCallback takeoverCallback = new TakeoverCallback() {
            public void onLoadTakeover(TakeoverEvent event, TakeoverResponse response) {
                print("featured takeover loaded");
            }

            public void onFailTakeover(TakeoverEvent event, TakeoverException exception) {
                print("featured takeover failed: " + exception);
            }

            public void onDismissTakeover(TakeoverEvent event) {
                print("featured takeover dismissed");
            }
        };
        // The request uses the "start" event and the callback above, which prints the result.
        featured.loadTakeover(featured.setDefaultValues(new TakeoverRequest(null, null, new TakeoverEvent(activity, "start"), takeoverCallback, new TakeoverResponse())));
        // The dialog is read only once Robolectric has recorded a shown dialog.
        Start.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowDialog.getLatestDialog() != null;
            }
        });
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The content view's first child is cast to WebView; another layout would throw
        // ClassCastException here.
        WebView page = (WebView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        // The shadow keeps the data passed to loadDataWithBaseURL, expected to be the seeded
        // "<h1>Featured games</h1>".
        print("featured takeover shown: " + shadowOf(page).getLastLoadDataWithBaseURL().data);
        dialog.dismiss();
        // Runs the main looper's pending tasks so the work posted by dismiss finishes before the
        // next step.
        ShadowLooper.idleMainLooper();

        Map<String, String> params = new HashMap<String, String>();
        params.put("level", "2");
        // Calls the ReportAppEventCallback registered on the system channel directly, with "level"
        // = "2" and no CallbackContext.
        center.getCallback(ReportAppEventCallback.class, center.getChannelManager().getSystemChannel()).onReportAppEvent("level_up", params, activity, null);
        // Reads the last logged event, so an empty list would throw IndexOutOfBoundsException.
        FlurryAgent.LoggedEvent event = FlurryAgent.getLoggedEvents().get(FlurryAgent.getLoggedEvents().size() - 1);
        print("app event logged by Flurry: " + event.name + " " + event.parameters);

        ChangeCurrentMemberCallback memberCallback = new ChangeCurrentMemberCallback() {
            public void onChangeCurrentMember(Member to, CallbackContext callbackContext, GalnofenException e) {
                print("current member changed to " + (to != null ? to.getMemberId() : null));
            }
        };
        ((MembershipPlugin) services.getPlugin("membership")).changeCurrentMember(new Member("m1", new JSONObject().put("id", "m1")), memberCallback, null, false);
        // Waits until the server has recorded at least one "hadesChangeCurrentMember" request, so
        // get(0) below has an entry.
        Start.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !backend.getRequests("hadesChangeCurrentMember").isEmpty();
            }
        });
        print("back end told: " + backend.getRequests("hadesChangeCurrentMember").get(0).getJSONObject("params"));
        backend.stop();
    }
}
