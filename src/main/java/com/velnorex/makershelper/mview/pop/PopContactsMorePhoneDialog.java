/*
 * Centred popup listing phone numbers as plain strings so the user can pick one. It reuses the
 * contacts list layout but paints the root an opaque tint and fixes the width at 360 pixels. A tap
 * passes the chosen string to SetListener.setContacts and closes the popup. With the flag-only
 * constructor no list or listener is stored, so a tap just closes it.
 */
package com.velnorex.makershelper.mview.pop;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.velnorex.makershelper.R;
import com.velnorex.makershelper.adapter.PopupContactsMorePhoneAdapter;

import java.util.List;

public class PopContactsMorePhoneDialog implements View.OnClickListener {

    private PopupWindow popupWindow;
    private View popView;

    private ListView list_content;

    private LinearLayout rootView;
    private TextView tv_waring;

    private Activity activity;
    private SetListener setListener;
    private List<String> contentsMap;
    private List<String> contents;
    private int mFlag;

    public interface SetListener {
        void setContacts(String name);
    }

    public PopContactsMorePhoneDialog(Activity activity, int flag) {
        this.activity = activity;
        this.mFlag = flag;
        initView();
        initListener();
    }

    /**
     * contentsMap is the list that the adapter shows and that the click handler reads.
     */
    public PopContactsMorePhoneDialog(Activity activity, List<String> contentsMap, SetListener setListener) {
        this.activity = activity;
        this.contentsMap = contentsMap;
        this.setListener = setListener;
        // Writes the list to the log under tag "x".
        Log.i("x", "内容：" + contentsMap);
        initView();
        initListener();
    }

    private void initView() {

        popView = LayoutInflater.from(activity).inflate(R.layout.popup_list_layout, null, true);
        rootView = (LinearLayout) popView.findViewById(R.id.rootView);
        list_content = (ListView) popView.findViewById(R.id.list_content);
        tv_waring = (TextView) popView.findViewById(R.id.tv_waring);

        // Alpha 255 makes the root fully opaque over the popup's empty background.
        rootView.setBackgroundColor(Color.argb(255, 224, 238, 238));

        // Width is in raw pixels, regardless of density; height wraps the list.
        popupWindow = new PopupWindow(popView, 360, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());

        list_content.setAdapter(new PopupContactsMorePhoneAdapter(activity, contentsMap));

    }

    private void initListener() {
        list_content.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (setListener != null) {
                    // The string at the tapped position is passed on unchanged; for example,
                    // position 1 sends the second number.
                    String value = contentsMap.get(position);
                    setListener.setContacts(value);
                }
                dismiss();
            }
        });
    }

    @Override
    public void onClick(View view) {
    }

    public void show(View view) {
        // Centres the popup in the anchor's window; the anchor only supplies that window.
        popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
    }

    /**
     * No alpha change is needed here, because show never dims the window.
     */
    public void dismiss(){
        popupWindow.dismiss();
    }
}
