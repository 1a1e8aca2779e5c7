/*
 * Everything shown for one of the user's tickets: the activity name, times, place, cover picture
 * and fee terms, plus the ticket number and its check state. Times stay as unparsed strings and
 * the fee is a double. Every field has a setter, and nothing is derived.
 */
package com.velnorex.makershelper.entity.active;

/**
 * activity/look/ticket 的返回: 我的门票
 */
public class TicketModel {

    private String name;
    /**
     * Issue, start and end times are plain strings, so no time zone or format is applied here.
     */
    private String issueTime;
    private String startTime;
    private String endTime;
    private String place;
    private String bigPic;
    private String feeExplain;
    /**
     * Kept as a String, so it is compared with equals, not ==.
     */
    private String ticket; //票号
    private int type; //0 免费 1 众筹
    /**
     * Stored independently of type, so a type of 0 does not force this to zero in this class.
     */
    private double entryFee;
    /**
     * Compare by value. When never set, the int default 0 applies.
     */
    private int ticketStatus; //1 已验票 2 活动已取消

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIssueTime() {
        return issueTime;
    }

    public void setIssueTime(String issueTime) {
        this.issueTime = issueTime;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getPlace() {
        return place;
    }

    public void setPlace(String place) {
        this.place = place;
    }

    public String getBigPic() {
        return bigPic;
    }

    public void setBigPic(String bigPic) {
        this.bigPic = bigPic;
    }

    public String getFeeExplain() {
        return feeExplain;
    }

    public void setFeeExplain(String feeExplain) {
        this.feeExplain = feeExplain;
    }

    public String getTicket() {
        return ticket;
    }

    public void setTicket(String ticket) {
        this.ticket = ticket;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public double getEntryFee() {
        return entryFee;
    }

    public void setEntryFee(double entryFee) {
        this.entryFee = entryFee;
    }

    public int getTicketStatus() {
        return ticketStatus;
    }

    public void setTicketStatus(int ticketStatus) {
        this.ticketStatus = ticketStatus;
    }
}
