/*
 * Shows the template library and returns the template the user chooses. All templates are
 * requested once in onCreate. On success they fill the list, and booleanModels gets one collapsed
 * flag per template, matched by position. Tapping a row flips its flag, rotates its arrow by 180°
 * and shows or hides the row's image grid. When the adapter reports a choice through its
 * DataListener, the template id and image address are set as the result and the screen closes.
 */
package com.velnorex.makershelper.activity.active;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.velnorex.makershelper.R;
import com.velnorex.makershelper.activity.BaseActivity;
import com.velnorex.makershelper.adapter.active.TempletAdapter;
import com.velnorex.makershelper.entity.active.BooleanModel;
import com.velnorex.makershelper.entity.active.ImgsModel;
import com.velnorex.makershelper.entity.active.TempletModel;
import com.velnorex.makershelper.http.ActiveHttpManager;
import com.velnorex.makershelper.http.BaseHttpManager;
import com.velnorex.makershelper.http.Constant;
import com.velnorex.makershelper.mview.MyGridView;
import com.velnorex.makershelper.widget.CustomToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 查找模板
 */
public class TempletStoreActivity extends BaseActivity {
    private TextView mTitleLeft, mTitle;
    private ListView lv_list;
    private TempletAdapter templetAdapter;
    /**
     * Templates shown by the list; the same list object is given to the adapter, so adding to it
     * and notifying refreshes the rows.
     */
    private List<ImgsModel> templetModel;
    private RotateAnimation animation,animation2;
    /**
     * One expand flag per template at the same index as templetModel; the tap handler reads it by
     * list position.
     */
    private List<BooleanModel> booleanModels;
    private TranslateAnimation mHiddenAction;
    private Animation mExpandAnimation,mCollapseAnimation;
    private boolean isExpand=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_templet);
        initView();
        initListener();
        // The map is shared with other screens, so it is cleared first. Sent empty, it carries no
        // filter, so every template is requested.
        Constant.map.clear();
        getTempletList(Constant.map);
    }

    private void initView() {
        templetModel = new ArrayList<>();
        booleanModels = new ArrayList<>();
        mTitleLeft = (TextView) findViewById(R.id.tv_title_left); //标题栏左边的返回按钮
        mTitle = (TextView) findViewById(R.id.tv_title_content);
        mTitleLeft.setVisibility(View.VISIBLE);
        mTitle.setText(R.string.tv_bg_ku);
        lv_list = (ListView) findViewById(R.id.lv_list);
        templetAdapter = new TempletAdapter(this, templetModel, new TempletAdapter.DataListener() {
            @Override
            public void getImgUrl(int id, String imgsUrl) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putInt("tmpId", id);
                bundle.putString("imgsUrl", imgsUrl);
                intent.putExtras(bundle);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        lv_list.setAdapter(templetAdapter);
    }

    private void initAnimotion() {
        // Both rotations turn about the arrow's own centre over 500 ms. fillAfter keeps the arrow
        // at its end angle of 180° or 0° once the animation stops.
        animation = new
                RotateAnimation(0.0f, 180.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(500);
        animation.setFillAfter(true);

        animation2 = new
                RotateAnimation(180.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        animation2.setDuration(500);
        animation2.setFillAfter(true);

    }

    private void initListener() {
        mTitleLeft.setOnClickListener(this);
        lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
                MyGridView myGridView = (MyGridView) view.findViewById(R.id.ll_imgs);
                LinearLayout rl_item = (LinearLayout) view.findViewById(R.id.rl_item);
                TextView textView = (TextView) view.findViewById(R.id.tv_type);
                ImageView iv_img = (ImageView) view.findViewById(R.id.iv_img);

                int sy = textView.getHeight();
                int ey = myGridView.getHeight();
                Log.i("pwx", "sy = " + sy + ",  ey = " + ey);
                Log.i("pwx", "rl_item = " + rl_item.getHeight());
                Log.e("pwx", "view.getHeight()-->>" + view.getHeight());
                // New rotation objects are built on every tap before either is started.
                initAnimotion();

                // The flag decides the arrow direction: a collapsed row turns 0→180°, an expanded
                // one 180→0°.
                if (!booleanModels.get(position).isExSpan()) {  //如果现在是收起状态
                    iv_img.startAnimation(animation);
                    booleanModels.get(position).setExSpan(true);
                } else {    //如果现在是展开状态
                    iv_img.startAnimation(animation2);
                    booleanModels.get(position).setExSpan(false);

                }

                // The grid's current visibility, not the flag, decides whether to show or hide it.
                if (myGridView.getVisibility() == View.VISIBLE) {   //当前已展开，动画结束后收起
                    // All offsets are zero, so the animation only supplies a 500 ms delay before
                    // the listener hides the grid.
                    TranslateAnimation mHiddenAction = new TranslateAnimation(0.0f, 0.0f, 0.0f, 0.0f);
                    mHiddenAction.setDuration(500);
                    mHiddenAction.setFillAfter(true);
                    animationListener(mHiddenAction, myGridView);
                    myGridView.startAnimation(mHiddenAction);

                } else {

                    // The grid is made visible before its animation starts, so it appears at once.
                    myGridView.setVisibility(View.VISIBLE);

                    Log.i("pwx", "sy = " + sy + ",  ey = " + ey);
                    Log.e("pwx", "view.getHeight()-->>" + view.getHeight());
                    TranslateAnimation mShowAction = new TranslateAnimation(0.0f, 0.0f, 0.0f, 0.0f);
                    mShowAction.setDuration(500);
                    mShowAction.setFillAfter(true);
                    myGridView.startAnimation(mShowAction);
                }


            }
        });
    }

    private void animationListener(Animation mHiddenAction, final View view) {
        mHiddenAction.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                // The grid is hidden only when the 500 ms animation ends. A new zero-offset
                // animation is then set on the view in place of the finished one.
                view.setVisibility(View.GONE);
                TranslateAnimation anim=new TranslateAnimation(0.0f, 0.0f, 0.0f, 0.0f);
                view.setAnimation(anim);
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    /**
     * 查询所有模板
     */
    private void getTempletList(Map<String, String> map) {
        ActiveHttpManager.getInstance().getTemplets(map, new BaseHttpManager.OnRequestLinstener<TempletModel>() {
            @Override
            public void onRequestFail(String msg) {
                CustomToast.makeText(mContext, msg);
            }

            @Override
            public void onRequestSuccess(TempletModel data) {
                // Only a non-null reply with at least one template changes anything; otherwise the
                // list stays empty.
                if (data != null && data.getData().size() > 0) {
                    templetModel.addAll(data.getData());
                    templetAdapter.notifyDataSetChanged();
                    // The loop runs over all of templetModel, so after the single load in onCreate
                    // there is exactly one flag per template.
                    for (int i = 0; i < templetModel.size(); i++) {
                        BooleanModel model = new BooleanModel();
                        model.setExSpan(false);
                        booleanModels.add(model);
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_title_left:
                finish();
                break;
            default:
                break;
        }
    }
}
