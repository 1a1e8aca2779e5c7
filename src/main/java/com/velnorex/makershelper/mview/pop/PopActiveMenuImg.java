/*
 * Builds a dropdown action menu one third of the screen wide, and picks which of its five rows to
 * show when it is constructed. A non-empty objectType shows only collect and tip-off. Otherwise a
 * detail model chooses the rows from getIsMine. The collect row's label and icon reflect
 * isCollect, and a tap on it asks OnClickCollect to collect or uncollect without changing anything
 * here. The caller updates the field and the row through setIsCollect and changeCollectView. The
 * ticket rows open other activities and pass the activity's aid, and the window is dimmed to 0.5
 * alpha while the menu is open.
 */
package com.velnorex.makershelper.mview.pop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.velnorex.makershelper.R;
import com.velnorex.makershelper.activity.active.TicketActivity;
import com.velnorex.makershelper.activity.active.qr.MTQrScanActivity;
import com.velnorex.makershelper.entity.active.ActivityDetailInfoModel;

public class PopActiveMenuImg implements View.OnClickListener,PopupWindow.OnDismissListener {
    /**
     * This stays null when the model constructor is used, which sends initView down the model
     * branch.
     */
    private String objectType = null;
    private Activity activity;
    private View popView;
    private PopupWindow popupWindow;
    private LinearLayout ll_tipoff,ll_share,ll_collect,ll_ticket,ll_check_ticket;
    private ImageView collect_img;
    private TextView tv_collect;
    /**
     * Must be set through setOnClickCollect before the user taps tip-off or collect, because
     * onClick calls it without a null check.
     */
    public OnClickCollect mOnClickCollect;
    private ActivityDetailInfoModel mActiveListModel;
    /**
     * 1 means already collected. Any other value is treated as not collected.
     */
    private int isCollect;

    public PopActiveMenuImg(Activity activity, ActivityDetailInfoModel mActiveListModel, int isCollect) {
        this.activity = activity;
        this.mActiveListModel = mActiveListModel;
        this.isCollect = isCollect;
        initView();
        initLitener();
    }

    /**
     * No model is stored on this path, but the ticket rows that read one stay hidden because
     * objectType is non-empty.
     */
    public PopActiveMenuImg(Activity activity, String objectType, int isCollect) {
        this.activity = activity;
        this.isCollect = isCollect;
        this.objectType = objectType;
        initView();
        initLitener();
    }

    public void setOnClickCollect(OnClickCollect onClickCollect) {
        this.mOnClickCollect = onClickCollect;
    }

    /**
     * This changes only the field, not the row's label or icon, which is changeCollectView's job.
     * The next collect tap picks its action from this value.
     */
    public void setIsCollect(int isCollect) {
        this.isCollect = isCollect;
    }

