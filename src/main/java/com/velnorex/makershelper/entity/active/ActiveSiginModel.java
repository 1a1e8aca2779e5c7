/*
 * Carries a sign-in listing: participants for one page, an arrive count and paging data, each
 * behind a plain accessor pair.
 */
package com.velnorex.makershelper.entity.active;

import java.util.ArrayList;

public class ActiveSiginModel {

    private ArrayList<Participants> participants;
    /**
     * Stored on its own rather than computed from participants, so it can differ from that list's
     * size; it reads 0 until set.
     */
    private int arriveCount;
    private PageModel page;

    public ArrayList<Participants> getParticipants() {
        return participants;
    }

    public void setParticipants(ArrayList<Participants> participants) {
        this.participants = participants;
    }

    public int getArriveCount() {
        return arriveCount;
    }

    public void setArriveCount(int arriveCount) {
        this.arriveCount = arriveCount;
    }

    public PageModel getPage() {
        return page;
    }

    public void setPage(PageModel page) {
        this.page = page;
    }

}
