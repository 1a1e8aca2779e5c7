/*
 * Shows an activity's detail text and pictures inside a tab, fed by "update_detail" events from
 * the EventBus rather than by fragment arguments. The fragment registers in onCreate and
 * unregisters in onDestroy, so an event can arrive while no view exists. In that case the handler
 * only stores the model, and onCreateView replays it once the views are bound. reloadView switches
 * between an empty-state view and the content layout, and rebuilds one picture row per image URL.
 */
package com.velnorex.makershelper.activity.active.slidingtablayout.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.velnorex.makershelper.R;
import com.velnorex.makershelper.entity.MyEvent;
import com.velnorex.makershelper.entity.active.ActivityDetailInfoModel;
import com.velnorex.makershelper.fragment.BaseFragment;
import com.velnorex.makershelper.mview.ExceptionView;
import com.velnorex.makershelper.mview.MTShowDetailView;

import de.greenrobot.event.EventBus;

/**
 * 类描述：活动详情
 */
public class MTActiveDetailFragment extends BaseFragment {

    private TextView tv_detail_info;
    private LinearLayout image_layout;
    private LinearLayout content_layout;

    /**
     * Latest model from an update_detail event; it outlives view recreation so onCreateView can
     * redraw it.
     */
    private ActivityDetailInfoModel data;

    private ExceptionView ept_view;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_active_detail, container, false);
        initView(view);
        if (data != null) {
            reloadView(data);
        }
        return view;
    }

    private void initView(View view){
        tv_detail_info = (TextView) view.findViewById(R.id.tv_detail_info);
        image_layout = (LinearLayout) view.findViewById(R.id.image_layout);
        content_layout = (LinearLayout) view.findViewById(R.id.content_layout);

        ept_view = (ExceptionView) view.findViewById(R.id.ept_view);
        ept_view.setViewData(R.drawable.ex_detail, "暂无详情", "去其他页面看看吧", false, null);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

    public void onEventMainThread(MyEvent event) {
        if ("update_detail".equals(event.getMsg())) {
            data = event.getData();
            // getView() is null before onCreateView and after the view is torn down, when the
            // bound view fields cannot be used; the model is still kept for the next onCreateView.
            if (getView() != null) {
                reloadView(data);
            }
        }
    }

    private void reloadView(ActivityDetailInfoModel data) {
        tv_detail_info.setText(data.getDetail());
        String[] defaultPics = data.getDetailPic();

        // Cleared first so that a repeated event replaces the pictures instead of appending a
        // second set.
        image_layout.removeAllViews();

        // The empty state needs both a null picture array and a detail of exactly "". An empty but
        // non-null array with "" still shows the content layout, just with no pictures.
        if(data.getDetailPic()==null && data.getDetail().equals("")){

            ept_view.setVisibility(View.VISIBLE);
            content_layout.setVisibility(View.GONE);

        }else{
            ept_view.setVisibility(View.GONE);
            content_layout.setVisibility(View.VISIBLE);
        }



        if(defaultPics != null){
            for (int i = 0; i < defaultPics.length; i ++){
                Log.e("hcc", "localPathList  aaaa--->>"+defaultPics[i]);
                MTShowDetailView mtShowDetailView = new MTShowDetailView(getContext());
                // Each image is decoded as a bitmap sized to 800 by 480 into the row's ImageView,
                // with Glide tied to the host activity.
                Glide.with(getActivity()).load(defaultPics[i]).asBitmap().override(800, 480).into(mtShowDetailView.getImageView());

                image_layout.addView(mtShowDetailView);
            }
        }
    }
}
