/*
 * Connects AdMob to the framework's banner and takeover pipelines. loadAd and loadTakeover each
 * create a listener proxy that builds the Google ad object and configures an AdRequest through the
 * shared targeting helper. The proxy then starts loading and relays the SDK's load, fail and close
 * callbacks to the callback carried by the event or request. Takeovers are handled only for the
 * "featured" feature, which setDefaultValues fills in when a request has none. Test devices and
 * keywords for targeting are read from the plugin's envars as JSON arrays.
 */
package galnofen.android.impl.plugins;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;

import galnofen.android.bannerad.BannerAdEvent;
import galnofen.android.bannerad.BannerAdException;
import galnofen.android.bannerad.BannerAdResponse;
import galnofen.android.bannerad.impl.plugin.interfaces.AdPlugin;
import galnofen.android.impl.ExceptionManager;
import galnofen.android.impl.plugin.BasePlugin;
import galnofen.android.impl.plugin.anotations.Plugin;
import galnofen.android.impl.ui.Dimension;
import galnofen.android.impl.ui.DimensionComparator;
import galnofen.android.impl.util.Logger;
import galnofen.android.takeover.TakeoverAvailability;
import galnofen.android.takeover.TakeoverException;
import galnofen.android.takeover.TakeoverFeatureNotSupportedException;
import galnofen.android.takeover.TakeoverShowNotCalledException;
import galnofen.android.takeover.impl.TakeoverRequest;
import galnofen.android.takeover.impl.plugin.interfaces.TakeoverPlugin;

import org.json.JSONArray;
import org.json.JSONException;

@Plugin(minimumOSVersion = 9, version = "5.3.0")
public class AdmobPlugin extends BasePlugin implements galnofen.android.impl.plugin.interfaces.Plugin, AdPlugin, TakeoverPlugin {

	/**
	 * Used only to log array entries that getEnvarsValuesArray cannot read as strings.
	 */
	private final Logger LOGGER = new Logger(AdmobPlugin.class);

	/**
	 * Nothing is prepared here; every ad object and request is built per call inside the proxy
	 * constructors.
	 */
	@Override
	public void init() {

	}


	/**
	 * One proxy serves one banner event. loadAd does not keep it, and loading starts inside the
	 * constructor, so callbacks can arrive at any point after loadAd returns.
	 */
	class AdmobAdProxy extends AdListener {

		private BannerAdEvent bannerAdEvent;
		private BannerAdResponse bannerAdResponse;
		private AdView adView;

		/**
		 * The event's param is used as the AdMob ad unit id. The listener is set before loadAd so
		 * that it is already attached when the SDK reports the result.
		 */
		AdmobAdProxy(BannerAdEvent event) {
			bannerAdEvent = event;
			bannerAdResponse = new BannerAdResponse();
			String adUnitId = bannerAdEvent.getParam();

			adView = new AdView(event.getActivity());
			adView.setAdSize(getAdContentSize(event));
			adView.setAdUnitId(adUnitId);
			adView.setAdListener(this);
			AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
			configureAdRequestTargeting(adRequestBuilder);
            adView.loadAd(adRequestBuilder.build());
		}

		// Picks the standard AdMob size closest to the requested banner size, or a smart banner if none fits
		private AdSize getAdContentSize(BannerAdEvent bannerAdEvent) {
			Dimension banner = new Dimension(AdSize.BANNER.getWidth(), AdSize.BANNER.getHeight());
			Dimension fullBanner = new Dimension(AdSize.FULL_BANNER.getWidth(),
					AdSize.FULL_BANNER.getHeight());
			Dimension largeBanner = new Dimension(AdSize.LARGE_BANNER.getWidth(),
					AdSize.LARGE_BANNER.getHeight());
			Dimension leaderBoard = new Dimension(AdSize.LEADERBOARD.getWidth(),
					AdSize.LEADERBOARD.getHeight());
			Dimension mediumRect = new Dimension(AdSize.MEDIUM_RECTANGLE.getWidth(),
					AdSize.MEDIUM_RECTANGLE.getHeight());

			ArrayList<Dimension> dimensions = new ArrayList<Dimension>();
			dimensions.add(banner);
			dimensions.add(fullBanner);
			dimensions.add(largeBanner);
			dimensions.add(mediumRect);
			dimensions.add(leaderBoard);

			DimensionComparator dimensionComparator = new DimensionComparator(dimensions);
			// The requested size is matched against the five standard sizes listed above. When the
			// comparator finds no fit, it returns null and the code falls back to SMART_BANNER.
			Dimension specifiedSize = bannerAdEvent.getBannerSizeDimension();
			Dimension approximatedDimension = dimensionComparator.getBestFitDimension(specifiedSize.getWidth(),
					specifiedSize.getHeight());
			return approximatedDimension != null ? new AdSize(approximatedDimension.getWidth(), approximatedDimension.getHeight()) : AdSize.SMART_BANNER;

		}

