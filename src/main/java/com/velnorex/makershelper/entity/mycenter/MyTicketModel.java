/*
 * Holds one activity ticket entry: aid, name, start time, weekday text, an int type, the entry fee
 * as a string and an int ticketStatus. All fields are read-only.
 */
package com.velnorex.makershelper.entity.mycenter;

import java.util.List;

public class MyTicketModel {
    private int aid;
    private String name;
    private String startTime;
    private String startTimeWeek;
    private int type;
    private String entryFee;
    private int ticketStatus;

    public int getAid() {
        return aid;
    }

    public String getName() {
        return name;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getStartTimeWeek() {
        return startTimeWeek;
    }

    public int getType() {
        return type;
    }

    public String getEntryFee() {
        return entryFee;
    }

    public int getTicketStatus() {
        return ticketStatus;
    }

    /**
     * Wrapper whose activityTicketVoList field holds the tickets. The list stays null when nothing
     * sets it.
     */
    public static class TicketModelList {
        private List<MyTicketModel> activityTicketVoList;

        public List<MyTicketModel> getActivityTicketVoList() {
            return activityTicketVoList;
        }
    }
}
