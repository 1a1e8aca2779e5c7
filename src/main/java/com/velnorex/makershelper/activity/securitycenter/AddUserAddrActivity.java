/*
 * Lets the user add a new shipping address, or edit or delete an existing one, depending on
 * whether a UserAddrModel arrives in the "addrModels" extra. initView fills the form from saved
 * preferences for a new address, or from the model for an edit. The four text watchers and the
 * SlideSwitch callbacks enable the submit button once checkInput2 passes. On submit, checkInput
 * re-reads the trimmed fields, and onClick copies them into the shared static Constant.map before
 * calling the add or update request. A successful add, update or delete posts MyEvent("20") on
 * EventBus and finishes the activity.
 */
package com.velnorex.makershelper.activity.securitycenter;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.velnorex.makershelper.R;
import com.velnorex.makershelper.activity.BaseActivity;
import com.velnorex.makershelper.entity.MyEvent;
import com.velnorex.makershelper.entity.UserAddrModel;
import com.velnorex.makershelper.http.BaseHttpManager;
import com.velnorex.makershelper.http.Constant;
import com.velnorex.makershelper.http.UserHttpManager;
import com.velnorex.makershelper.mview.SlideSwitch;
import com.velnorex.makershelper.mview.pop.MTPopProvinceList;
import com.velnorex.makershelper.utils.IndentifyAuth;
import com.velnorex.makershelper.utils.VelnoRexPre;
import com.velnorex.makershelper.utils.Utils;
import com.velnorex.makershelper.widget.CustomDialogSecond;
import com.velnorex.makershelper.widget.CustomToast;

import de.greenrobot.event.EventBus;

import java.util.Map;

public class AddUserAddrActivity extends BaseActivity implements SlideSwitch.SlideListener {

