package com.jalvivio.enjoywifi.db.bean;

/**
 * How long the device stayed on one Wi-Fi: startTime and endTime in milliseconds (endTime 0 while
 * still connected). Kept per bssid until uploaded.
 */
public class WifiConnInfo {

    private String bssid;
    private String ssid;
    private long startTime;
    private long endTime;

    public WifiConnInfo() {
    }

    public String getBssid() {
        return bssid;
    }

    public void setBssid(String bssid) {
        this.bssid = bssid;
    }

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }
}
