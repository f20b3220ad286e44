package com.jalvivio.enjoywifi.function.link;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiEnterpriseConfig;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvivio.enjoywifi.R;
import com.jalvivio.enjoywifi.util.WifiStateUtil;

import java.lang.reflect.Method;
import java.util.List;

/**
 * Wraps WifiManager: scanning, saved configurations, connecting by list type, the radio switch
 * and the hotspot switch.
 */
public class WifiAdmin {
	private WifiManager mWifiManager;
	private List<ScanResult> mWifiList;
	/**
	 * Saved configurations as of the last startScan; callers may replace the list after removing a
	 * network.
	 */
	public List<WifiConfiguration> mWifiConfigurations;

	public WifiAdmin(Context context) {
		mWifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	}

	public void openWifi() {
		if (!mWifiManager.isWifiEnabled()) {
			mWifiManager.setWifiEnabled(true);
		}
	}

	public void closeWifi() {
		if (mWifiManager.isWifiEnabled()) {
			mWifiManager.setWifiEnabled(false);
		}
	}

	/**
	 * One of WifiManager.WIFI_STATE_*.
	 */
	public int checkState() {
		return mWifiManager.getWifiState();
	}

	/**
	 * Starts a scan and keeps the latest results and saved configurations for getWifiList and
	 * getConfiguration.
	 */
	public void startScan(Context context) {
		mWifiManager.startScan();
		mWifiList = mWifiManager.getScanResults();
		mWifiConfigurations = mWifiManager.getConfiguredNetworks();
	}

	public List<ScanResult> getWifiList() {
		return mWifiList;
	}

	public List<WifiConfiguration> getConfiguration() {
		return mWifiConfigurations;
	}

	/**
	 * True when the current connection is the network named ssid.
	 */
	public boolean isConnect(String ssid) {
		WifiInfo info = mWifiManager.getConnectionInfo();
		return info != null && info.getSSID() != null && info.getSSID().replace("\"", "").equals(ssid);
	}

	/**
	 * Network id of the current connection, -1 when there is none.
	 */
	public int getNetWordId() {
		WifiInfo info = mWifiManager.getConnectionInfo();
		return info == null ? -1 : info.getNetworkId();
	}

	/**
	 * The saved configuration for ssid, or null.
	 */
	public WifiConfiguration isExsits(String ssid) {
		List<WifiConfiguration> existingConfigs = mWifiManager.getConfiguredNetworks();
		if (existingConfigs == null) {
			return null;
		}
		for (WifiConfiguration config : existingConfigs) {
			if (config.SSID != null && config.SSID.equals("\"" + ssid + "\"")) {
				return config;
			}
		}
		return null;
	}

	/**
	 * Connects with a configuration built from the entry's security (WEP, WPA-PSK, EAP or open)
	 * and its password (and username for EAP), replacing any saved one for the same SSID.
	 */
	public void connect(WifiInfoMgr.EnjoyWifiInfo info) {
		openWifi();
		addAndEnable(createWifiConfig(info, getSecurity(info)));
	}

	/**
	 * Connects to an open network (open hotspots, web-login hotspots, @wifi.id).
	 */
	public void connectSpecificAP(WifiInfoMgr.EnjoyWifiInfo info) {
		openWifi();
		addAndEnable(createWifiConfig(info, 3));
	}

	/**
	 * Connects through the configuration already saved for ssid.
	 */
	public void connetionConfiguration(String ssid) {
		openWifi();
		WifiConfiguration config = isExsits(ssid);
		if (config != null) {
			mWifiManager.enableNetwork(config.networkId, true);
			mWifiManager.reconnect();
		}
	}

	/**
	 * Disconnects and disables the entry's saved configuration, so the device does not rejoin it
	 * by itself.
	 */
	public void disConnectionWifi(WifiInfoMgr.EnjoyWifiInfo info) {
		WifiConfiguration config = isExsits(info.ssid);
		if (config != null) {
			mWifiManager.disableNetwork(config.networkId);
		}
		mWifiManager.disconnect();
	}

