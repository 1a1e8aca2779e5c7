/*
 * Shows a 200-pixel-wide popup list of strings just below an anchor view and reports which row the
 * user tapped. The constructor inflates the layout, builds the PopupWindow and attaches the
 * adapter before it wires the item-click handler, so show can be called as soon as construction
 * returns. A tap passes the row view and position to the SetListener, if one was given, and then
 * closes the popup.
 */
package com.velnorex.makershelper.mview.pop;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.velnorex.makershelper.R;
import com.velnorex.makershelper.adapter.PopDelNewsAdapter;

import java.util.List;

public class PopDelNewsDialog implements View.OnClickListener {
    private List<String> contents;
    private PopupWindow popupWindow;
    private Activity activity;
    private ListView list_content;
    private View popView;
    private SetListener setListener;

    private int mFlag;

    public PopDelNewsDialog(Activity activity, int mFlag) {
        this.activity = activity;
        this.mFlag = mFlag;
        initView();
        initListener();

    }

    public PopDelNewsDialog(Activity activity, List<String> contentsMap, SetListener setListener) {
        this.activity = activity;
        this.contents = contentsMap;
        this.setListener = setListener;
        Log.i("x", "内容：" + contentsMap);
        initView();
        initListener();
    }


    private void initView() {
        popView = LayoutInflater.from(activity).inflate(R.layout.popup_list_layout, null, true);
        list_content = (ListView) popView.findViewById(R.id.list_content);
        // The width is a fixed 200 pixels, because PopupWindow takes raw pixel sizes, and the
        // height wraps the list.
        popupWindow = new PopupWindow(popView, 200, WindowManager.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // Focusable plus outside-touchable, with a background drawable set, lets a touch outside
        // the window or the back key dismiss it on platform versions that need a background for
        // that.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        list_content.setAdapter(new PopDelNewsAdapter(activity, contents));
    }

    private void initListener() {
        list_content.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The listener is null when the (Activity, int) constructor was used, and then a
                // tap just closes the popup.
                if (setListener != null) {
                    setListener.delListener(view, position);

                }
                dismiss();
            }
        });

    }

    public void show(View anchor) {
        // With zero offsets, the popup's top-left corner sits at the anchor's bottom-left corner.
        popupWindow.showAsDropDown(anchor, 0, 0);
    }

    public void dismiss() {
        popupWindow.dismiss();
    }


    @Override
    public void onClick(View v) {

    }

    public interface SetListener {
        void delListener(View v, int position);
    }
}
