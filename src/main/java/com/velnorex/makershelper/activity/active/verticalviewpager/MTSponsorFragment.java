/*
 * Inflates the same detail layout the tab fragment fills, but binds no data to it, so the page
 * shows only what the layout itself holds; no parent is passed.
 */
package com.velnorex.makershelper.activity.active.verticalviewpager;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velnorex.makershelper.R;

//活动详情
public class MTSponsorFragment extends Fragment  {

    public static MTSponsorFragment newInstance(){
        return new MTSponsorFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_active_detail ,null);
    }
}
