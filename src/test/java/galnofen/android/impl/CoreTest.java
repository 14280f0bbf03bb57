/*
 * Robolectric tests of the SDK core; every test starts a fresh SDK through Start against a local
 * back end, which the After hook stops. API calls go through the API manager, and each test waits
 * on a Result listener until that listener reports. The tests check fallback to the next server,
 * failure on an API error, on an unreachable server or on an unreadable answer, and reading
 * gzipped or plain answers. Other tests cover callback routing by channel, buffered and weak
 * callbacks, network broadcasts, cached file resources, plugin loading from envars and the opt-out
 * change callback.
 */
package galnofen.android.impl;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.flurry.android.FlurryAgent;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.zip.GZIPOutputStream;

import galnofen.android.DetectNetworkConnectivityChangeCallback;
import galnofen.android.GalnofenException;
import galnofen.android.impl.api.Api;
import galnofen.android.impl.api.ApiListener;
import galnofen.android.impl.callback.CallbackCenter;
import galnofen.android.impl.callback.proxy.CallbackBufferHandler;
import galnofen.android.impl.callback.proxy.InvocationManager;
import galnofen.android.impl.callback.reference.CallbackReference;
import galnofen.android.impl.callback.reference.WeakCallbackReference;
import galnofen.android.impl.plugin.BasePlugin;
import galnofen.android.impl.ui.resource.FileResource;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CoreTest {

    /**
     * Assigned first in every test, because stopBackend reads it after each one.
     */
    private Start start;

    @After
    public void stopBackend() {
        start.backend.stop();
    }

    /** Listens to one call; apiFailed keeps the exceptions. */
    static class Result implements ApiListener, Callable<Boolean> {
        /**
         * Payload of a successful call; stays null when the call fails.
         */
        JSONObject result;
        /**
         * Copy of the exceptions passed to apiFailed; null until a failure arrives, so its size
         * counts the exceptions of one call.
         */
        List<GalnofenException> failures;

        public void apiSuccess(Api api) {
            result = (JSONObject) api.getApiResponse().getApiPayload().getApiResult();
        }

        public void apiFailed(Api api, ArrayList<GalnofenException> exceptions) {
            failures = new ArrayList<GalnofenException>(exceptions);
        }

        /**
         * Stop condition for Start.waitFor: true once either listener method has run.
         */
        public Boolean call() {
            return result != null || failures != null;
        }
    }

    @Test
    public void apiCallPostsPayloadAndFallsBackToNextServer() throws Exception {
        start = new Start("{}");
        // Puts an address the test treats as unreachable ahead of the back end, so the call can
        // only succeed if the manager moves on to the next URL in the list.
        Api.getDefaultUrls().add(0, URI.create("http://127.0.0.1:9/v9/"));
        Result result = new Result();
        start.services().getApiManager().execute("genAppCredits", new JSONObject().put("qty", 2), result);
        // The call completes asynchronously; waitFor runs the main looper until the listener has
        // fired.
        Start.waitFor(result);
        // The answer carries back the qty of 2 that was sent, which shows the payload reached the
        // back end.
        assertEquals(2, result.result.getInt("qty"));
        // The body the back end recorded for this method must carry the agent platform under
        // modvars and the via name, besides the payload.
        JSONObject sent = start.backend.getRequests("genAppCredits").get(0);
        assertEquals("android", sent.getJSONObject("modvars").getJSONObject("agent").getString("platform"));
        assertEquals("c++", sent.getJSONObject("via").getString("name"));
    }

    @Test
    public void apiErrorOrNoServerLeftFails() throws Exception {
        start = new Start("{}");
        Result error = new Result();
        // An unknown method name is expected to end as exactly one exception, not a success.
        start.services().getApiManager().execute("noSuchMethod", new JSONObject(), error);
        Start.waitFor(error);
        assertEquals(1, error.failures.size());

        // Replaces the only URL, the back end, with the unreachable address, so no server is left
        // to fall back to.
        Api.getDefaultUrls().set(0, URI.create("http://127.0.0.1:9/v9/"));
        Result unreachable = new Result();
        start.services().getApiManager().execute("genAppCredits", new JSONObject().put("qty", 1), unreachable);
        Start.waitFor(unreachable);
        assertEquals(1, unreachable.failures.size());
        // Nothing reached the back end for this method, which shows the back end URL was fully
        // replaced.
        assertTrue(start.backend.getRequests("genAppCredits").isEmpty());

        // Local server whose paths give broken answers; each answer must still end as one failure.
        HttpServer broken = brokenServer();
        for (String answer : new String[] { "gzip", "cut" }) {
            // The path segment picks which broken answer the server gives.
            Api.getDefaultUrls().set(0, URI.create("http://127.0.0.1:" + broken.getAddress().getPort() + "/" + answer + "/"));
            Result unread = new Result();
            start.services().getApiManager().execute("genAppCredits", new JSONObject().put("qty", 1), unread);
            Start.waitFor(unread);
            // The answer name is the assertion message, so a failure shows which broken answer
            // went unreported.
            assertEquals(answer, 1, unread.failures.size());
        }
        // Stopped here, because the After hook stops only the back end.
        broken.stop(0);
    }

    /** Answers 200 with a gzip header that does not inflate, or with two bytes and then a cut connection. */
    private static HttpServer brokenServer() throws Exception {
        // Port 0 lets the system pick a free port, which is read back through getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/gzip/", exchange -> {
            exchange.getRequestBody().readAllBytes();
            // Content length 4 matches the array written next, so the client gets a complete body
            // and must fail while inflating it rather than while reading it.
            exchange.sendResponseHeaders(200, 4);
            exchange.getResponseBody().write(new byte[] { 0x1f, (byte) 0x8b, 0, 0 });
            exchange.close();
        });
        server.createContext("/cut/", exchange -> {
            exchange.getRequestBody().readAllBytes();
            // A length of 0 makes HttpServer send a chunked body, so the two spaces can go out
            // before the handler throws and the exchange breaks off.
            exchange.sendResponseHeaders(200, 0);
            exchange.getResponseBody().write("  ".getBytes(StandardCharsets.UTF_8));
            exchange.getResponseBody().flush();
            throw new IOException("cut");
        });
        server.start();
        return server;
    }

    @Test
    public void answersAreReadGzippedOrPlain() throws Exception {
        start = new Start("{}");
        // Builds a real gzip body of a small JSON object in memory.
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        GZIPOutputStream gzip = new GZIPOutputStream(zipped);
        gzip.write("{\"id\":1}".getBytes(StandardCharsets.UTF_8));
        gzip.close();
        // A gzip stream and a plain stream must both read back starting with '{', so
        // decompressStream accepts either kind of input.
        assertEquals('{', Api.decompressStream(new ByteArrayInputStream(zipped.toByteArray())).read());
        assertEquals('{', Api.decompressStream(new ByteArrayInputStream("{}".getBytes(StandardCharsets.UTF_8))).read());
    }

    /**
     * Test-only callback type, routed through the CallbackCenter like the SDK's own callbacks.
     */
    public interface Ping extends galnofen.android.Callback {
        void onPing(String value);
    }

    public static class PingCallback implements Ping {
        final List<String> values = new ArrayList<String>();

        public void onPing(String value) {
            values.add(value);
        }
    }

    @Test
    public void callbacksReceiveCallsAndBufferedCallsWaitForOne() throws Exception {
        start = new Start("{}");
        CallbackCenter center = start.services().getCallbackCenter();
        PingCallback callback = new PingCallback();
        center.addCallback(callback);
        // The default channel proxy reaches a callback that was added without a channel; the
        // system channel proxy on the next line does not.
        center.getCallback(Ping.class, center.getChannelManager().getDefaultChannel()).onPing("a");
        center.getCallback(Ping.class, center.getChannelManager().getSystemChannel()).onPing("other channel");
        assertEquals("[a]", callback.values.toString());
        // After removal, calls on the same proxy type are dropped.
        center.removeCallback(callback);
        center.getCallback(Ping.class, center.getChannelManager().getDefaultChannel()).onPing("removed");
        assertEquals("[a]", callback.values.toString());

        // A second center whose invocation manager listens on the system channel and buffers Ping
        // calls.
        InvocationManager invocationManager = new InvocationManager();
        CallbackCenter buffering = new CallbackCenter(invocationManager);
        buffering.addCallback(invocationManager, buffering.getChannelManager().getSystemChannel());
        invocationManager.registerCallbackBufferHandler(new CallbackBufferHandler(Ping.class));
        // No Ping callback exists yet, so this call is held by the buffer handler.
        buffering.getCallback(Ping.class, buffering.getChannelManager().getDefaultChannel()).onPing("early");
        PingCallback late = new PingCallback();
        buffering.addCallback(late);
        // Adding a callback replays the buffered call at once.
        assertEquals("[early]", late.values.toString());

        // Wraps a callback that nothing else references, so the garbage collector may clear it.
        Ping gone = new WeakCallbackReference<Ping>(new PingCallback()).createReferenceProxy(Ping.class.getClassLoader());
        // Calls System.gc up to 100 times, because a single call does not force a collection.
        for (int i = 0; i < 100 && ((CallbackReference) gone).getUnderlyingCallback() != null; i++) {
            System.gc();
        }
        assertNull(((CallbackReference) gone).getUnderlyingCallback());
        // The proxy's hashCode is expected to equal its identity hash, even after the underlying
        // callback is gone.
        assertEquals(System.identityHashCode(gone), gone.hashCode());
    }

    /**
     * Records both network callbacks: full status updates and plain change notices.
     */
    static class StatusCallback implements UpdateNetworkStatusCallback, DetectNetworkConnectivityChangeCallback {
        final List<Boolean> updates = new ArrayList<Boolean>();
        final List<Boolean> detected = new ArrayList<Boolean>();

        public void onUpdateNetworkStatus(NetworkStatus networkStatus) {
            updates.add(networkStatus.isOnline());
        }

        public void onDetectNetworkConnectivityChange(boolean isOnline) {
            detected.add(isOnline);
        }
    }

    /**
     * Sets the shadow's active network to a connected or disconnected wifi network, broadcasts
     * CONNECTIVITY_ACTION and runs the main looper, so receivers have handled the change before
     * this returns.
     */
    private void setOnline(boolean online) {
        ConnectivityManager connectivityManager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivityManager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI, 0, true,
                online ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void networkFlipsReachStatusCallbacks() throws Exception {
        start = new Start("{}");
        CallbackCenter center = start.services().getCallbackCenter();
        StatusCallback system = new StatusCallback();
        StatusCallback game = new StatusCallback();
        center.addCallback(system, center.getChannelManager().getSystemChannel());
        center.addCallback(game);
        // Adding the system callback already yields one online update, so its list starts with
        // true.
        assertEquals("[true]", system.updates.toString());
        setOnline(false);
        // A second offline broadcast repeats the same state; the expected lists show no extra
        // entry for it.
        setOnline(false);
        setOnline(true);
        assertEquals("[true, false, true]", system.updates.toString());
        // On the default channel, the change notices list only the two real changes: false, then
        // true.
        assertEquals("[false, true]", game.detected.toString());
        assertEquals(true, start.galnofen.getGalnofenContext().isOnline());
    }

    @Test
    public void fileResourceIsWrittenOnceToTheCache() throws Exception {
        start = new Start("{}");
        // Anonymous resource whose content is given as base64 and written under its name.
        FileResource resource = new FileResource() {
            public String getBase64() {
                return "aGVsbG8=";
            }

            public String getName() {
                return "hello.txt";
            }
        };
        // The first call writes the decoded content to a file, which the test expects to read as
        // hello.
        File file = resource.getFile(start.activity);
        assertEquals("hello", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        // Overwrites the cached file by hand; the next getFile call must still return that text,
        // which shows the file is not written again once it exists.
        FileOutputStream out = new FileOutputStream(file);
        out.write("kept".getBytes(StandardCharsets.UTF_8));
        out.close();
        assertEquals("kept", new String(Files.readAllBytes(resource.getFile(start.activity).toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void pluginsLoadByNameWithMergedEnvarsAndTakeEnvarsAgain() throws Exception {
        // Envars for a disabled featured plugin, a flurry key and a plugin name that has no
        // plugin.
        start = new Start("{\"featured\":{\"enabled\":false}, \"flurry\":{\"apiKey\":\"k1\"}, \"nosuch\":{}}");
        BasePlugin featured = start.services().getPlugin("featured");
        assertEquals("featured", featured.getName());
        // The method value is not in the envars, so it comes from the plugin's own values merged
        // with them.
        assertEquals("getFeatured", featured.getEnvars().getString("method"));
        assertFalse(featured.isEnabled());
        // A name with no plugin gives null rather than an error.
        assertNull(start.services().getPlugin("nosuch"));
        assertEquals("k1", FlurryAgent.getApiKey());

        // A second init with new envars must reach the loaded flurry plugin and apply the new key.
        GalnofenInternal.init(start.activity, new JSONObject("{\"flurry\":{\"apiKey\":\"k2\"}}"));
        assertEquals("k2", FlurryAgent.getApiKey());
        assertTrue(start.services().getPlugin("flurry").isEnabled());
    }

    static class OptOutCallback implements OptOutChangeCallback {
        int changes;

        public void onOptOutChange() {
            changes++;
        }
    }

    @Test
    public void optOutChangeIsTold() throws Exception {
        start = new Start("{}");
        CallbackCenter center = start.services().getCallbackCenter();
        OptOutCallback callback = new OptOutCallback();
        center.addCallback(callback, center.getChannelManager().getSystemChannel());
        // Changing the targeted-ads opt-out must tell system channel callbacks exactly once and
        // keep the new value.
        start.services().getOptOut().setOptOutTargetedAds(true);
        assertEquals(1, callback.changes);
        assertTrue(start.services().getOptOut().isOptOutTargetedAds());
    }
}
