/*
 * Collects a real name, a student number and the tail of an ID card number, then posts them as a
 * real-name request. On success it passes the returned UserAuthModel, with the name filled in, to
 * ConfirmUserInfoActivity. The ID tail arrives through MyIdCardEtView2 callbacks and is kept in
 * idcardEndStr. The next button is re-evaluated both by a text watcher on the two text fields and
 * when the ID input completes. Leaving happens in two ways: the title-bar back asks for
 * confirmation and clears stored login data before ending the process, and the hardware back key
 * ends it on a second press within 2 seconds.
 */
package com.velnorex.makershelper.activity.auth;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnorex.makershelper.R;
import com.velnorex.makershelper.activity.BaseActivity;
import com.velnorex.makershelper.application.HelperApplication;
import com.velnorex.makershelper.db.MTMakerDataBaseHelper;
import com.velnorex.makershelper.entity.MyEvent;
import com.velnorex.makershelper.entity.auth.UserAuthModel;
import com.velnorex.makershelper.http.BaseHttpManager;
import com.velnorex.makershelper.http.Constant;
import com.velnorex.makershelper.http.UserAuthHttpManager;
import com.velnorex.makershelper.mview.MyIdCardEtView2;
import com.velnorex.makershelper.utils.VelnoRexPre;
import com.velnorex.makershelper.utils.Utils;
import com.velnorex.makershelper.widget.ClearEditText;
import com.velnorex.makershelper.widget.CustomDialogSecond;
import com.velnorex.makershelper.widget.CustomToast;

import de.greenrobot.event.EventBus;

/**
 * 类描述  实名认证
 */
