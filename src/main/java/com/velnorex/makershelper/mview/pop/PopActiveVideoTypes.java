/*
 * Drop-down list of activity types built entirely in code, with a white ListView backed by
 * ActiveTypesSelAdapter inside a full-width popup. show dims the activity window to 0.7.
 * onItemClick reports the chosen model's name and id to DataListener and then calls dismiss, which
 * restores alpha before closing. setCount forwards to the adapter, and setOnDismissListener wraps
 * a caller's listener so that closes by outside tap also restore alpha.
 */
package com.velnorex.makershelper.mview.pop;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.velnorex.makershelper.adapter.active.ActiveTypesSelAdapter;
import com.velnorex.makershelper.entity.active.ActiveTypeModels;

import java.util.List;

public class PopActiveVideoTypes implements AdapterView.OnItemClickListener {

    private ActiveTypesSelAdapter adapter;
    private PopupWindow popupWindow;
    private Activity activity;
    private DataListener listener;
    private List<ActiveTypeModels> typeModelses;

    public interface DataListener {
        void setDic(String text, int code);
    }

    public PopActiveVideoTypes(Activity activity, List<ActiveTypeModels> typeModelses, DataListener listener) {
        this.activity = activity;
        this.typeModelses = typeModelses;
        this.listener = listener;
        initView();
    }

    private void initView() {
        // No layout file is used; this list is the popup's entire content.
        ListView view = new ListView(activity);
        view.setLayoutParams(
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT)
        );
        view.setBackgroundColor(Color.WHITE);
        // This instance goes to the adapter as its item click listener; no click listener is set
        // on the ListView itself here.
        adapter = new ActiveTypesSelAdapter(activity, typeModelses, this);
        view.setAdapter(adapter);
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
    }

    public void show(View view) {
        popupWindow.showAsDropDown(view, 0, 0);
        backgroundAlpha(0.7f);
    }

    /**
     * Passes the count straight to the adapter, which exists once the constructor has run
     * initView.
     */
    public void setCount(int count){
        adapter.setCount(count);
    }

    public void dismiss() {
        // Alpha is restored before the popup closes.
        backgroundAlpha(1f);
        popupWindow.dismiss();
    }

    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = bgAlpha; // 0.0-1.0
        activity.getWindow().setAttributes(lp);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position indexes the same list the adapter was built from; for example, position 0
        // reports the first model's name and id.
        ActiveTypeModels peripherals = typeModelses.get(position);
        if (listener != null) {
            listener.setDic(peripherals.getName(), peripherals.getId());
        }
        dismiss();
    }

    /**
     * Until this is called, no dismiss listener is installed, so only dismiss() restores alpha.
     * The wrapper restores alpha first, then calls the given listener if it is not null. Calling
     * this again replaces the earlier wrapper.
     */
    public void setOnDismissListener(final PopupWindow.OnDismissListener listener){
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1f);
                if(listener!=null){
                    listener.onDismiss();}
            }
        });
    }
}
