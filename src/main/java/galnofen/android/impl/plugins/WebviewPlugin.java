package galnofen.android.impl.plugins;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.ArrayList;

import galnofen.android.GalnofenException;
import galnofen.android.impl.ExceptionManager;
import galnofen.android.impl.api.Api;
import galnofen.android.impl.api.ApiListener;
import galnofen.android.impl.method.MethodRouter;
import galnofen.android.impl.plugin.BasePlugin;
import galnofen.android.impl.ui.GalnofenWebViewConfiguration;
import galnofen.android.impl.util.Logger;
import galnofen.android.takeover.TakeoverException;
import galnofen.android.takeover.impl.TakeoverRequest;

import org.json.JSONObject;

/**
 * Base of the plugins whose takeover is a web page from the back end: the API method named in the
 * envars ("method") gives the page's HTML, which is shown in a WebView in a dialog over the
 * request's activity.
 */
public abstract class WebviewPlugin extends BasePlugin {

    private static final Logger LOGGER = new Logger(WebviewPlugin.class);

    /** Links of this scheme run an internal method when method invocation is on. */
    private static final String METHOD_SCHEME = "galnofen";

    /**
     * A fresh configuration; subclasses adjust it.
     */
    public GalnofenWebViewConfiguration getGalnofenWebviewConfiguration() {
        // A new object on each call; show reads it once, and its link handler keeps that same
        // instance.
        return new GalnofenWebViewConfiguration();
    }

    /**
     * Available when online and enabled.
     */
    public boolean isAvailable(final TakeoverRequest takeoverRequest) {
        // The request is not consulted: only connectivity and the enabled flag decide.
        return getGalnofenContext().isOnline() && isEnabled();
    }

    /**
     * Fetches the page, tells onLoadTakeover, then shows the page unless the callback declined the
     * built-in view. A failed call fails the takeover.
     */
    public void loadTakeover(final TakeoverRequest takeoverRequest) {
        try {
            final JSONObject params = new JSONObject();
            params.put("feature", takeoverRequest.getFeature());
            params.put("param", takeoverRequest.getParam());
            params.put("event", takeoverRequest.getTakeoverEvent().getEvent());
            getApiManager().execute(getEnvars().optString("method"), params, new ApiListener() {
                @Override
                public void apiSuccess(Api api) {
                    final JSONObject page = (JSONObject) api.getApiResponse().getApiPayload().getApiResult();
                    // onLoadTakeover runs before the page is shown, so the callback can turn off
                    // isShowBuiltInView and present the page itself.
                    takeoverRequest.getCallback().onLoadTakeover(takeoverRequest.getTakeoverEvent(), takeoverRequest.getTakeoverResponse());
                    if (takeoverRequest.getTakeoverResponse().isShowBuiltInView()) {
                        show(takeoverRequest, page.optString("html"));
                    }
                }

                @Override
                public void apiFailed(Api api, ArrayList<GalnofenException> exceptions) {
                    // Only the first API exception becomes the cause; an empty list gives no
                    // cause.
                    fail(takeoverRequest, ExceptionManager.newException(TakeoverException.class, getName() + " page failed to load",
                            exceptions.isEmpty() ? null : exceptions.get(0)));
                }
            });
        } catch (Exception e) {
            // Catches exceptions thrown while building the params or starting the call.
            fail(takeoverRequest, ExceptionManager.newException(TakeoverException.class, e));
        }
    }

    private void fail(final TakeoverRequest takeoverRequest, final TakeoverException exception) {
        LOGGER.i("takeover failed", exception);
        // The exception is added to the event before the callback hears, so the callback finds it
        // there.
        takeoverRequest.getTakeoverEvent().addException(exception);
        takeoverRequest.getCallback().onFailTakeover(takeoverRequest.getTakeoverEvent(), exception);
    }

    /**
     * Shows the page in a dialog; a page that does not scroll ignores drag moves. Closing the dialog
     * reports the dismiss.
     */
    private void show(final TakeoverRequest takeoverRequest, final String html) {
        final Activity activity = takeoverRequest.getTakeoverEvent().getActivity();
        final GalnofenWebViewConfiguration config = getGalnofenWebviewConfiguration();
        final boolean scrollable = config.getGalnofenViewStyle().isScrollable();
        final WebView webView = new WebView(activity);
        webView.setVerticalScrollBarEnabled(scrollable);
        webView.setHorizontalScrollBarEnabled(scrollable);
        // Without scrolling, drag moves are consumed so the page cannot move; taps and other
        // actions still reach it.
        if (!scrollable) {
            webView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    return event.getAction() == MotionEvent.ACTION_MOVE;
                }
            });
        }
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true keeps the WebView from navigating; any other link loads as usual.
                return invokeMethod(config, url);
            }
        });
        // Loaded with no base URL, so relative references have nothing to resolve against.
        webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);

        final Dialog dialog = new Dialog(activity);
        // Must come before setContentView, or Android throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(webView);
        // Reported however the dialog closes, e.g. by back press or a touch outside it.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                takeoverRequest.getCallback().onDismissTakeover(takeoverRequest.getTakeoverEvent());
            }
        });
        dialog.show();
    }

    /**
     * Routes a "galnofen://method?params={...}" link to the method's handler when method invocation
     * is on; returns whether the link was taken.
     */
    private boolean invokeMethod(final GalnofenWebViewConfiguration config, final String url) {
        final Uri uri = Uri.parse(url);
        // Returning false lets the WebView load the link itself.
        if (!config.isUseMethodInvocation() || !METHOD_SCHEME.equals(uri.getScheme())) {
            return false;
        }
        try {
            // params is optional; without it the method gets null arguments.
            final String params = uri.getQueryParameter("params");
            MethodRouter.route(uri.getHost(), params != null ? new JSONObject(params) : null,
                    getGalnofenServices().getMethodHandlerRegistry());
        } catch (Exception e) {
            // Invalid params JSON or a failing route is only logged.
            LOGGER.w("Invalid method link " + url, e);
        }
        // The link counts as taken even when routing failed, so a method link never navigates the
        // view.
        return true;
    }
}
