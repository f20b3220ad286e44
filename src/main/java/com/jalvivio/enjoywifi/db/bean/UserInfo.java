/*
 * Plain holder for one row of the UserInfo table that UserDBHelper creates, with one field per
 * column. The accessors read and write the fields with no checks, and setBm keeps the given array
 * reference rather than a copy.
 */
package com.jalvivio.enjoywifi.db.bean;

/**
 * The locally stored user row: id, phone number, nickname and avatar bytes (bm).
 */
public class UserInfo {

    /**
     * Primary key of the UserInfo table, stored as TEXT, so each id maps to at most one row.
     */
    private String id;
    private String phone_number;
    private String user_name;
    /** 头像 */
    private byte[] bm;

    public UserInfo() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPhone_number() {
        return phone_number;
    }

    public void setPhone_number(String phone_number) {
        this.phone_number = phone_number;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public byte[] getBm() {
        return bm;
    }

    public void setBm(byte[] bm) {
        this.bm = bm;
    }
}
