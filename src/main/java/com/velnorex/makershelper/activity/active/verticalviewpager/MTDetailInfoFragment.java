/*
 * Supplies a static page for the vertical pager: it only inflates its layout, passing a null
 * parent so no container layout params are applied.
 */
package com.velnorex.makershelper.activity.active.verticalviewpager;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velnorex.makershelper.R;

public class MTDetailInfoFragment extends Fragment  {

    public static MTDetailInfoFragment newInstance(){
        return new MTDetailInfoFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_detail_info_layout ,null);
    }
}
