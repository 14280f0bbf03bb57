/*
 * Listens for Android connectivity broadcasts and passes the refreshed network state to the
 * library's registered callbacks. The receiver is registered in onCreate and removed in onDestroy.
 * Each broadcast first refreshes the shared NetworkStatus. Once the library is ready, it notifies
 * a system-channel status callback and a default-channel online/offline callback, but only on the
 * first ready broadcast or when the online flag has changed.
 */
package galnofen.android.impl.services;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;

import galnofen.android.Callback;
import galnofen.android.DetectNetworkConnectivityChangeCallback;
import galnofen.android.impl.GalnofenInternal;
import galnofen.android.impl.NetworkStatus;
import galnofen.android.impl.UpdateNetworkStatusCallback;
import galnofen.android.impl.callback.CallbackCenter;
import galnofen.android.impl.plugin.callbacks.ActivityLifecycleCallback;
import galnofen.android.impl.plugin.callbacks.CallbackChangeCallback;
import galnofen.android.impl.util.Logger;

public class NetworkStatusHandler implements
		CallbackChangeCallback,
		ActivityLifecycleCallback{
	
	private final static Logger log = new Logger(NetworkStatusHandler.class);
	
	private Context context;
	private NetworkStatus networkStatus;
	private BroadcastReceiver broadcastReceiver;
	private IntentFilter filter;

	/**
	 * Null until the first broadcast is handled while Galnofen is ready, so that first one always
	 * notifies listeners even without a change.
	 */
	private Boolean lastIsOnline = null;
	
	/**
	 * The NetworkStatus built here is the one updated by every broadcast and returned by
	 * getNetworkStatus, so holders of that object see later changes.
	 */
	public NetworkStatusHandler(Context context) {
		this.context = context;
		this.networkStatus = new NetworkStatus(context);
	}
	
	public void registerReceiver(){
		// The receiver and filter are built only when none exists. unregisterReceiver clears the
		// receiver, so the next registration builds a fresh one.
		if(broadcastReceiver == null){
			filter = new IntentFilter();
			filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
			broadcastReceiver = new BroadcastReceiver() {

				@Override
				public void onReceive(Context context, Intent intent) {
					// Only connectivity changes trigger a refresh. The outer method is reached
					// through NetworkStatusHandler.this because this inner onReceive has the same
					// name.
					if(intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION))
						NetworkStatusHandler.this.onReceive();
				}
			};
		}
		context.registerReceiver(broadcastReceiver, filter);
	}
	
	public void unregisterReceiver(){
		if(broadcastReceiver != null){
			context.unregisterReceiver(broadcastReceiver);
			// Clearing the field makes a second unregister do nothing instead of passing an
			// unregistered receiver to Context.unregisterReceiver.
			broadcastReceiver = null;
		}
	}
	
	private void onReceive(){
		// The status is updated before broadcasting, so listeners get the new values.
		networkStatus.update();
		broadcastNetworkStatus();
	}

	private void broadcastNetworkStatus() {
		try{
			// Broadcasts arriving before Galnofen is ready are dropped without touching
			// lastIsOnline, so the first ready broadcast still counts as the initial one.
			if(GalnofenInternal.isReady()){
				CallbackCenter callbackCenter = GalnofenInternal.getInstance().getGalnofenServices().getCallbackCenter();
				if(lastIsOnline == null){
					lastIsOnline = networkStatus.isOnline();
					// The system channel gets the whole NetworkStatus object. The default channel
					// gets only the online flag.
					callbackCenter.getCallback(UpdateNetworkStatusCallback.class, callbackCenter.getChannelManager().getSystemChannel()).onUpdateNetworkStatus(networkStatus);					
					callbackCenter.getCallback(DetectNetworkConnectivityChangeCallback.class, callbackCenter.getChannelManager().getDefaultChannel()).onDetectNetworkConnectivityChange(networkStatus.isOnline());
				} else {
					// For example, with lastIsOnline true, an offline broadcast notifies both
					// callbacks and stores false. A second offline broadcast then notifies nobody.
					if(lastIsOnline != networkStatus.isOnline()){
						lastIsOnline = networkStatus.isOnline();
						callbackCenter.getCallback(UpdateNetworkStatusCallback.class, callbackCenter.getChannelManager().getSystemChannel()).onUpdateNetworkStatus(networkStatus);					
						callbackCenter.getCallback(DetectNetworkConnectivityChangeCallback.class, callbackCenter.getChannelManager().getDefaultChannel()).onDetectNetworkConnectivityChange(networkStatus.isOnline());
					}
				}
			}
		}catch(Exception e){
			// Failures in the channel lookup or in a listener are logged at debug level and
			// dropped, so they do not escape the broadcast receiver.
			log.d(e);
		}
	}

	public NetworkStatus getNetworkStatus(){
		return networkStatus;
	}
	
	@Override
	public void onCallbackAdd(Callback callback) {
		// A newly added status listener gets the current state at once instead of waiting for a
		// change. This does not touch lastIsOnline.
		if(callback instanceof UpdateNetworkStatusCallback)
			((UpdateNetworkStatusCallback)callback).onUpdateNetworkStatus(networkStatus);
	}
	
	@Override
	public void onCallbackRemove(Callback callback) {
		
	}

	@Override
	public void onCreate(Activity activity, Bundle savedInstanceState) {
		this.registerReceiver();
	}

	@Override
	public void onStart(Activity activity) {
		
	}

	@Override
	public void onResume(Activity activity) {
		
	}

	@Override
	public void onPause(Activity activity) {
		
	}

	@Override
	public void onStop(Activity activity) {
		
	}

	@Override
	public void onDestroy(Activity activity) {
		this.unregisterReceiver();
	}

	@Override
	public void onRestart(Activity activity) {
		
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		
	}

	@Override
	public void onActivityResult(Activity activity, int requestCode,
			int resultCode, Intent data) {
		
	}
}