	/**
	 * Forgets the entry's network: removes its saved configuration and saves the list.
	 */
	public void delWifiConfiguration(WifiInfoMgr.EnjoyWifiInfo info) {
		WifiConfiguration config = isExsits(info.ssid);
		if (config != null) {
			mWifiManager.removeNetwork(config.networkId);
			mWifiManager.saveConfiguration();
		}
		mWifiConfigurations = mWifiManager.getConfiguredNetworks();
	}

	/**
	 * Switches the portable hotspot through the hidden WifiManager method; failures are only
	 * logged.
	 */
	public void setWifiApEnabled(boolean enabled) {
		try {
			Method method = mWifiManager.getClass().getMethod("setWifiApEnabled", WifiConfiguration.class, boolean.class);
			method.invoke(mWifiManager, null, enabled);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Follows the mobile signal: the level icon shows the signal level and the text the operator
	 * name.
	 */
	public void listerGPSLevel(final Activity activity, final TextView textView, final ImageView imageView) {
		final TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		tm.listen(new PhoneStateListener() {
			@Override
			public void onSignalStrengthsChanged(SignalStrength signalStrength) {
				super.onSignalStrengthsChanged(signalStrength);
				int level = signalStrength.getLevel();
				if (level >= 4) {
					imageView.setImageResource(R.drawable.enjoy_wifi_headview_level4);
				} else if (level == 3) {
					imageView.setImageResource(R.drawable.enjoy_wifi_headview_level3);
				} else if (level == 2) {
					imageView.setImageResource(R.drawable.enjoy_wifi_headview_level2);
				} else {
					imageView.setImageResource(R.drawable.enjoy_wifi_headview_level1);
				}
				String operator = tm.getNetworkOperatorName();
				if (operator != null && operator.length() > 0) {
					textView.setText(operator);
				}
			}
		}, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
	}

	/**
	 * Security as a WifiStateUtil.getWifiType code (3 open, 5 WEP, 6 WPA-PSK, 8 EAP): from the
	 * scan capabilities when known, else from the list type (0 shared WPA, 1 shared WEP).
	 */
	private static int getSecurity(WifiInfoMgr.EnjoyWifiInfo info) {
		if (info.capabilities != null) {
			return WifiStateUtil.getWifiType(info.capabilities);
		}
		if (info.type == 0) {
			return 6;
		}
		if (info.type == 1) {
			return 5;
		}
		return info.type;
	}

	private WifiConfiguration createWifiConfig(WifiInfoMgr.EnjoyWifiInfo info, int security) {
		WifiConfiguration config = new WifiConfiguration();
		config.SSID = "\"" + info.ssid + "\"";
		if (security == 5) {
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
			config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
			config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
			// 10, 26 or 58 hex digits are a raw key; anything else is an ASCII key.
			String password = info.password == null ? "" : info.password;
			int len = password.length();
			if ((len == 10 || len == 26 || len == 58) && password.matches("[0-9A-Fa-f]*")) {
				config.wepKeys[0] = password;
			} else {
				config.wepKeys[0] = "\"" + password + "\"";
			}
			config.wepTxKeyIndex = 0;
		} else if (security == 6) {
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
			config.preSharedKey = "\"" + info.password + "\"";
		} else if (security == 8) {
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_EAP);
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.IEEE8021X);
			WifiEnterpriseConfig enterpriseConfig = new WifiEnterpriseConfig();
			enterpriseConfig.setEapMethod(WifiEnterpriseConfig.Eap.PEAP);
			enterpriseConfig.setPhase2Method(WifiEnterpriseConfig.Phase2.MSCHAPV2);
			enterpriseConfig.setIdentity(info.username);
			enterpriseConfig.setPassword(info.password);
			config.enterpriseConfig = enterpriseConfig;
		} else {
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		}
		return config;
	}

	/**
	 * Replaces any saved configuration for the same SSID, then joins the new one.
	 */
	private void addAndEnable(WifiConfiguration config) {
		WifiConfiguration old = isExsits(config.SSID.substring(1, config.SSID.length() - 1));
		if (old != null) {
			mWifiManager.removeNetwork(old.networkId);
		}
		int netId = mWifiManager.addNetwork(config);
		mWifiManager.enableNetwork(netId, true);
		mWifiManager.saveConfiguration();
		mWifiManager.reconnect();
	}
}
