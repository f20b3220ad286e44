/*
 * Plain holder for one Wi-Fi card, with fields in the same order as the columns of the
 * WiFiCardInfo table in CardDBHelper. CardDBHelper's comment says rows are inserted by position,
 * so a field added or moved here needs the matching column change there. The accessors only read
 * and write the fields and apply no checks or conversions.
 */
package com.jalvivio.enjoywifi.db.bean;

/**
 * A free Wi-Fi card from the card list. status: 18 allocated, 15 in use, 20 used up, -1 failed.
 * password is DES encoded. endTime is computed locally (see CardInfoDaoImpl.insertList).
 */
public class WiFiCardInfo {

    private String account;
    private long alloatUid;
    private long creationDate;
    /** 小时 */
    private int duration;
    /**
     * The card's own id from the list. In the table it lives in the id column, apart from the
     * autoincrement _id row key, so the two numbers differ.
     */
    private long id;
    private int operatorId;
    /**
     * Kept in its encoded form; nothing in this class decodes it.
     */
    private String password;
    private String picUrl;
    private int status;
    private long surplusSecond;
    private String titleEn;
    private String titleYn;
    /**
     * Like creationDate, this is a long, and it maps to an INTEGER column that holds the full
     * 64-bit value.
     */
    private long useDate;
    private long endTime;

    /**
     * A new card starts with status 0, which is none of the listed status codes, and with endTime
     * 0 until it is computed.
     */
    public WiFiCardInfo() {
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public long getAlloatUid() {
        return alloatUid;
    }

    public void setAlloatUid(long alloatUid) {
        this.alloatUid = alloatUid;
    }

    public long getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(long creationDate) {
        this.creationDate = creationDate;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getOperatorId() {
        return operatorId;
    }

    public void setOperatorId(int operatorId) {
        this.operatorId = operatorId;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getSurplusSecond() {
        return surplusSecond;
    }

    public void setSurplusSecond(long surplusSecond) {
        this.surplusSecond = surplusSecond;
    }

    public String getTitleEn() {
        return titleEn;
    }

    public void setTitleEn(String titleEn) {
        this.titleEn = titleEn;
    }

    public String getTitleYn() {
        return titleYn;
    }

    public void setTitleYn(String titleYn) {
        this.titleYn = titleYn;
    }

    public long getUseDate() {
        return useDate;
    }

    public void setUseDate(long useDate) {
        this.useDate = useDate;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }
}
