/*
 * Connects the framework's plugin callbacks to the Facebook SDK's app-events logger. init reads
 * "appId" from the envars, and only when it is present does it start the SDK, activate the app for
 * the current activity, create the logger and apply the opt-out setting. Activity resume and pause
 * activate and deactivate the app with the stored appId. Completed purchases and reported app
 * events are forwarded to the logger, which stays null without an appId, so those paths then do
 * nothing. App event names are translated through the "events" object in the envars.
 */
package galnofen.android.impl.plugins;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.AppEventsLogger;
import com.facebook.FacebookException;
import com.facebook.Settings;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import galnofen.android.CallbackContext;
import galnofen.android.appevent.ReportAppEventCallback;
import galnofen.android.appevent.impl.TrackIapCallback;
import galnofen.android.appevent.impl.TrackIapInfo;
import galnofen.android.impl.OptOutChangeCallback;
import galnofen.android.impl.optout.ChildSafe;
import galnofen.android.impl.plugin.BasePlugin;
import galnofen.android.impl.plugin.anotations.Plugin;
import galnofen.android.impl.plugin.callbacks.ActivityLifecycleCallback;
import galnofen.android.impl.util.Logger;
import galnofen.android.impl.util.Mappings;

import org.json.JSONObject;

/**
 * FacebookadPlugin Defination
 * Plugin:Facebookad
 * Version:5.3.0
 */
@ChildSafe
@Plugin(preload = true, version = "5.3.0")
public class FacebookadPlugin extends BasePlugin implements galnofen.android.impl.plugin.interfaces.Plugin, 
        ActivityLifecycleCallback, 
        ReportAppEventCallback,
        TrackIapCallback,
        OptOutChangeCallback
{
    private static final Logger LOGGER = new Logger(FacebookadPlugin.class);
    private String appId;
    private AppEventsLogger appEventsLogger; 
    
    /**
     * Plugin init method.
     */
    @Override
    public void init() {
        // A null fallback means a missing "appId" key leaves the field null, so all SDK setup
        // below is skipped.
        this.appId = getEnvars().optString("appId", null);
        if (this.appId != null) {
            Settings.sdkInitialize(getGalnofenContext().getContext().getApplicationContext());
            AppEventsLogger.activateApp(getGalnofenServices().getActivityLifecycleHandler().getCurrentActivity(), this.appId);
            this.appEventsLogger = AppEventsLogger.newLogger(getGalnofenServices().getActivityLifecycleHandler().getCurrentActivity(), this.appId);
            // Applies the current data-usage limit once at startup; later changes arrive through
            // the onOptOutChange callback.
            onOptOutChange();
        }
    }
    
    @Override
    public void onResume(final Activity activity){
        super.onResume(activity);
        AppEventsLogger.activateApp(activity, this.appId);
    }
    
    @Override
    public void onPause(final Activity activity){
        super.onPause(activity);
        AppEventsLogger.deactivateApp(activity, this.appId);
    }
    
    @Override
    public void onPurchaseEventRequest(final TrackIapInfo iapInfo) {
        
    }
    
    @Override
    public void onPurchaseEventComplete(final TrackIapInfo iapInfo) {
        final JSONObject envars = getEnvars();
        // "trackIap" defaults to true, so purchases are logged unless the envars turn it off.
        final boolean trackIap = envars.optBoolean("trackIap", true);
        if (trackIap && this.appEventsLogger != null) {
            final String currency = iapInfo.getCurrency();
            if (currency != null) {
                try {
                    // Currency.getInstance throws IllegalArgumentException for a code it does not
                    // know, so an unknown code is logged and the purchase dropped before
                    // logPurchase; a null currency skips the purchase silently.
                    Currency.getInstance(currency);
                } catch (IllegalArgumentException ex) {
                    LOGGER.d("Facebookad : currency code not supported");
                    return;
                }
                
                // The bundle carries the store SKU as the content id and the purchased quantity as
                // the item count.
                final Bundle parameters = new Bundle();
                parameters.putString("fb_content_type", "product");
                parameters.putString("fb_content_id", iapInfo.getAppStoreSku());
                parameters.putInt("fb_num_items", iapInfo.getQuantity());
                this.appEventsLogger.logPurchase(BigDecimal.valueOf(iapInfo.getPrice()), Currency.getInstance(currency), parameters);
                LOGGER.d("Facebookad : iap tracked");
            }
        }
    }
    
    @Override
    public void onPurchaseEventCancel(final TrackIapInfo iapInfo) {
        
    }
    
    @Override
    public void onPurchaseEventFail(final TrackIapInfo iapInfo, final HashMap<String, String> err) {
        
    }
    
    @Override
    public void onRestoreEventRequest() {
        
    }
    
    @Override
    public void onRestoreEventComplete(final HashMap<String, String> sku) {
        
    }
    
    @Override
    public void onRestoreEventFail(final HashMap<String, String> err) {
        
    }
    
    @Override
    public void onReportAppEvent(final String eventName, final Map<String, String> data, final Activity activity, final CallbackContext callbackContext) {
        // The framework event name is mapped through the envars; when the mapping yields null the
        // event is not sent.
        final String event = getEventCodes(eventName);
        if (this.appEventsLogger != null && event != null) {
            try {
                final Bundle bundle = new Bundle();
                // Every data entry is copied as a string parameter; null or empty data sends the
                // event with an empty bundle.
                if (data != null && data.size() > 0) {
                    final Set<String> keys = data.keySet();
                    for (String key : keys) {
                        final String value = data.get(key);
                        bundle.putString(key, value);
                    }
                }
                
                this.appEventsLogger.logEvent(event, bundle);
                LOGGER.d("Facebookad : event tracked");
            } catch (FacebookException ex) {
                
                // A FacebookException from logging is only logged, so it never reaches the caller
                // of onReportAppEvent.
                LOGGER.d(ex.getMessage());
                
            }
        }
    }
    
    @Override
    public void onOptOutChange() {
        // Passes the framework's limit-data-usage flag to the SDK settings; called from init and
        // on each opt-out change.
        Settings.setLimitEventAndDataUsage(getGalnofenContext().getContext(), 
                getGalnofenServices().getOptOut().isLimitDataUsage());
    }
    
    /**
     * Builds a fresh Mappings from the "events" object of the envars on each call; optJSONObject
     * gives null when that key is absent.
     */
    private String getEventCodes(final String agEvent) {
        final JSONObject envars = this.getEnvars();
        final JSONObject events  = envars.optJSONObject("events");
        final Mappings<String> namesMap = new Mappings<String>(events);
        
        return namesMap.map(agEvent);
    }
    
}
