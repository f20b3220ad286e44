/*
 * Turns system Wi-Fi broadcasts into calls on a WiFiConnCallBack. It covers three kinds of event:
 * the radio being switched on or off, the detailed steps of a network connection, and supplicant
 * authentication errors. register creates one receiver per Context, subscribes it to the three
 * broadcast actions and remembers it in a static map; unregister takes it out of the map and
 * unsubscribes it. onReceive routes each intent to a state handler. That handler keeps an
 * isConnecting flag across broadcasts, so a finished connection is reported once per attempt.
 */
package com.jalvivio.enjoywifi.function.link;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import java.util.HashMap;
import java.util.Map;

public class WiFiStateReceiver extends BroadcastReceiver {
	private WiFiConnCallBack callBack;
	/**
	 * Keyed by Context, so register adds at most one receiver per Context and unregister can find
	 * the instance it must remove. An entry stays here until unregister is called with that same
	 * Context.
	 */
	private static Map<Context, WiFiStateReceiver> mReceiverMap = new HashMap<Context, WiFiStateReceiver>();
	private boolean isConnecting;
	public WiFiStateReceiver(WiFiConnCallBack callBack) {
		this.callBack=callBack;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())) {
			int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
			checkWifiState(wifiState);
		} 
		else if(intent.getAction().endsWith(WifiManager.NETWORK_STATE_CHANGED_ACTION)){
			NetworkInfo wifiInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
			NetworkInfo.DetailedState nowState = wifiInfo.getDetailedState();
			if (nowState != null) {
				checkNetworkConnect(nowState);
			}
		}
		// This is a separate if rather than an else-if, so supplicant intents are checked whatever
		// the branches above did. A missing error extra defaults to 0 and triggers no callback.
		if (intent.getAction().endsWith(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)) {
			int supl_err = intent.getIntExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, 0);
			if (supl_err == WifiManager.ERROR_AUTHENTICATING) {
				callBack.authError();
			}
		} 
		
	}
	
	private void checkWifiState(int state){
		// Intermediate states such as enabling, disabling and unknown fall through without any
		// callback.
		switch (state) {
		case WifiManager.WIFI_STATE_ENABLED:
			this.callBack.wifiEnabled();
			break;
		case WifiManager.WIFI_STATE_DISABLED:
			this.callBack.wifiDisAbled();
			break;
		}
	}
	
	/**
	 * connected() fires only after CONNECTING or OBTAINING_IPADDR has set isConnecting, and it
	 * clears the flag, so a repeated CONNECTED with no new attempt in between is not reported
	 * again.
	 */
	private void checkNetworkConnect(NetworkInfo.DetailedState state){
		 switch (state) {
         // SCANNING, AUTHENTICATING, SUSPENDED and BLOCKED are received but produce no callback
         // and leave isConnecting unchanged.
         case SCANNING:
             break;
         case CONNECTING:
        	 callBack.connecting();
        	 isConnecting=true;
             break;
         case AUTHENTICATING:
             break;
         case OBTAINING_IPADDR:
        	 callBack.getWifiIp();
        	 isConnecting=true;
             break;
         case CONNECTED:
        	 if(isConnecting){
        		 callBack.connected();
        		 isConnecting=false;
        	 }
             break;
         case SUSPENDED:
             break;
         case DISCONNECTING:
        	 callBack.disConnecting();
             break;
         case DISCONNECTED:
        	 callBack.disConnected();
             break;
         case FAILED:
        	 callBack.failed();
             break;
         case BLOCKED:
   		  break;
         }
	}
	

	public static void register(Context context,WiFiConnCallBack callBack){
		// A second register with the same Context is ignored, so the callback from the first call
		// stays in effect until unregister.
		if(!mReceiverMap.containsKey(context)){
			WiFiStateReceiver receiver=new WiFiStateReceiver(callBack);
			IntentFilter filter = new IntentFilter();
			filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
			filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
			filter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
			context.registerReceiver(receiver,filter);
			mReceiverMap.put(context, receiver);
		}
	}
	
	public static void unregister(Context context){
		// The entry is removed first and the receiver is unregistered only when an entry existed,
		// so a repeated or unmatched unregister does nothing.
		WiFiStateReceiver receiver=mReceiverMap.remove(context);
		if(receiver!=null){
			context.unregisterReceiver(receiver);
		}
	}
}
