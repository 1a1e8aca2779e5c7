/*
 * Offers a full-screen, bottom-anchored list of first-payment options and returns the chosen
 * option's name, formatted amount and id through SkuListener. The adapter receives both the sku
 * model and the confirm-orders object. The click handler reads only
 * confirmOrders.getFirstPayList(), so the adapter's row order must match that list. Selecting a
 * row or pressing the close button both dismiss the window.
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

import com.velnorex.makershelper.R;
import com.velnorex.makershelper.adapter.mall.FirstPayPtAdapter;
import com.velnorex.makershelper.entity.mall.ProductSkuModel;
import com.velnorex.makershelper.entity.mall.UserConfirmOrders;

import java.util.List;

public class PopfirstPayPt implements View.OnClickListener {
    private List<String> contents;
    private Activity activity;
    private PopupWindow popupWindow;
    private View popView;
    private ListView list_content;
    private ImageView btn_close;

    private ProductSkuModel skuModel;
    private SkuListener skuListener;
    private UserConfirmOrders confirmOrders;

    public PopfirstPayPt(Activity activity, ProductSkuModel skuModel, UserConfirmOrders confirmOrders, SkuListener skuListener) {
        this.activity = activity;
        this.skuModel = skuModel;
        this.skuListener = skuListener;
        this.confirmOrders = confirmOrders;
        initView();
        initListener();
    }

    private void initView() {
        popView = LayoutInflater.from(activity).inflate(R.layout.popup_firstpay_layout, null, true);
        list_content = (ListView) popView.findViewById(R.id.list_content);
        btn_close = (ImageView) popView.findViewById(R.id.btn_close);
        popupWindow = new PopupWindow(popView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        popupWindow.setAnimationStyle(R.style.anim_popup_dir);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // The adapter decides the rows from skuModel and confirmOrders, while clicks resolve
        // positions against confirmOrders alone.
        list_content.setAdapter(new FirstPayPtAdapter(activity, skuModel, confirmOrders));

    }

    private void initListener() {
        list_content.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (skuListener != null) {
                    // The option is looked up by position, and its money is formatted through the
                    // R.string.price resource, so the listener receives display text instead of a
                    // number. For example, tapping row 0 passes getFirstPayList().get(0)'s name,
                    // its amount formatted by that string, and its id.
                    skuListener.setPays(confirmOrders.getFirstPayList().get(position).getFirstPayName(),
                            activity.getString(R.string.price, confirmOrders.getFirstPayList().get(position).getFirstPayMoney()), confirmOrders.getFirstPayList().get(position).getFirstPayId());
                }
                dismiss();
            }
        });
        // The close button shares this object's onClick, which switches on the view id.
        btn_close.setOnClickListener(this);

    }

    public interface SkuListener {
        void setPays(String firstPayType, String firstPayMoney, int id);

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
        // Gravity.BOTTOM with a full-size window slides the sheet in from the bottom using the
        // anim_popup_dir style.
        popupWindow.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
    }

    public void dismiss() {
        popupWindow.dismiss();
    }

}
