package com.jalvivio.enjoywifi.db.bean;

/**
 * A message with its text (brief_desc) and optional picture, as the notify detail request returns
 * it. picUrl is not stored in the local MessageDetail table.
 */
public class MessageDetail extends Message {

    private String brief_desc;
    private String picUrl;

    public MessageDetail() {
    }

    public MessageDetail(long id, String title, long created_at, String imei, int type, String brief_desc) {
        super(id, title, created_at, imei, type);
        this.brief_desc = brief_desc;
    }

    public String getBrief_desc() {
        return brief_desc;
    }

    public void setBrief_desc(String brief_desc) {
        this.brief_desc = brief_desc;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }
}
