package com.jalvivio.enjoywifi.function.link;

/**
 * Wi-Fi radio, connection and supplicant events, delivered by WiFiStateReceiver.
 */
public interface WiFiConnCallBack {
	void connecting();

	void getWifiIp();

	void connected();

	void disConnecting();

	void disConnected();

	void failed();

	void wifiEnabled();

	void wifiDisAbled();

	void authError();
}
