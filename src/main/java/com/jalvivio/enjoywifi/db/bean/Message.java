/*
 * Holds a message's id, title, creation time, device imei, type and read state. The five-argument
 * constructor fills all but is_click, which therefore starts at 0, not read. The empty constructor
 * and the setters let fastjson build it.
 */
package com.jalvivio.enjoywifi.db.bean;

/**
 * One entry of the message list; parsed by fastjson from the notify timeline. Local messages
 * use ids 101 and 102.
 */
public class Message {

    private long id;
    private String title;
    /** 毫秒时间戳 */
    private long created_at;
    private String imei;
    private int type;
    /** 1 = read */
    private int is_click;

    public Message() {
    }

    public Message(long id, String title, long created_at, String imei, int type) {
        this.id = id;
        this.title = title;
        this.created_at = created_at;
        this.imei = imei;
        this.type = type;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public long getCreated_at() {
        return created_at;
    }

    public void setCreated_at(long created_at) {
        this.created_at = created_at;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getIs_click() {
        return is_click;
    }

    public void setIs_click(int is_click) {
        this.is_click = is_click;
    }
}
