/*
 * Result of scanning a ticket: which activity and holder it belongs to, the holder's name and
 * photo, the ticket number, the activity name and its check state. There is no logic beyond field
 * access.
 */
package com.velnorex.makershelper.entity.active;

/**
 * activity/scan/ticket 的返回: 扫到的门票及其持有人
 */
public class ScanBackModel {

    private int aid; //活动Id
    private int uid; //持票人
    private String name; //持票人姓名
    /**
     * Photo address string, null until set.
     */
    private String photo;
    private String ticket; //票号
    /**
     * As a primitive int, an unset status reads 0, which the field comment counts as not yet
     * checked. Callers must not treat a missing value as already checked.
     */
    private int ticketStatus; //0 未验 1 已验 2 活动已取消
    private String activityName;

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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getTicket() {
        return ticket;
    }

    public void setTicket(String ticket) {
        this.ticket = ticket;
    }

    public int getTicketStatus() {
        return ticketStatus;
    }

    public void setTicketStatus(int ticketStatus) {
        this.ticketStatus = ticketStatus;
    }

    public String getActivityName() {
        return activityName;
    }

    public void setActivityName(String activityName) {
        this.activityName = activityName;
    }
}
