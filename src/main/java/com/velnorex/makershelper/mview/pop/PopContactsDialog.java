/*
 * Drop-down list of contact categories, a third of the screen wide, that reports the chosen
 * entry's dictionary value and key. Either constructor inflates the list layout and wires up item
 * clicks, but only the one taking a list and a listener supplies data and a callback. Tapping an
 * item calls setContacts with the value and key, then closes the popup.
 */
package com.velnorex.makershelper.mview.pop;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.velnorex.makershelper.R;
import com.velnorex.makershelper.adapter.PopupAdapter;
import com.velnorex.makershelper.entity.ContactsModel;

import java.util.List;

public class PopContactsDialog implements View.OnClickListener {

    private PopupWindow popupWindow;
    private View popView;

    private ListView list_content;

    private Activity activity;
    private SetListener setListener;
    private List<ContactsModel> contentsMap;
    private List<String> contents;
    private int mFlag;

    public interface SetListener {
        void setContacts(String name, int id);
    }

    /**
     * Stores only the flag; contentsMap and setListener stay null, so taps report nothing.
     */
    public PopContactsDialog(Activity activity, int flag) {
        this.activity = activity;
        this.mFlag = flag;
        initView();
        initListener();
    }

    public PopContactsDialog(Activity activity, List<ContactsModel> contentsMap, SetListener setListener) {
        this.activity = activity;
        this.contentsMap = contentsMap;
        this.setListener = setListener;
        // Logs the list's string form on each construction.
        Log.i("x", "内容：" + contentsMap);
        initView();
        initListener();
    }

    private void initView() {

        // Screen width in pixels; the popup takes a third of it, so 1080 gives 360.
        int W = activity.getResources().getDisplayMetrics().widthPixels;

        popView = LayoutInflater.from(activity).inflate(R.layout.popup_list_layout, null, true);

        list_content = (ListView) popView.findViewById(R.id.list_content);

        popupWindow = new PopupWindow(popView, W / 3, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());

        // The click handler later indexes this same list by position, so rows and entries line up.
        list_content.setAdapter(new PopupAdapter(activity, contentsMap));

    }

    private void initListener() {
        list_content.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (setListener != null) {
                    // The key becomes the id and the value becomes the name, matching the
                    // setContacts(name, id) order.
                    int key = contentsMap.get(position).getDictKey();
                    String value = contentsMap.get(position).getDictValue();
                    setListener.setContacts(value, key);
                }
                dismiss();
            }
        });
    }

    @Override
    public void onClick(View view) {
    }

    public void show(View view) {
        // Drops below the anchor's bottom-left corner with no offset.
        popupWindow.showAsDropDown(view, 0, 0);
    }

    public void dismiss(){
        popupWindow.dismiss();
    }
}