    private void initView(){
        popView = LayoutInflater.from(activity).inflate(R.layout.pop_menu_dialog,null,true);
        ll_tipoff = (LinearLayout) popView.findViewById(R.id.ll_tipoff);
        ll_share = (LinearLayout) popView.findViewById(R.id.ll_share);
        ll_collect = (LinearLayout) popView.findViewById(R.id.ll_collect);
        ll_ticket = (LinearLayout) popView.findViewById(R.id.ll_ticket);
        ll_check_ticket = (LinearLayout) popView.findViewById(R.id.ll_check_ticket);
        collect_img = (ImageView) popView.findViewById(R.id.collect_img);
        tv_collect = (TextView)popView.findViewById(R.id.tv_collect);
        // All rows start hidden so each branch only turns on what it needs. With an empty
        // objectType and no model, every row stays hidden.
        ll_tipoff.setVisibility(View.GONE);
        ll_share.setVisibility(View.GONE);
        ll_collect.setVisibility(View.GONE);
        ll_ticket.setVisibility(View.GONE);
        ll_check_ticket.setVisibility(View.GONE);
        if(this.objectType != null && !objectType.equals("")){
            ll_collect.setVisibility(View.VISIBLE);
            ll_tipoff.setVisibility(View.VISIBLE);
        }else if(mActiveListModel != null){
            // getIsMine 1 or 2 shows share, collect and check-ticket. A value of 3 shows tip-off,
            // share, collect and ticket. Any other value shows tip-off, share and collect.
            if(1 == mActiveListModel.getIsMine() || 2 == mActiveListModel.getIsMine()){
                ll_tipoff.setVisibility(View.GONE);
                ll_share.setVisibility(View.VISIBLE);
                ll_collect.setVisibility(View.VISIBLE);
                ll_ticket.setVisibility(View.GONE);
                ll_check_ticket.setVisibility(View.VISIBLE);
            }else if(3 == mActiveListModel.getIsMine()){
                ll_tipoff.setVisibility(View.VISIBLE);
                ll_share.setVisibility(View.VISIBLE);
                ll_collect.setVisibility(View.VISIBLE);
                ll_ticket.setVisibility(View.VISIBLE);
                ll_check_ticket.setVisibility(View.GONE);
            }else{
                ll_tipoff.setVisibility(View.VISIBLE);
                ll_share.setVisibility(View.VISIBLE);
                ll_collect.setVisibility(View.VISIBLE);
            }
        }

        if(isCollect == 1){
            collect_img.setBackgroundResource(R.drawable.icon_menu_collect);
            tv_collect.setText("已收藏");
        }else{
            collect_img.setBackgroundResource(R.drawable.icon_menu_collect_gray);
            tv_collect.setText("收藏");
        }
        // Example: on a 1080-pixel-wide screen the popup is 360 pixels wide. The integer division
        // drops any remainder.
        int W = activity.getResources().getDisplayMetrics().widthPixels;
        popupWindow = new PopupWindow(popView, W / 3 ,WindowManager.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOnDismissListener(this);
    }
    private void initLitener(){
        ll_tipoff.setOnClickListener(this);
        ll_share.setOnClickListener(this);
        ll_collect.setOnClickListener(this);
        ll_ticket.setOnClickListener(this);
        ll_check_ticket.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ll_tipoff:
                // Tip-off is the only row here that closes the menu itself.
                mOnClickCollect.clickTipOff();
                dismiss();
                break;

            case R.id.ll_collect:
                // The menu stays open and isCollect is not flipped, so the label changes only when
                // the caller calls changeCollectView.
                if(isCollect == 1){
                    mOnClickCollect.clickUnCollect();
                }else{
                    mOnClickCollect.clickCollect();
                }
                break;
            case R.id.ll_ticket:
                Intent intent3 = new Intent(activity, TicketActivity.class);
                Bundle bundle = new Bundle();
                // The activity id is passed under the key "active_aid". This row can only be shown
                // when a model was supplied, so getAid has a model to read.
                bundle.putInt("active_aid",mActiveListModel.getAid());
                intent3.putExtras(bundle);
                activity.startActivity(intent3);
                break;
            case R.id.ll_check_ticket:
                Intent intent = new Intent(activity, MTQrScanActivity.class);
                Bundle bundle2 = new Bundle();
                bundle2.putInt("active_aid",mActiveListModel.getAid());
                intent.putExtras(bundle2);
                activity.startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * This only redraws the row and leaves isCollect alone. Without setIsCollect, the next collect
     * tap still follows the old value.
     */
    public void changeCollectView(boolean iscollect){
        if(iscollect){
            collect_img.setBackgroundResource(R.drawable.icon_menu_collect);
            tv_collect.setText("已收藏");
        }else{
            collect_img.setBackgroundResource(R.drawable.icon_menu_collect_gray);
            tv_collect.setText("收藏");
        }
    }

    public void show(View v){
        // Offset 20 pixels left of and 20 pixels below the anchor's bottom-left corner.
        popupWindow.showAsDropDown(v,-20,20);
        backgroundAlpha(0.5f);
    }

    public void dismiss(){
        popupWindow.dismiss();
        backgroundAlpha(1f);
    }

    @Override
    public void onDismiss() {
        // Restores full opacity on every close, including outside taps, which skip dismiss.
        backgroundAlpha(1f);
    }

    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = bgAlpha;
        activity.getWindow().setAttributes(lp);
    }


    public interface OnClickCollect{
         void clickTipOff();
         void clickUnCollect();
         void clickCollect();
    }
}