public class RealNameActivity extends BaseActivity implements MyIdCardEtView2.EtInputFinished {
    private Context mContext = this;
    private TextView tv_title_content;
    private TextView tv_title_left;
    private EditText et_name;
    private ClearEditText et_no;
    private MyIdCardEtView2 et_idcard;
    private Button btn_next;
    /**
     * Obtained in initView and used by the ID field's touch listener to raise the keyboard.
     */
    private InputMethodManager imm;
    private LinearLayout ll_idcard;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_realname);
        initView();
        initListener();
    }

    /**
     * Starts empty, is set by inputFinished, is reset by inputDel, and is sent as idCardNo.
     */
    private String idcardEndStr = "";

    private void initView() {
        imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        tv_title_content = (TextView) findViewById(R.id.tv_title_content);
        tv_title_left = (TextView) findViewById(R.id.tv_title_left);
        btn_next = (Button) findViewById(R.id.btn_next);
        et_name = (EditText) findViewById(R.id.et_name);
        et_idcard = (MyIdCardEtView2) findViewById(R.id.et_idcard);
        et_no = (ClearEditText) findViewById(R.id.et_no);
        // Starts disabled; the text watcher and inputFinished enable it once the fields are
        // filled.
        btn_next.setEnabled(false);
        tv_title_content.setText("身份认证");
        ll_idcard = (LinearLayout) findViewById(R.id.ll_idcard);
        ll_idcard.setVisibility(View.GONE);
    }

    private void initListener() {
        et_idcard.setEtInputFinished(this);
        tv_title_left.setOnClickListener(this);
        btn_next.setOnClickListener(this);
        et_name.addTextChangedListener(new TxtListener());
        et_no.addTextChangedListener(new TxtListener());
        // Each touch makes the ID view focusable, focuses it and shows the soft keyboard.
        // Returning true consumes the event, so the view's own touch handling does not run.
        et_idcard.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                et_idcard.setFocusable(true);
                et_idcard.setFocusableInTouchMode(true);
                et_idcard.requestFocus();
                imm.showSoftInput(et_idcard, 0);
                return true;
            }
        });
    }

    /**
     * 请求网络
     * 实名认证接口
     *
     * @param name     姓名
     * @param idcards  身份证尾号
     * @param numberNo 学号
     */
    private void postRealName(String name, String idcards, String numberNo) {
        Constant.map.clear();
        Constant.map.put("realName", name);
        // idCardNo carries only the tail collected by the custom ID view, not a full number.
        Constant.map.put("idCardNo", idcards);
        Constant.map.put("studentCode", numberNo);
        UserAuthHttpManager.getInstance().postRealName(Constant.map, new BaseHttpManager.OnRequestLinstener<UserAuthModel>() {
            @Override
            public void onRequestFail(String msg) {
                CustomToast.makeText(mContext, msg);
            }

            @Override
            public void onRequestSuccess(final UserAuthModel data) {
                // A null result does nothing, so the user stays on this form.
                if (data != null) {
                    // Copies the submitted name into the model from the shared map, because
                    // ConfirmUserInfoActivity builds its greeting from getmName(). This relies on
                    // Constant.map still holding this request's values when the callback runs.
                    data.setmName(Constant.map.get("realName"));
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("userAuth", data);
                    gotoActivity(ConfirmUserInfoActivity.class, bundle);
                }
            }
        });
    }

    @Override
    public void inputFinished(String inputStr) {
        Log.i("pwx", "用户输入完成啦---- " + inputStr);
        idcardEndStr = inputStr;
        String name = Utils.vToString(et_name);
        String numberNo = Utils.vToString(et_no);
        // Enables the button only when the name, the number and the tail are all non-empty.
        // Otherwise the button is left in its current state.
        if (name == null || "".equals(name) || numberNo == null || "".equals(numberNo)
                || idcardEndStr == null || "".equals(idcardEndStr)) {
        } else
            btn_next.setEnabled(true);
    }

    /**
     * 身份证输入被删除时清空已输入内容
     */
    @Override
    public void inputDel() {
        Log.i("pwx", "用户按了删除键 ");
        // Only the stored tail is cleared; btn_next keeps its current enabled state.
        idcardEndStr = "";
    }

    /**
     * One instance is attached to each of the two text fields.
     */
    private class TxtListener implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String name = Utils.vToString(et_name);
            String numberNo = Utils.vToString(et_no);
            // Disables first and then re-enables only when both the name and the number are
            // non-empty. For example, a name "A" with an empty number leaves the button disabled.
            // The ID tail is not checked here.
            btn_next.setEnabled(false);
            if (name == null || "".equals(name) || numberNo == null || "".equals(numberNo)) {
            } else
                btn_next.setEnabled(true);
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

    private void exitSysDialog() {
        new CustomDialogSecond.Builder(this)
                .setTitle("提示")
                .setMessage("确定现在要退出实名认证吗，退出后将会影响你的正常使用")
                .setTitleColor(R.color.red_d00251)
                .setBtnColor(R.color.white)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Confirming logs the user out: it posts a "loginOut" event, blanks the
                        // stored token and code id, deletes the local auth navigation table,
                        // finishes the tracked activities and ends the process.
                        EventBus.getDefault().post(new MyEvent("loginOut"));
                        VelnoRexPre.setPref(mContext, "accessToken", "");
                        VelnoRexPre.setPref(mContext, "codeid", "");
                        MTMakerDataBaseHelper.getInstants().deleteAllDataOfLocal("authnav_table_name");
                        // Finishes every activity in HelperApplication.activitys that is not
                        // already finishing.
                        for (Activity activity : HelperApplication.activitys) {
                            if (!activity.isFinishing()) {
                                activity.finish();
                            }
                        }
                        // Ends the whole process, not just this screen.
                        System.exit(0);
                    }
                })
                .setNegativeButton(R.string.tv_revoke, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .create().show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_title_left:
                exitSysDialog();
                break;
            case R.id.btn_next:
                String name = Utils.vToString(et_name);
                String numberNo = Utils.vToString(et_no);
                // Sends the current field text together with the last completed ID tail.
                postRealName(name, idcardEndStr, numberNo);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // A press more than 2000 ms after the last one shows a toast and records the time; a
            // press within 2000 ms exits. For example, with exitTime at 10000, a press at 11500
            // gives 1500 and exits, while a press at 12500 gives 2500 and shows the toast again.
            // Because exitTime starts at 0, the first press always shows the toast.
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                CustomToast.makeText(this, "再按一次退出程序");
                exitTime = System.currentTimeMillis();
            } else {
                for (Activity activity : HelperApplication.activitys) {
                    if (!activity.isFinishing()) {
                        activity.finish();
                    }
                }
                System.exit(0);
            }
            // Consuming the back key keeps the default handling from simply finishing this
            // activity.
            return true;
        }
        // All other keys get the default handling.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Holds the time of the last back press that showed the exit toast; 0 until the first press.
     */
    private long exitTime = 0;

}
