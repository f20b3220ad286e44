/*
 * Carries one queued connect event between UserActionDaoImpl and the upload: date string, device
 * imei, user id, bssid, Wi-Fi type, signal level, event code and connect way. id is set by addItem
 * from the insert and by getAllUserActions from _id, and deleteUpdateSuccess deletes by it.
 */
package com.jalvivio.enjoywifi.db.bean;

/**
 * One Wi-Fi connect event (connectEvent 101..104) kept until it is uploaded. The list is sent as
 * JSON, so every field has a getter. id is the local row id.
 */
public class UserAction {

    /**
     * 0 until the action is stored or read back; -1 if the insert failed.
     */
    private long id;
    /**
     * Kept as text; stored and read back without parsing.
     */
    private String connectDate;
    private String connectorImei;
    private String connectorUid;
    private String bssid;
    private int wifiType;
    private int level;
    private int connectEvent;
    private int connectWay;

    public UserAction() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getConnectDate() {
        return connectDate;
    }

    public void setConnectDate(String connectDate) {
        this.connectDate = connectDate;
    }

    public String getConnectorImei() {
        return connectorImei;
    }

    public void setConnectorImei(String connectorImei) {
        this.connectorImei = connectorImei;
    }

    public String getConnectorUid() {
        return connectorUid;
    }

    public void setConnectorUid(String connectorUid) {
        this.connectorUid = connectorUid;
    }

    public String getBssid() {
        return bssid;
    }

    public void setBssid(String bssid) {
        this.bssid = bssid;
    }

    public int getWifiType() {
        return wifiType;
    }

    public void setWifiType(int wifiType) {
        this.wifiType = wifiType;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getConnectEvent() {
        return connectEvent;
    }

    public void setConnectEvent(int connectEvent) {
        this.connectEvent = connectEvent;
    }

    public int getConnectWay() {
        return connectWay;
    }

    public void setConnectWay(int connectWay) {
        this.connectWay = connectWay;
    }
}
