/*
 * Test double that acts as both the takeover callback and the banner-ad callback. Each callback
 * appends "load", "fail" or "dismiss" to one shared list, and the last failure, banner response
 * and dismissed takeover event are kept for assertions. Tests build requests through request(), so
 * the plugin calls back into this same recorder, and then poll got(n) until enough calls have
 * arrived.
 */
package galnofen.android.impl.plugins;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import galnofen.android.GalnofenException;
import galnofen.android.bannerad.BannerAdCallback;
import galnofen.android.bannerad.BannerAdEvent;
import galnofen.android.bannerad.BannerAdException;
import galnofen.android.bannerad.BannerAdResponse;
import galnofen.android.takeover.TakeoverCallback;
import galnofen.android.takeover.TakeoverEvent;
import galnofen.android.takeover.TakeoverException;
import galnofen.android.takeover.TakeoverResponse;
import galnofen.android.takeover.impl.TakeoverRequest;

/** Test support: records the takeover and banner calls it gets, in order. */
public class Recorder implements TakeoverCallback, BannerAdCallback {

    /**
     * Both callback kinds write the same three words, so the list records only order and kind;
     * tests compare its toString, e.g. "[load, dismiss]".
     */
    public final List<String> calls = new ArrayList<String>();
    /**
     * Holds the latest takeover or banner failure; a later failure replaces an earlier one.
     */
    public GalnofenException exception;
    public BannerAdResponse bannerAdResponse;
    public TakeoverEvent dismissed;
    /** Declines the built-in view on load. */
    public boolean decline;

    /**
     * The request carries this recorder as its callback, a fresh response and an event at level
     * "level1", so every plugin reply lands in this object.
     */
    public TakeoverRequest request(Activity activity, String feature, String param) {
        return new TakeoverRequest(feature, param, new TakeoverEvent(activity, "level1"), this, new TakeoverResponse());
    }

    /** Waits until the callback was called the given number of times. */
    public Callable<Boolean> got(final int count) {
        // Polled by Start.waitFor; the >= check means a wait for 1 still ends if two calls have
        // already arrived.
        return () -> calls.size() >= count;
    }

    public void onLoadTakeover(TakeoverEvent event, TakeoverResponse response) {
        calls.add("load");
        // The builtin view is shown unless decline was set before loading.
        response.setShowBuiltInView(!decline);
    }

    public void onFailTakeover(TakeoverEvent event, TakeoverException exception) {
        calls.add("fail");
        this.exception = exception;
    }

    public void onDismissTakeover(TakeoverEvent event) {
        calls.add("dismiss");
        dismissed = event;
    }

    public void onLoadBannerAd(BannerAdEvent event, BannerAdResponse response) {
        calls.add("load");
        bannerAdResponse = response;
    }

    public void onFailBannerAd(BannerAdEvent event, BannerAdException exception) {
        calls.add("fail");
        this.exception = exception;
    }

    public void onDismissBannerAd(BannerAdEvent event) {
        calls.add("dismiss");
    }
}
