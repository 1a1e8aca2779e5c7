/*
 * Passes the activity and Dictionary list straight to PopupAdapter and adds no behaviour.
 * MTEntranceTimeAdapter builds on this class.
 */
package com.velnorex.makershelper.adapter.mall;

import android.app.Activity;

import com.velnorex.makershelper.adapter.PopupAdapter;
import com.velnorex.makershelper.entity.mall.Dictionary;

import java.util.List;

/**
 * 字典项列表（配送方式等），与 PopupAdapter 相同：每行显示 dictValue。
 */
public class DistributionAdapter extends PopupAdapter {

    public DistributionAdapter(Activity activity, List<Dictionary> dictionaries) {
        super(activity, dictionaries);
    }
}
