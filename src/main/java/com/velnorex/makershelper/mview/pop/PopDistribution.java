/*
 * Presents a full-screen, bottom-anchored list of Dictionary entries under a title and a close
 * button, and hands the chosen entry's value and key to a SkuListener. The constructor inflates
 * the layout shared with the first-pay popup, retitles it, wraps it in an animated PopupWindow and
 * attaches the adapter. Only then does initListener bind the row click and the close button, since
 * both need the views that initView created. Picking a row or tapping close both end in dismiss.
 */
package com.velnorex.makershelper.mview.pop;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.velnorex.makershelper.R;
import com.velnorex.makershelper.adapter.mall.DistributionAdapter;
import com.velnorex.makershelper.entity.mall.Dictionary;

import java.util.List;

public class PopDistribution implements View.OnClickListener {

    private Activity activity;
    private PopupWindow popupWindow;
    private View popView;
    private TextView tv_title;
    private ImageView btn_close;
    private ListView list_content;
    private List<Dictionary> skuModel;
    private SkuListener skuListener;

    public PopDistribution(Activity activity, List<Dictionary> skuModel, SkuListener skuListener) {
        this.activity = activity;
        this.skuModel = skuModel;
        this.skuListener = skuListener;
        initView();
        initListener();
    }

    private void initView() {
        popView = LayoutInflater.from(activity).inflate(R.layout.popup_firstpay_layout, null, true);
        list_content = (ListView) popView.findViewById(R.id.list_content);
        btn_close = (ImageView) popView.findViewById(R.id.btn_close);
        tv_title = (TextView) popView.findViewById(R.id.tv_title);
        // The layout is shared with PopfirstPayPt, so the title is set here to the distribution
        // prompt.
        tv_title.setText(R.string.txt_select_disctri);
        popupWindow = new PopupWindow(popView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        popupWindow.setAnimationStyle(R.style.anim_popup_dir);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // The adapter is built on the same skuModel list the click handler indexes, so row
        // positions match list indexes.
        list_content.setAdapter(new DistributionAdapter(activity, skuModel));
    }

    private void initListener() {
        list_content.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (skuListener != null) {
                    // For example, tapping the third row passes skuModel.get(2)'s dictValue and
                    // dictKey, and then the popup closes.
                    skuListener.setDic(skuModel.get(position).getDictValue(), skuModel.get(position).getDictKey());
                }
                dismiss();
            }
        });
        // The popup itself handles the click, and onClick dispatches on the view id.
        btn_close.setOnClickListener(this);
    }

    public interface SkuListener {
        void setDic(String value, int key);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_close:
                dismiss();
                break;
        }
    }

    public void show(View anchor) {
        // The anchor only supplies a window token, and Gravity.BOTTOM with a MATCH_PARENT size
        // makes the window fill the screen from the bottom, using the anim_popup_dir animation.
        popupWindow.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
    }

    public void dismiss() {
        popupWindow.dismiss();
    }

}
