package com.jalvivio.enjoywifi.function.link;

/**
 * A scanned network as uploaded to the server (UPLOAD_WIFI_ITEMS, GET_VERIFY_WIFI_LIST).
 * wifiType: 0 password, 1 needs a web login, 3 open, 8 enterprise.
 */
public class UpdateWifiInfo {
	public String bssid;
	public String ssid;
	public String capabilities;
	public int frequency;
	public int level;
	public int weight;
	public int wifiType;
	public double latitude;
	public double longitude;

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}
}
