/*
 * DistributionAdapter that only swaps the constructor argument order, taking the Dictionary list
 * first and the activity second. All row behaviour comes from the parent.
 */
package com.velnorex.makershelper.adapter;

import android.app.Activity;

import com.velnorex.makershelper.adapter.mall.DistributionAdapter;
import com.velnorex.makershelper.entity.mall.Dictionary;

import java.util.List;

/**
 * 入学时间/学历弹窗列表：与 DistributionAdapter 相同的字典项列表，只是参数顺序不同。
 */
public class MTEntranceTimeAdapter extends DistributionAdapter {

    public MTEntranceTimeAdapter(List<Dictionary> result, Activity activity) {
        super(activity, result);
    }
}