    private TextView tv_title_left;
    private TextView tv_title_content;
    private TextView tv_place;
    private Button btn_next;
    private EditText et_name;
    private EditText et_tel;
    private EditText et_addr;
    private TextView tv_title_right;
    private SlideSwitch btn_mslide;
    /**
     * Address being edited. Null means a new address is being added, and this null check chooses
     * the title, whether delete is shown and which request is sent.
     */
    private UserAddrModel userAddrModel;
    /**
     * checkInput and checkInput2 rewrite these four values with spaces removed each time they run.
     * onClick reads them right after checkInput, so the request carries what was on screen at
     * submit time.
     */
    private String uname;
    private String mobile;
    private String palce;
    private String detailAdde;
    private MTPopProvinceList mtPopProvinceList;
    /**
     * 1 marks the address as default and 0 as not default. The request sends it as the string "1"
     * or "0" in the isDefault field.
     */
    private int isDefault = 0;
    private String actions;
    private String citystr = "";
    /**
     * Region code picked in the province list. It stays null until a pick is made; an edit then
     * falls back to the model's region code and an add is refused.
     */
    private String areaCode;
    /**
     * True when the caller marks this as the user's first address, which forces a new address to
     * be the default.
     */
    private boolean isFirst;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_useraddr);
        Intent intent = getIntent();
        // The extras must be read before initView, because initView branches on userAddrModel and
        // isFirst.
        userAddrModel = intent.getParcelableExtra("addrModels");
        isFirst = intent.getBooleanExtra("isFirst",false);
        initView();
        initListener();
    }

    private void initView() {
        btn_mslide = (SlideSwitch) findViewById(R.id.btn_mslide);
        et_name = (EditText) findViewById(R.id.et_name);
        et_tel = (EditText) findViewById(R.id.et_tel);
        et_addr = (EditText) findViewById(R.id.et_addr);
        tv_place = (TextView) findViewById(R.id.tv_place);
        tv_title_left = (TextView) findViewById(R.id.tv_title_left);
        tv_title_content = (TextView) findViewById(R.id.tv_title_content);
        tv_title_right = (TextView) findViewById(R.id.tv_title_right);
        btn_next = (Button) findViewById(R.id.btn_next);
        tv_title_left.setVisibility(View.VISIBLE);
        // Submit starts disabled. The text watchers and the slide callbacks turn it on once every
        // field passes checkInput2.
        btn_next.setEnabled(false);

        // Name and phone are prefilled from preferences. For an edit, the model's values just
        // below overwrite them.
        String uname = VelnoRexPre.getPref(this, "realid", "");
        String utel = VelnoRexPre.getPref(this, "phonenum", "");
        et_name.setText(uname);
        et_tel.setText(utel);
        if (userAddrModel != null) {

            et_name.setText(userAddrModel.getRealName());
            et_tel.setText(userAddrModel.getMobile());
            tv_title_content.setText(getString(R.string.txt_editaddr));
            tv_title_right.setTextColor(ContextCompat.getColor(this, R.color.detail_red_buy));
            tv_title_right.setText(getString(R.string.txt_delete));
            tv_place.setText(userAddrModel.getRegionName());
            et_addr.setText(userAddrModel.getAddress());
            // A default address shows the switch on and locked, so it can't be unset here. A
            // non-default address can be switched freely.
            isDefault = userAddrModel.getIsDefault();
            btn_mslide.setState(isDefault == 1);
            btn_mslide.setSlideable(!(isDefault == 1));
            tv_title_right.setPadding(10, 0, 10, 0);
            tv_title_right.setVisibility(View.VISIBLE);
           // Delete is hidden for the default address, so this screen can only delete non-default
           // addresses.
           if (1 ==isDefault){
               tv_title_right.setVisibility(View.INVISIBLE);
           }
        } else {
            // For a first address the switch is on and locked and isDefault is 1. Otherwise the
            // switch starts off and can be moved.
            btn_mslide.setState(isFirst);
            btn_mslide.setSlideable(!isFirst);
            isDefault = isFirst?1:0;
            tv_title_content.setText(getString(R.string.txt_adduseraddress));
            tv_title_right.setVisibility(View.INVISIBLE);
        }
    }

    private void initListener() {
        tv_title_left.setOnClickListener(this);
        btn_next.setOnClickListener(this);
        tv_place.setOnClickListener(this);
        btn_mslide.setSlideListener(this);
        tv_title_right.setOnClickListener(this);
        // Each watched field reruns checkInput2 after every change. This includes tv_place when
        // the picker sets its text.
        et_tel.addTextChangedListener(new TextListener());
        et_name.addTextChangedListener(new TextListener());
        tv_place.addTextChangedListener(new TextListener());
        et_addr.addTextChangedListener(new TextListener());

        // Swallow the enter key so the address stays on one line
        et_addr.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int keyCode, KeyEvent event) {
                if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_title_left:
                finish();
                break;
            case R.id.tv_place:
                // The picker reports the region's display text and its code. The text goes into
                // tv_place, which fires its watcher, and the code is kept in areaCode for the
                // request.
                mtPopProvinceList = new MTPopProvinceList(this, "选择省", new MTPopProvinceList.ItemListener() {
                    @Override
                    public void setDic(String dic, String dicId, int position) {
                        Log.i("AddUserAddrActivity", "dic -- " + dic + ",  dicId --  " + dicId);
                        areaCode = dicId;
                        tv_place.setText(dic);
                    }
                });
                mtPopProvinceList.show(v);
                break;
            case R.id.btn_next:
                // checkInput both validates the fields and refreshes uname, mobile and detailAdde,
                // so it must run before the map is filled.
                if (checkInput()) {

                    // Example: editing without reopening the picker leaves areaCode null, so the
                    // model's existing region code is sent. Adding without a pick shows a toast,
                    // and the break leaves the switch without sending anything.
                    if (userAddrModel != null) {
                        if (areaCode == null || "".equals(areaCode)) {
                            areaCode = userAddrModel.getRegionCode();
                        }
                    }else {
                        if (areaCode == null || "".equals(areaCode)) {
                            CustomToast.makeText(this, "请选择详细的所在地区");
                            break;
                        }
                    }
                    // Constant.map is a static map that other requests also use, so it is cleared
                    // first to drop their leftover keys.
                    Constant.map.clear();
                    Constant.map.put("regionCode", areaCode);
                    Constant.map.put("address", detailAdde);
                    Constant.map.put("realName", uname);
                    Constant.map.put("mobile", mobile);
                    Constant.map.put("isDefault", isDefault+"");

                    // Only an update carries shipAddressId, which identifies the stored address to
                    // change.
                    if (userAddrModel != null) {
                        Constant.map.put("shipAddressId", userAddrModel.getShipAddressId());
                        updateUserInfoTask(Constant.map);
                    } else {
                        postUserInfoTask(Constant.map);
                    }
                }
                break;
            case R.id.tv_title_right:
                mdialog();
                break;
            default:
                break;
        }
    }

    /**
     * Runs when the switch is turned on. It records the default flag and can only enable submit,
     * never disable it; the text watcher handles disabling.
     */
    @Override
    public void open() {
        Log.i("-=-=-=-=-=-333:", "true");
        isDefault = 1;
        if (checkInput2()){
            btn_next.setEnabled(true);
        }
    }

    /**
     * Runs when the switch is turned off. It sets isDefault to 0 and, like open, can only enable
     * submit.
     */
    @Override
    public void close() {
        Log.i("-=-=-=-=-=-333:", "false");
        isDefault = 0;
        if (checkInput2()){
            btn_next.setEnabled(true);
        }
    }

    /**
     * 输入检查
     */
    private boolean checkInput() {
        // Fields are checked in this order: name present, phone present, phone format, region,
        // detail address. The first failure shows its own toast and stops the chain, and a value
        // made only of spaces counts as empty.
        boolean flag = false;
        uname = Utils.vToString(et_name).replace(" ", "");
        mobile = Utils.vToString(et_tel).replace(" ", "");
        palce = Utils.vToString(tv_place).replace(" ", "");
        detailAdde = Utils.vToString(et_addr).replace(" ", "");
        if (uname != null && !"".equals(uname)) {
            if (mobile != null && !"".equals(mobile)) {
                if (IndentifyAuth.isMobile(mobile)) {
                    if (palce != null && !"".equals(palce)) {
                        if (detailAdde != null && !"".equals(detailAdde)) {
                            flag = true;
                        } else {
                            Utils.mToast(this, getString(R.string.txt_no_detailaddr));
                        }
                    } else {
                        Utils.mToast(this, getString(R.string.txt_no_place));
                    }
                } else {
                    CustomToast.makeText(mContext, getString(R.string.txt_phone_vali));
                }
            } else {
                Utils.mToast(this, getString(R.string.txt_no_phone));
            }
        } else {
            Utils.mToast(this, getString(R.string.txt_no_name));
        }
        return flag;
    }

    /**
     * One watcher class is shared by all four fields. After any edit it enables submit exactly
     * when checkInput2 passes.
     */
    class TextListener implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (checkInput2()) {
                btn_next.setEnabled(true);
            } else {
                btn_next.setEnabled(false);
            }
        }
    }

    /**
     * 输入检查2
     */
    private boolean checkInput2() {
        // Runs the same checks as checkInput but silently, returning false without toasts, so it
        // can run on every keystroke.
        boolean result = false;
        uname = Utils.vToString(et_name).replace(" ", "");
        mobile = Utils.vToString(et_tel).replace(" ", "");
        palce = Utils.vToString(tv_place).replace(" ", "");
        detailAdde = Utils.vToString(et_addr).replace(" ", "");
        if (uname != null && !"".equals(uname) && mobile != null && !"".equals(mobile) &&
                IndentifyAuth.isMobile(mobile) && palce != null && !"".equals(palce) && detailAdde != null && !"".equals(detailAdde)) {
            result = true;
        }
        return result;
    }

    /**
     * Success shows a toast, posts MyEvent("20") so listening screens can refresh, and closes this
     * screen. Failure only shows the server message and leaves the form open for another try.
     */
    private void postUserInfoTask(Map<String, String> map) {
        UserHttpManager.getInstance().addUserAddres(Constant.map, new BaseHttpManager.OnRequestLinstener<Object>() {
            @Override
            public void onRequestFail(String msg) {
                CustomToast.makeText(AddUserAddrActivity.this, msg);
            }

            @Override
            public void onRequestSuccess(Object data) {
                CustomToast.makeText(AddUserAddrActivity.this, getString(R.string.txt_add_success));
                EventBus.getDefault().post(new MyEvent("20"));
                finish();
            }

        });
    }

    /**
     * The map built in mdialog holds only shipAddressId. Success posts the same MyEvent("20") and
     * finishes.
     */
    private void delUserInfoTask(Map<String, String> map) {
        UserHttpManager.getInstance().delUserAddres(map, new BaseHttpManager.OnRequestLinstener<Object>() {
            @Override
            public void onRequestFail(String msg) {
                CustomToast.makeText(AddUserAddrActivity.this, msg);
            }

            @Override
            public void onRequestSuccess(Object data) {
                CustomToast.makeText(AddUserAddrActivity.this, getString(R.string.txt_del_success));
                EventBus.getDefault().post(new MyEvent("20"));
                finish();
            }
        });
    }

    /**
     * On success the update posts the same MyEvent("20") as add and delete, then finishes. On
     * failure it only shows the message.
     */
    private void updateUserInfoTask(Map<String, String> map) {
        UserHttpManager.getInstance().updateUserAddres(map, new BaseHttpManager.OnRequestLinstener<Object>() {
            @Override
            public void onRequestFail(String msg) {
                CustomToast.makeText(AddUserAddrActivity.this, msg);
            }

            @Override
            public void onRequestSuccess(Object data) {
                CustomToast.makeText(AddUserAddrActivity.this, getString(R.string.txt_update_success));
                EventBus.getDefault().post(new MyEvent("20"));
                finish();
            }
        });
    }

    /**
     * Asks for confirmation before any request is sent. The delete button is visible only while
     * editing a non-default address, so userAddrModel is set whenever the positive button runs.
     */
    private void mdialog() {
        CustomDialogSecond.Builder customBuilder = new CustomDialogSecond.Builder(AddUserAddrActivity.this);
        customBuilder.setTitle("提示")
                .setMessage("确定要删除该地址吗")
                .setTitleColor(R.color.red_d00251)
                .setBtnColor(R.color.white)
                .setPositiveButton(R.string.tv_del,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Constant.map.clear();
                            Constant.map.put("shipAddressId", userAddrModel.getShipAddressId());
                            delUserInfoTask(Constant.map);
                        }
                    });
        // Cancel runs no code of its own, so no request is sent.
        customBuilder.setNegativeButton(R.string.tv_revoke,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        customBuilder.create().show();
    }

}
