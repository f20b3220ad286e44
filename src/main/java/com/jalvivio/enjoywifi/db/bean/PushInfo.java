/*
 * Plain holder of one banner's id, title, subtitle, picture url and target url, each with a getter
 * and setter; the empty constructor leaves the strings null and id 0.
 */
package com.jalvivio.enjoywifi.db.bean;

/**
 * A recommended page (banner) shown on the link screen; url "http://pointsmall.com" stands for
 * the points mall.
 */
public class PushInfo {

    private int id;
    private String title;
    private String subtitle;
    private String picUrl;
    private String url;

    public PushInfo() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
