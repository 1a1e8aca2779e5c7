/*
 * Shows a full-screen popup list built from a caller-supplied list of Dictionary entries and
 * reports the chosen entry back through ItemListener. The constructor builds the whole popup, so
 * it is ready as soon as the object exists, and show anchors it to the bottom of the window that
 * holds the given view. Tapping a row passes that row's value and key to the listener and then
 * closes the popup, while the close button only closes it.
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
import com.velnorex.makershelper.adapter.MTEntranceTimeAdapter;
import com.velnorex.makershelper.entity.mall.Dictionary;

import java.util.List;

public class MTPopEnstanceTime implements View.OnClickListener {
    private Activity activity;
    private String title;
    private ItemListener itemListener;
    private View popView;
    private ListView list_content;
    private ImageView btn_close;
    private TextView tv_title;
    private PopupWindow popupWindow;
    private List<Dictionary> result;
    /**
     * Fields are set before initView because initView reads title and result, and initListener
     * needs the views that initView creates.
     */
    public MTPopEnstanceTime(Activity activity, String tile, List<Dictionary> result,ItemListener itemListener) {
        this.activity = activity;
        this.title = tile;
        this.result=result;
        this.itemListener = itemListener;
        initView();
        initListener();
    }

    private void initView(){
        popView = LayoutInflater.from(activity).inflate(R.layout.popup_firstpay_layout,null,true);
        list_content = (ListView) popView.findViewById(R.id.list_content);
        btn_close = (ImageView) popView.findViewById(R.id.btn_close);
        tv_title = (TextView) popView.findViewById(R.id.tv_title);
        tv_title.setText(title);
        // MATCH_PARENT in both directions makes the popup cover the whole window, not just the
        // list.
        popupWindow = new PopupWindow(popView,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setAnimationStyle(R.style.anim_popup_dir);
        // Focusable, outside-touchable and a non-null background together let the popup close on a
        // tap outside it or on the back key.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        list_content.setAdapter(new MTEntranceTimeAdapter(result,activity));
    }

    private void initListener(){
        list_content.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(itemListener != null){
                    // The position indexes result directly, which matches the adapter built over
                    // the same list. The listener receives the value first and the key second.
                    itemListener.setDic(result.get(position).getDictValue(),result.get(position).getDictKey());
                }
                // Dismissal happens whether or not a listener was supplied, so a tap always closes
                // the list.
                dismiss();
            }
        });
        btn_close.setOnClickListener(this);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_close:
                dismiss();
                break;
            default:
                break;
        }
    }

    public void show(View v){
        popupWindow.showAtLocation(v, Gravity.BOTTOM,0,0);
    }

    public void dismiss(){
        popupWindow.dismiss();
    }

    public interface ItemListener{
        void setDic(String dictValue,int dictKey);
    }
}
