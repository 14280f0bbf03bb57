/*
 * Connects the host framework to the Flurry SDK for analytics sessions, app-event logging, banner
 * ads and interstitial takeovers. Environment variables drive setup: onEnvarsLoad and
 * onEnvarsUpdate both call onEnvarsChanged, which initialises FlurryAgent with the apiKey, marks
 * ads ready and fills the shared FlurryAdTargeting that every banner and interstitial receives.
 * Activity callbacks open and close Flurry sessions and destroy any live ad objects. Banner and
 * takeover requests are checked for a feature name and an ad-space parameter, then report back
 * through the callbacks carried on the event or request. The current banner and interstitial are
 * each held in a single field.
 */
package galnofen.android.impl.plugins;

import android.app.Activity;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.flurry.android.FlurryAds;
import com.flurry.android.FlurryAgent;
import com.flurry.android.ads.FlurryAdBanner;
import com.flurry.android.ads.FlurryAdBannerListener;
import com.flurry.android.ads.FlurryAdErrorType;
import com.flurry.android.ads.FlurryAdInterstitial;
import com.flurry.android.ads.FlurryAdInterstitialListener;
import com.flurry.android.ads.FlurryAdTargeting;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import galnofen.android.CallbackContext;
import galnofen.android.appevent.ReportAppEventCallback;
import galnofen.android.bannerad.BannerAdEvent;
import galnofen.android.bannerad.BannerAdException;
import galnofen.android.bannerad.BannerAdFeatureNotSupportedException;
import galnofen.android.bannerad.BannerAdResponse;
import galnofen.android.bannerad.impl.plugin.interfaces.AdPlugin;
import galnofen.android.impl.ExceptionManager;
import galnofen.android.impl.OptOutChangeCallback;
import galnofen.android.impl.optout.ChildSafe;
import galnofen.android.impl.plugin.BasePlugin;
import galnofen.android.impl.plugin.anotations.Plugin;
import galnofen.android.impl.plugin.callbacks.ActivityLifecycleCallback;
import galnofen.android.impl.plugin.callbacks.EnvarsLifecycleCallback;
import galnofen.android.impl.util.Logger;
import galnofen.android.takeover.TakeoverAvailability;
import galnofen.android.takeover.TakeoverConfigException;
import galnofen.android.takeover.TakeoverException;
import galnofen.android.takeover.TakeoverFeatureNotSupportedException;
import galnofen.android.takeover.TakeoverShowNotCalledException;
import galnofen.android.takeover.impl.TakeoverRequest;
import galnofen.android.takeover.impl.plugin.interfaces.TakeoverPlugin;

import org.json.JSONObject;

