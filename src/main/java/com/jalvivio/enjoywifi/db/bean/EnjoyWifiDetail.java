/*
 * Carries one shared Wi-Fi entry: ssid and bssid, score, connection count, creation time, the
 * sharing device's imei, the user id and the flag. Only ssid is a public field; every other value
 * goes through its getter and setter.
 */
package com.jalvivio.enjoywifi.db.bean;

/**
 * One Wi-Fi the user shared (my shared Wi-Fi list). flag 1 marks a share that failed.
 */
public class EnjoyWifiDetail {

    public String ssid;
    private String bssid;
    private int score;
    private int connection_count;
    /** 毫秒时间戳 */
    private long creationDate;
    private String imei;
    private int flag;
    private long userId;

    public EnjoyWifiDetail() {
    }

    public String getBssid() {
        return bssid;
    }

    public void setBssid(String bssid) {
        this.bssid = bssid;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public int getConnection_count() {
        return connection_count;
    }

    public void setConnection_count(int connection_count) {
        this.connection_count = connection_count;
    }

    public long getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(long creationDate) {
        this.creationDate = creationDate;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        // 1 marks a failed share; no other value is given a meaning here.
        this.flag = flag;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }
}