		@Override
		public void onAdClosed() {
			super.onAdClosed();
		}


		@Override
		public void onAdFailedToLoad(int errorCode) {
			// An error code other than the four constants below leaves the reason empty, so the
			// message then ends with "Admob ad failed to load : " and nothing after it.
			String errorReason = "";
			switch (errorCode) {
			case AdRequest.ERROR_CODE_INTERNAL_ERROR:
				errorReason = "ERROR_CODE_INTERNAL_ERROR";
				break;
			case AdRequest.ERROR_CODE_INVALID_REQUEST:
				errorReason = "ERROR_CODE_INVALID_REQUEST";
				break;
			case AdRequest.ERROR_CODE_NETWORK_ERROR:
				errorReason = "ERROR_CODE_NETWORK_ERROR";
				break;
			case AdRequest.ERROR_CODE_NO_FILL:
				errorReason = "ERROR_CODE_NO_FILL";
				break;
			}
			// The exception is added to the event before the callback runs, so the callback
			// already finds it among the event's exceptions.
			BannerAdException exception = ExceptionManager.newException(BannerAdException.class, "Admob ad failed to load : " + errorReason);
			bannerAdEvent.addException(exception);
			bannerAdEvent.getCallback().onFailBannerAd(bannerAdEvent, exception);

		}


		@Override
		public void onAdOpened() {
			bannerAdEvent.getCallback().onDismissBannerAd(bannerAdEvent);

		}


		@Override
		public void onAdLoaded() {
			// The response created in the constructor gets its view only here, once loading has
			// succeeded, and is then handed to the callback.
			bannerAdResponse.setBannerAdView(adView);
			bannerAdEvent.getCallback().onLoadBannerAd(bannerAdEvent, bannerAdResponse);

		}


	}

	@Override
	public void loadAd(BannerAdEvent bannerAdEvent) {
		new AdmobAdProxy(bannerAdEvent);
	}

	@Override
	public boolean isAvailable(BannerAdEvent bannerAdEvent) {
		return this.getGalnofenContext().isOnline();
	}


	class AdmobInterstitialProxy extends AdListener  {

		private TakeoverRequest takeoverRequest;
		private InterstitialAd interstitialAd;

		/**
		 * The interstitial is created on the activity of the request's takeover event, and the
		 * request's param is used as its ad unit id.
		 */
		AdmobInterstitialProxy(TakeoverRequest takeoverRequest) {
			String adUnitId = takeoverRequest.getParam();
			this.takeoverRequest = takeoverRequest;
			interstitialAd = new InterstitialAd(takeoverRequest.getTakeoverEvent().getActivity());
			interstitialAd.setAdUnitId(adUnitId);
			interstitialAd.setAdListener(this);
			AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
			configureAdRequestTargeting(adRequestBuilder);
            interstitialAd.loadAd(adRequestBuilder.build());
		}

		@Override
		public void onAdClosed() {
			// Closing the interstitial is what ends the takeover, reported through
			// onDismissTakeover.
			takeoverRequest.getCallback().onDismissTakeover(takeoverRequest.getTakeoverEvent());
		}


		@Override
		public void onAdFailedToLoad(int errorCode) {
			String errorReason = "";
			switch (errorCode) {
			case AdRequest.ERROR_CODE_INTERNAL_ERROR:
				errorReason = "ERROR_CODE_INTERNAL_ERROR";
				break;
			case AdRequest.ERROR_CODE_INVALID_REQUEST:
				errorReason = "ERROR_CODE_INVALID_REQUEST";
				break;
			case AdRequest.ERROR_CODE_NETWORK_ERROR:
				errorReason = "ERROR_CODE_NETWORK_ERROR";
				break;
			case AdRequest.ERROR_CODE_NO_FILL:
				errorReason = "ERROR_CODE_NO_FILL";
				break;
			}
			TakeoverException exception = ExceptionManager.newException(TakeoverException.class, "Admob takeover failed to load : " + errorReason);
			takeoverRequest.getTakeoverEvent().addException(exception);
			takeoverRequest.getCallback().onFailTakeover(takeoverRequest.getTakeoverEvent(), exception);

		}


