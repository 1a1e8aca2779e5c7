/*
 * Three-field bean for the ticket QR content: activity id, holder uid and ticket number, each
 * stored and returned as set with no validation.
 */
package com.velnorex.makershelper.entity.active;

/**
 * 门票二维码内容 (QrModel.ACT): 活动Id, 持票人uid, 票号
 */
public class Model {

    /**
     * Unset int ids read as 0 rather than null.
     */
    private int aid;
    private int uid;
    private String ticket;

    public int getAid() {
        return aid;
    }

    public void setAid(int aid) {
        this.aid = aid;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getTicket() {
        return ticket;
    }

    public void setTicket(String ticket) {
        this.ticket = ticket;
    }
}
