/*
 * Is a mutable holder with getters and setters for a linked activity's aid, small picture string,
 * name and sponsor. No setter checks its input, so any field can be null or 0.
 */
package com.velnorex.makershelper.entity.video;

/**
 * 视频所属的活动
 */
public class MTAboutVoModel {

    private int aid;
    private String smallPic;
    private String name;
    private String sponsor; //发起人名字

    public int getAid() {
        return aid;
    }

    public void setAid(int aid) {
        this.aid = aid;
    }

    public String getSmallPic() {
        return smallPic;
    }

    public void setSmallPic(String smallPic) {
        this.smallPic = smallPic;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSponsor() {
        return sponsor;
    }

    public void setSponsor(String sponsor) {
        this.sponsor = sponsor;
    }
}
