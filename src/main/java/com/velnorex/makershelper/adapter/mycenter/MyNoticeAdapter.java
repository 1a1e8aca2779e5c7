/*
 * MyMsgAdapter under its own name for the second-level notice list. It passes the context and
 * DetailList rows unchanged to the parent.
 */
package com.velnorex.makershelper.adapter.mycenter;

import android.content.Context;

import com.velnorex.makershelper.entity.mycenter.DetailList;

import java.util.List;

/**
 * 二级通知列表Adapter：行与 MyMsgAdapter 相同（图标、标题、内容、时间）。
 */
public class MyNoticeAdapter extends MyMsgAdapter {

    public MyNoticeAdapter(Context context, List<DetailList> noticeModels) {
        super(context, noticeModels);
    }
}