@ChildSafe
@SuppressWarnings("unused")
@Plugin(version = "5.3.0", preload = true, minimumOSVersion = 10)
public class FlurryPlugin extends BasePlugin implements TakeoverPlugin,
		AdPlugin, ReportAppEventCallback, galnofen.android.impl.plugin.interfaces.Plugin,
		ActivityLifecycleCallback, EnvarsLifecycleCallback, OptOutChangeCallback {

	private static final Logger LOGGER = new Logger(FlurryPlugin.class);

	/**
	 * Envar keys. KEY_REWARDS, KEY_APPCIRCLE and KEY_EXTRAPARAMS form the nested path
	 * rewards.appCircle.extraParams that setUserCookies reads.
	 */
	private static final String KEY_APIKEY = "apiKey";
	private static final String KEY_REWARDS = "rewards";
	private static final String KEY_EXTRAPARAMS = "extraParams";
	private static final String KEY_APPCIRCLE = "appCircle";

	/**
	 * Set true right after FlurryAgent.init in onEnvarsChanged or onStart. Both isAvailable
	 * methods require it, and nothing in this class sets it back to false.
	 */
	private AtomicBoolean isAdReady = new AtomicBoolean(false);
	/**
	 * A single targeting object is shared by every banner and interstitial created here.
	 * setUserCookies and the test-ads flag mutate it in place before it is attached to new ads.
	 */
	private FlurryAdTargeting flurryAdTargeting = new FlurryAdTargeting();

	@Override
	public void onEnvarsUpdate() {
		onEnvarsLoad();
	}

	@Override
	public void onEnvarsLoad() {
		this.onEnvarsChanged();
	}

	private void onEnvarsChanged() {
		// A disabled plugin skips all setup, including the apiKey check, so a missing key only
		// throws when the plugin is enabled.
		if (!this.isEnabled()) {
			return;
		}
		// A missing apiKey is fatal. The RuntimeException propagates out of onEnvarsLoad or
		// onEnvarsUpdate to whatever invoked them.
		if (!getEnvars().has(FlurryPlugin.KEY_APIKEY)) {
			throw new RuntimeException("Flurry : Api key not found.");
		}
		// log level
		final boolean isDebugMode = (this.getLogLevel().compareTo(Logger.LogLevel.Debug) >= 0);
		// Verbose SDK logging is only switched on here, never off. Event logging is enabled
		// whatever the level.
		if (isDebugMode) {
			FlurryAgent.setLogEnabled(true);
			FlurryAgent.setLogLevel(Log.VERBOSE);
		}
		FlurryAgent.setLogEvents(true);

		FlurryAgent.init(this.getGalnofenContext().getContext(), getEnvars().optString(FlurryPlugin.KEY_APIKEY));

		// Ads are flagged ready as soon as init has been called, without waiting for any SDK
		// confirmation.
		isAdReady.set(true);

		// For test ads
		flurryAdTargeting.setEnableTestAds(getEnvars().optBoolean("enableTestAds", false));

		// target
		this.setUserCookies();
	}

	/**
	 * Sets the Flurry user id to the install id, optionally the session continuation window, and
	 * crash capture. It then applies the current location opt-out through onOptOutChange.
	 */
	@Override
	public void init() {
		// userId
		FlurryAgent.setUserId(getGalnofenContext().getDeviceIdentifiers()
				.getInstallId().getId());
		// setContinueSessionMillis (optional)
		final long continueSessionMillis = getEnvars().optLong("continueSessionMillis",
				0L);
		// Zero, which is also the default when the envar is absent, leaves the SDK's own
		// continuation setting untouched.
		if (continueSessionMillis != 0L) {
			FlurryAgent.setContinueSessionMillis(continueSessionMillis);
		}
		// setCaptureUncaughtExceptions
		FlurryAgent.setCaptureUncaughtExceptions(getEnvars().optBoolean(
				"shouldCaptureUncaughtExceptions", false));
		this.onOptOutChange();
	}

	@Override
	public void onStart(final Activity activity) {
		// Requires both the enabled flag and an apiKey. Unlike onEnvarsChanged, a missing key is
		// skipped silently rather than thrown, and init is repeated before every session start.
		if (isEnabled() && getEnvars().has(KEY_APIKEY)) {
			FlurryAgent.init(getGalnofenContext().getContext(),
					getEnvars().optString(KEY_APIKEY));
			isAdReady.set(true);
			FlurryAgent.onStartSession(activity);
		}
	}

	@Override
	public void onStop(final Activity activity) {
		// Ends the session opened in onStart. The apiKey is not checked here.
		if (this.isEnabled()) {
			FlurryAgent.onEndSession(activity);
		}
	}

	@Override
	public void onDestroy(Activity activity) {
		// Releases any live interstitial and banner and clears both fields, so a later
		// loadTakeover is not refused as already loading.
		if (this.isEnabled()) {
			if(mFlurryAdInterstitial != null){
				mFlurryAdInterstitial.destroy();
				mFlurryAdInterstitial = null;
			}
			if(mFlurryAdBanner != null){
				mFlurryAdBanner.destroy();
				mFlurryAdBanner = null;
			}
		}
	}

	@Override
	public void onReportAppEvent(final String appEvent,
			final Map<String, String> params, final Activity activity,
			final CallbackContext callbackContext) {
		if (this.isEnabled()) {
			// Null or empty params log a bare event. Otherwise the map is sent as the event's
			// parameters.
			if ((null != params) && !params.isEmpty()) {
				FlurryAgent.logEvent(appEvent, params);
			} else {
				FlurryAgent.logEvent(appEvent);
			}
		}
	}

	/**
	 * Builds the cookie map from the install id plus the rewards.appCircle envars. For example,
	 * {rewards:{appCircle:{points:5, extraParams:{tier:"gold"}}}} yields device_id=<install id>,
	 * credits=5 and tier=gold. Extra params are put last, so an extra key named device_id or
	 * credits overwrites the earlier entry.
	 */
	private void setUserCookies() {
		try {
			Map<String, String> userCookies = new HashMap<String, String>();
			// install id
			userCookies.put("device_id",
					this.getGalnofenContext().getDeviceIdentifiers().getInstallId().getId());
			JSONObject rewards = getEnvars().optJSONObject(KEY_REWARDS);
			if (rewards != null) {
				JSONObject appCircle = rewards.optJSONObject(KEY_APPCIRCLE);
				if (appCircle != null) {
					// Rewards
					if (appCircle.has("points")) {
						userCookies.put("credits", appCircle.optString("points", "0"));
					}
					JSONObject extraParams = appCircle
							.optJSONObject(KEY_EXTRAPARAMS);
					if (extraParams != null) {
						Iterator<String> itr = extraParams.keys();
						while (itr.hasNext()) {
							final String key = itr.next();
							final String value = extraParams.optString(key);
							if (value != null) {
								userCookies.put(key, value);
							}
						}
					}
				}
			}
			flurryAdTargeting.setUserCookies(userCookies);
		} catch (final Exception ex) {
			// Any failure is logged as a warning, and the targeting keeps whatever cookies it had
			// before.
			LOGGER.w(ex);
		}
	}

	///////////////////////////////////////
	////////////// Banner ////////////////
	///////////////////////////////////////
	private FlurryAdBanner mFlurryAdBanner = null;

	@Override
	public void loadAd(final BannerAdEvent event) {
		String feature = event.getFeature();
		// The feature name only needs to contain "bannerAd". Anything else fails with
		// BannerAdFeatureNotSupportedException, which is recorded on the event.
		if((feature != null && feature.contains("bannerAd"))){
			String adSpaceName = event.getParam();
			if(adSpaceName != null && adSpaceName.length() > 0){
				// A fresh FrameLayout hosts the banner. It is handed to the caller only once
				// onRendered fires.
				final ViewGroup view = new FrameLayout(event.getActivity());
				// Only one banner is kept, so the previous one is destroyed before it is replaced.
				if (mFlurryAdBanner != null) {
					mFlurryAdBanner.destroy();
				}
				mFlurryAdBanner = new FlurryAdBanner(event.getActivity(), view, adSpaceName);
				mFlurryAdBanner.setTargeting(this.flurryAdTargeting);
				mFlurryAdBanner.setListener(new FlurryAdBannerListener() {
					@Override
					public void onFetched(FlurryAdBanner flurryAdBanner) {
					}

					@Override
					public void onRendered(FlurryAdBanner flurryAdBanner) {
						final BannerAdResponse bannerAdResponse = new BannerAdResponse();
						bannerAdResponse.setBannerAdView(view);
						// Success is reported on render, not on fetch, so the callback fires only
						// after Flurry has rendered into the view.
						event.getCallback().onLoadBannerAd(event, bannerAdResponse);
					}

					@Override
					public void onShowFullscreen(FlurryAdBanner flurryAdBanner) {
					}

					@Override
					public void onCloseFullscreen(FlurryAdBanner flurryAdBanner) {
					}

					@Override
					public void onAppExit(FlurryAdBanner flurryAdBanner) {
					}

					@Override
					public void onClicked(FlurryAdBanner flurryAdBanner) {
					}

					@Override
					public void onVideoCompleted(FlurryAdBanner flurryAdBanner) {
					}

					@Override
					public void onError(FlurryAdBanner flurryAdBanner, FlurryAdErrorType flurryAdErrorType, int errorCode) {
						final BannerAdException exception = ExceptionManager.newException(BannerAdException.class,
								"Flurry Ads : failed to load banner. Error Type = " + flurryAdErrorType.toString() + " ; Error Code = " + errorCode);
						// The exception is recorded on the event before the failure callback runs.
						// The banner is then released and the field cleared.
						event.addException(exception);
						event.getCallback().onFailBannerAd(event, exception);
						flurryAdBanner.destroy();
						mFlurryAdBanner = null;
					}
				});
				mFlurryAdBanner.fetchAndDisplayAd();
			}else{
				// A missing or empty ad space fails immediately. This exception is passed to the
				// callback but not added to the event.
				event.getCallback().onFailBannerAd(event,
						ExceptionManager.newException(BannerAdException.class, "No adSpace defined for event name :" + event.getEvent()));
			}
		}else{
			final BannerAdException exception = ExceptionManager.newException(BannerAdFeatureNotSupportedException.class,
					event.getFeature());
			event.addException(exception);
			event.getCallback().onFailBannerAd(event, exception);
		}
	}

	@Override
	public boolean isAvailable(BannerAdEvent event) {
		// Does not check isEnabled, so the result depends only on connectivity and the ready flag.
		return this.getGalnofenContext().isOnline() && isAdReady.get();
	}

	///////////////////////////////////////
	/////////// InterstitialAd  ///////////
	///////////////////////////////////////
	private FlurryAdInterstitial mFlurryAdInterstitial = null;

	@Override
	public void loadTakeover(final TakeoverRequest request) {
		String feature = request.getFeature();

		if (feature != null && feature.contains("takeover")) {
			String adSpaceName = request.getParam();
			if (adSpaceName != null && adSpaceName.length() > 0) {

				// Only one interstitial may be in flight. While the field is set, further requests
				// fail with "Already loading an interstitial" until onClose, onError, a declined
				// display or onDestroy clears it.
				if (mFlurryAdInterstitial == null) {

					// Reset before loading. Only onVideoCompleted sets it true, so a takeover
					// closed before its video ends stays incomplete.
					request.getTakeoverEvent().setCompleted(false);

					mFlurryAdInterstitial = new FlurryAdInterstitial(request.getTakeoverEvent().getActivity(),
									adSpaceName);
					mFlurryAdInterstitial.setTargeting(flurryAdTargeting);

					mFlurryAdInterstitial.setListener(new FlurryAdInterstitialListener() {
						@Override
						public void onFetched(FlurryAdInterstitial flurryAdInterstitial) {
							// Fetch completion leads into the same display path used when an ad is
							// already ready.
							displayTakeover(request, flurryAdInterstitial);
						}

						@Override
						public void onRendered(FlurryAdInterstitial flurryAdInterstitial) {

						}

						@Override
						public void onDisplay(FlurryAdInterstitial flurryAdInterstitial) {

						}

						@Override
						public void onClose(FlurryAdInterstitial flurryAdInterstitial) {
							// Dismissal is reported first. The interstitial is then destroyed and
							// the slot freed for the next request.
							request.getCallback().onDismissTakeover(request.getTakeoverEvent());
							flurryAdInterstitial.destroy();
							mFlurryAdInterstitial = null;
						}

						@Override
						public void onAppExit(FlurryAdInterstitial flurryAdInterstitial) {

						}

						@Override
						public void onClicked(FlurryAdInterstitial flurryAdInterstitial) {

						}

						@Override
						public void onVideoCompleted(FlurryAdInterstitial flurryAdInterstitial) {
							request.getTakeoverEvent().setCompleted(true);
						}

						@Override
						public void onError(FlurryAdInterstitial flurryAdInterstitial, FlurryAdErrorType flurryAdErrorType, int errorCode) {
							final TakeoverException exception = ExceptionManager.newException(TakeoverException.class,
									"Flurry Ads : failed to load takeover. Error Type = " + flurryAdErrorType.toString() + " ; Error Code = " + errorCode);
							request.getTakeoverEvent().addException(exception);
							request.getCallback().onFailTakeover(request.getTakeoverEvent(), exception);
							flurryAdInterstitial.destroy();
							mFlurryAdInterstitial = null;
						}
					});

					// If the SDK already holds an ad for this space, display runs synchronously.
					// Otherwise fetchAd ends in onFetched or onError.
					if (mFlurryAdInterstitial.isReady()) {
						displayTakeover(request, mFlurryAdInterstitial);
					} else {
						mFlurryAdInterstitial.fetchAd();
					}

				} else{
					final TakeoverException exception = ExceptionManager.newException(TakeoverException.class,
							"Flurry Ads : Already loading an interstitial");
					request.getTakeoverEvent().addException(exception);
					request.getCallback().onFailTakeover(request.getTakeoverEvent(), exception);
				}
			} else {
				//no adspace defined
				request.getCallback().onFailTakeover(request.getTakeoverEvent(),
						ExceptionManager.newException(
								TakeoverConfigException.class,
								"no adSpace defined for event name:"
										+ request.getTakeoverEvent().getEvent()));
			}

		} else {
			// Feature names that do not contain "takeover" fail with
			// TakeoverFeatureNotSupportedException.
			final TakeoverException exception = ExceptionManager.newException(
					TakeoverFeatureNotSupportedException.class, request.getFeature());
			request.getTakeoverEvent().addException(exception);
			request.getCallback().onFailTakeover(request.getTakeoverEvent(), exception);
		}
	}

	/**
	 * Fires onLoadTakeover first, so the callback can decide isShowBuiltInView on the response
	 * before it is read. If the built-in view is not wanted, the interstitial is destroyed, the slot
	 * is freed and the request fails with TakeoverShowNotCalledException.
	 */
	private void displayTakeover(TakeoverRequest request, FlurryAdInterstitial flurryAdInterstitial){
		request.getCallback().onLoadTakeover(request.getTakeoverEvent(), request.getTakeoverResponse());
		if (request.getTakeoverResponse().isShowBuiltInView()) {
			flurryAdInterstitial.displayAd();
		} else {
			flurryAdInterstitial.destroy();
			mFlurryAdInterstitial = null;
			final TakeoverException exception = ExceptionManager.newException(TakeoverShowNotCalledException.class, "Flurry");
			request.getTakeoverEvent().addException(exception);
			request.getCallback().onFailTakeover(request.getTakeoverEvent(), exception);
		}
	}

	@Override
	public boolean isAvailable(TakeoverRequest request) {
		return this.getGalnofenContext().isOnline() && isAdReady.get();
	}

	@Override
	public TakeoverRequest setDefaultValues(TakeoverRequest request) {
		// Returns the request unchanged; no defaults are applied.
		return request;
	}

	@Override
	public TakeoverAvailability getAvailability(final TakeoverRequest request) {
		// The && chain binds tighter than ?:, so available is 1 only when the device is online,
		// the plugin is enabled and FlurryAds reports an ad ready for the request's ad space. For
		// example, an offline device gives 0 whatever the ad state.
		int available = this.getGalnofenContext().isOnline() && isEnabled()
				&& FlurryAds.isAdReady(request.getParam()) ? 1 : 0;
		return new TakeoverAvailability(available, true);
	}

	@Override
	public void onOptOutChange() {
		// reportLocation
		boolean reportLocation = false;
		// Location is reported only when the reportLocation envar is true and the user has not
		// opted out of location tracking. Every other case explicitly turns it off.
		if (getEnvars().optBoolean("reportLocation", false)
				&& !getGalnofenServices().getOptOut()
						.isOptOutLocationTracking()) {
			reportLocation = true;
		}
		FlurryAgent.setReportLocation(reportLocation);
	}

}
