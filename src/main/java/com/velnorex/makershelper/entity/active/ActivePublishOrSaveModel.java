/*
 * Single mutable int holder with a getter and a setter for aid.
 */
package com.velnorex.makershelper.entity.active;

/**
 * activity/createOrUpdateActivity 的返回
 */
public class ActivePublishOrSaveModel {

    private int aid; //保存或发布后的活动Id

    public int getAid() {
        return aid;
    }

    public void setAid(int aid) {
        this.aid = aid;
    }
}