		@Override
		public void onAdLoaded() {
			// onLoadTakeover runs first so that the callback can set isShowBuiltInView on the
			// response before it is read. For example, if the flag is true the interstitial is
			// shown; if it is false, the ad is not shown and a TakeoverShowNotCalledException
			// tagged "AdMob" is reported through onFailTakeover.
			takeoverRequest.getCallback().onLoadTakeover(takeoverRequest.getTakeoverEvent(), takeoverRequest.getTakeoverResponse());
			if(takeoverRequest.getTakeoverResponse().isShowBuiltInView()) {
				interstitialAd.show();
			} else {
				TakeoverException exception = ExceptionManager.newException(TakeoverShowNotCalledException.class, "AdMob");
				takeoverRequest.getTakeoverEvent().addException(exception);
				takeoverRequest.getCallback().onFailTakeover(takeoverRequest.getTakeoverEvent(), exception);
			}
		}


	}

	@Override
	public void loadTakeover(TakeoverRequest takeoverRequest) {
		// Only "featured" is served. Any other feature name fails at once through the callback,
		// without building an ad or making a request.
		if(takeoverRequest.getFeature().equals("featured")) {
			new AdmobInterstitialProxy(takeoverRequest);
		} else {
			TakeoverException exception = ExceptionManager.newException(TakeoverFeatureNotSupportedException.class, takeoverRequest.getFeature());
			takeoverRequest.getTakeoverEvent().addException(exception);
			takeoverRequest.getCallback().onFailTakeover(takeoverRequest.getTakeoverEvent(), exception);

		}

	}

	@Override
	public boolean isAvailable(TakeoverRequest takeoverRequest) {
		// Matches loadTakeover: any feature other than "featured" is never available, and
		// "featured" is available only while the context reports being online.
		return takeoverRequest.getFeature().equals("featured") ? this.getGalnofenContext().isOnline() : false;
	}

	@Override
	public TakeoverRequest setDefaultValues(TakeoverRequest takeoverRequest) {
		// A missing feature becomes "featured", so a request with no feature takes the one path
		// this plugin supports.
		if (takeoverRequest.getFeature() == null) {
			takeoverRequest.setFeature("featured");
		}
		return takeoverRequest;
	}

	@Override
	public TakeoverAvailability getAvailability(TakeoverRequest takeoverRequest) {
		// Availability is encoded as 1 or 0. Unlike isAvailable, it also requires isEnabled and
		// does not look at the feature.
		int available = this.getGalnofenContext().isOnline() && isEnabled() ? 1 : 0;
		return new TakeoverAvailability(available, false);
	}


	// Test devices are only registered when logging at debug level or more verbose
	private void configureAdRequestTargeting(AdRequest.Builder adRequestBuilder) {
		if (getLogLevel().compareTo(Logger.LogLevel.Debug) >= 0) {
			adRequestBuilder.addTestDevice(AdRequest.DEVICE_ID_EMULATOR);
			// Device ids come from the "testingDevices" envar, and an empty or missing array adds
			// only the emulator.
			for (String deviceId : this.getEnvarsValuesArray("testingDevices")) {
				adRequestBuilder.addTestDevice(deviceId);
			}
		}

		// The targeted-ads opt-out flag is passed as the child-directed flag on every banner and
		// interstitial request.
		adRequestBuilder.tagForChildDirectedTreatment(this.getGalnofenServices().getOptOut().isOptOutTargetedAds());

		// Keywords are added at every log level, unlike test devices.
		for (String keyword : this.getEnvarsValuesArray("keyword")) {
			adRequestBuilder.addKeyword(keyword);
		}

	}

	/**
	 * Returns an empty list when the key is missing or is not an array, so callers can loop over
	 * the result without a null check. An entry whose getString throws JSONException is logged and
	 * left out, so the list can be shorter than the array.
	 */
	private ArrayList<String> getEnvarsValuesArray(String key) {
		JSONArray arr = getEnvars().optJSONArray(key);
		ArrayList<String> retVal = new ArrayList<String>();
		if (arr != null) {
			for (int i = 0; i < arr.length(); i++) {
				try {
					retVal.add(arr.getString(i));
				} catch (JSONException e) {
					LOGGER.e(e);
				}
			}
		}
		return retVal;
	}



}
