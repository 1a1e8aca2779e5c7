/*
 * Runs a region picker that goes down one level at a time, all in one reused full-screen list. The
 * constructor asks for the first list with an empty parameter map. Each tap on an entry whose
 * level is 3 or lower reloads the same list with that entry's id and code as parentId and
 * areaCode. The names of tapped entries build up in citystr, and after every tap the listener gets
 * that text, the current areaCode and the tapped position. Requests share the static Constant.map,
 * which is cleared before each use, and a loading dialog stays up until a reply arrives.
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
import com.velnorex.makershelper.adapter.MTProvinceListAdapter;
import com.velnorex.makershelper.entity.province.ProvinceModel;
import com.velnorex.makershelper.http.BaseHttpManager;
import com.velnorex.makershelper.http.Constant;
import com.velnorex.makershelper.http.UserHttpManager;
import com.velnorex.makershelper.widget.CustomToast;
import com.velnorex.makershelper.widget.LoadingProDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MTPopProvinceList implements View.OnClickListener {
    private Activity activity;
    private String title;
    private ItemListener itemListener;
    private View popView;
    private ListView list_content;
    private ImageView btn_close;
    private TextView tv_title;
    private PopupWindow popupWindow;
    private List<ProvinceModel> result;
    /**
     * Tapped names are appended, each followed by two spaces. Nothing in this class resets this,
     * so it keeps growing for the life of the instance.
     */
    private String citystr ="";
    /**
     * This is cleared at the start of every tap, so only a tap on a level-3 entry reports a
     * non-empty code.
     */
    private String areaCode = "";
    private MTProvinceListAdapter mtProvinceListAdapter;
    private LoadingProDialog mDialog;

    public MTPopProvinceList(Activity activity, String tile, ItemListener itemListener) {
        this.activity = activity;
        this.title = tile;
        this.itemListener = itemListener;
        initView();
        initListener();
        // Clearing the shared map means the first request goes out with no parentId or areaCode.
        Constant.map.clear();
        getProvinceList(Constant.map);
    }

    private void initView(){
        // The adapter and the request callback share this one list instance, and onRequestSuccess
        // refills it in place before notifying the adapter.
        result = new ArrayList<ProvinceModel>();
        popView = LayoutInflater.from(activity).inflate(R.layout.popup_firstpay_layout,null,true);
        list_content = (ListView) popView.findViewById(R.id.list_content);
        btn_close = (ImageView) popView.findViewById(R.id.btn_close);
        tv_title = (TextView) popView.findViewById(R.id.tv_title);
        tv_title.setText(title);
        popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setAnimationStyle(R.style.anim_popup_dir);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        mtProvinceListAdapter = new MTProvinceListAdapter(result,activity);
        list_content.setAdapter(mtProvinceListAdapter);
    }

    private void initListener(){
        list_content.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                areaCode = "";
                if(itemListener != null){
                    if(result !=null && result.size()>0){
                        // Example: tapping a level-1 entry with id 5 puts parentId "5" and its
                        // code into the map, appends its name and reloads the list. A level-3
                        // entry also passes this test, so a request is still sent before the next
                        // block closes the popup.
                        if(3>=result.get(position).getLevel()){
                            int parentId = result.get(position).getId();
                            String areacode = result.get(position).getCode();
                            Constant.map.clear();
                            Constant.map.put("parentId",parentId+"");
                            Constant.map.put("areaCode", areacode);
                            // The name is appended before the reply comes back, so citystr
                            // includes it even if the request then fails.
                            citystr = citystr + result.get(position).getName()+"  ";
                            getProvinceList(Constant.map);
                        }
                        // At level 3 the entry's code becomes the reported areaCode and the popup
                        // closes. Entries above level 3 do neither and are only reported.
                        if(3==result.get(position).getLevel()){
                            areaCode = result.get(position).getCode();
                            dismiss();
                        }
                    }
                    // This runs on every tap while a listener is set, including taps above level
                    // 3, where areaCode is still the empty string.
                    itemListener.setDic(citystr,areaCode,position);
                }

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

    private void getProvinceList(Map<String, String > map){
        // Both callbacks close the dialog, so it stays up only while a request is pending.
        showProgressDialog();
        UserHttpManager.getInstance().getProvinceList(map, new BaseHttpManager.OnRequestLinstener<ProvinceModel.RegionList>() {
            @Override
            public void onRequestFail(String result) {
                dismissProgressDialog();
                // The failure text from the request manager is shown to the user as-is.
                CustomToast.makeText(activity, result);
            }

            @Override
            public void onRequestSuccess(ProvinceModel.RegionList data) {
                dismissProgressDialog();
                // A null or empty reply leaves the current list unchanged, so the user stays on
                // the level they were viewing.
                if (data!= null && data.getData().size() >0){
                    result.clear();
                    result.addAll(data.getData());
                    mtProvinceListAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    public void showProgressDialog(){
        // The dialog is created on first use and reused for every later request.
        if(mDialog == null){
            mDialog = new LoadingProDialog(activity);
        }
        mDialog.show();
    }

    public void dismissProgressDialog(){
        // The isShowing check lets this be called when no dialog was ever shown.
        if(mDialog != null && mDialog.isShowing()){
            mDialog.dismiss();
        }
    }

    public interface ItemListener{
        void setDic(String cityName,String areaCode,int position);
    }
}
