/*
 * ProvinceAdapter with the constructor arguments reversed, list first and activity second. Rows
 * and behaviour come from the parent.
 */
package com.velnorex.makershelper.adapter;

import android.app.Activity;

import com.velnorex.makershelper.entity.province.ProvinceModel;

import java.util.List;

/**
 * 地区选择弹窗列表：与 ProvinceAdapter 相同，只是参数顺序不同。
 */
public class MTProvinceListAdapter extends ProvinceAdapter {

    public MTProvinceListAdapter(List<ProvinceModel> result, Activity activity) {
        super(activity, result);
    }
}
