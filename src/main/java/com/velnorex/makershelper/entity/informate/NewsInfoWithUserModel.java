/*
 * The current user's praise and collect flags for one news item, plus its praise count, with no
 * logic.
 */
package com.velnorex.makershelper.entity.informate;

/**
 * news/newsInfo 的返回: 当前用户对该资讯的状态
 */
public class NewsInfoWithUserModel {

    /**
     * The count is independent of isPraise; setting the flag through its setter does not change
     * this number.
     */
    private int praiseNum;
    private int isPraise; //1 已点赞
    private int isCollect; //1 已收藏

    public int getPraiseNum() {
        return praiseNum;
    }

    public void setPraiseNum(int praiseNum) {
        this.praiseNum = praiseNum;
    }

    public int getIsPraise() {
        return isPraise;
    }

    public void setIsPraise(int isPraise) {
        this.isPraise = isPraise;
    }

    public int getIsCollect() {
        return isCollect;
    }

    public void setIsCollect(int isCollect) {
        this.isCollect = isCollect;
    }
}
