/*
 * Presents a full-screen popup placed at the bottom, listing activity types from the given list,
 * and hands the tapped entry's name and id to DataListener. It reuses a shared list layout with
 * its title replaced. The same list object backs both the adapter and the click lookup, so
 * positions map one to one. A list tap or the close button dismisses it; unlike the sort menus, it
 * never dims the window.
 */
package com.velnorex.makershelper.mview.pop;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.velnorex.makershelper.R;
import com.velnorex.makershelper.adapter.active.ActiveTypesAdapter;
import com.velnorex.makershelper.entity.active.ActiveTypeModels;

import java.util.List;

public class PopActiveTypes implements View.OnClickListener {

    private PopupWindow popupWindow;
    private View popView;

    private ImageView btn_close;
    private TextView tv_title;

    private ListView list_content;

    private Activity activity;
    private DataListener dataListener;
    /**
     * Indexed by click position, so it must stay in step with what the adapter shows.
     */
    private List<ActiveTypeModels> typeModelses;

    public interface DataListener {
        void setDic(String text, int code);
    }

    public PopActiveTypes(Activity activity, List<ActiveTypeModels> typeModelses, DataListener dataListener) {
        this.activity = activity;
        this.typeModelses = typeModelses;
        this.dataListener = dataListener;
        initView();
        initListener();
    }

    private void initView() {

        popView = LayoutInflater.from(activity).inflate(R.layout.popup_firstpay_layout, null, true);

        list_content = (ListView) popView.findViewById(R.id.list_content);
        btn_close = (ImageView) popView.findViewById(R.id.btn_close);
        tv_title = (TextView) popView.findViewById(R.id.tv_title);
        tv_title.setText(R.string.active_types);

        // Both dimensions fill the parent, so the popup covers the screen; the animation style
        // controls how it enters and leaves.
        popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setAnimationStyle(R.style.anim_popup_dir);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());

        list_content.setAdapter(new ActiveTypesAdapter(activity, typeModelses));

    }

    private void initListener() {
        list_content.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (dataListener != null) {
                    // Reads name and id at the clicked position; for example, tapping row 2
                    // reports the third model. The popup closes even without a listener.
                    dataListener.setDic(typeModelses.get(position).getName(), typeModelses.get(position).getId());
                }
                dismiss();
            }
        });
        btn_close.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Only the close button is registered here, so any other id is ignored.
        switch (view.getId()) {
            case R.id.btn_close:
                dismiss();
                break;
        }
    }

    public void show(View view) {
        // Placed at the bottom of the anchor's window rather than next to the anchor itself.
        popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
    }

    public void dismiss() {
        popupWindow.dismiss();
    }
}
