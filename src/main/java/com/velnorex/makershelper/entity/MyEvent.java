/*
 * Event object carrying a message string and, optionally, an ActivityDetailInfoModel; both are
 * fixed at construction because there are no setters.
 */
package com.velnorex.makershelper.entity;

import com.velnorex.makershelper.entity.active.ActivityDetailInfoModel;

public class MyEvent {

    private String mMsg;

    private ActivityDetailInfoModel data;

    /**
     * With this constructor data stays null, so getData returns null.
     */
    public  MyEvent(String msg){
        mMsg = msg;
    }

    public MyEvent(String mMsg, ActivityDetailInfoModel data) {
        this.mMsg = mMsg;
        this.data = data;
    }

    public ActivityDetailInfoModel getData() {
        return data;
    }

    public String getMsg() {
        return mMsg;
    }
}
