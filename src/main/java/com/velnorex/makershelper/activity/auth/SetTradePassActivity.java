/*
 * Collects a trade password in two entries on one PasswordView, requires them to match, and sends
 * a double MD5 hash of it to the server through UserHttpManager. The first entry is taken with
 * btn_next and stored in passWd, then the view is cleared and btn_confirm takes the second entry.
 * Matching entries are hashed and posted, and success leads to MTMainPlatformActivity. A mismatch
 * opens a dialog that either restarts from the first entry or retries only the second. The
 * title-left button and the back key act alike: on the confirm page they ask before leaving,
 * otherwise they go back normally.
 */
package com.velnorex.makershelper.activity.auth;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import com.velnorex.makershelper.R;
import com.velnorex.makershelper.activity.BaseActivity;
import com.velnorex.makershelper.activity.MTMainPlatformActivity;
import com.velnorex.makershelper.http.BaseHttpManager;
import com.velnorex.makershelper.http.Constant;
import com.velnorex.makershelper.http.UserHttpManager;
import com.velnorex.makershelper.utils.IndentifyAuth;
import com.velnorex.makershelper.utils.Utils;
import com.velnorex.makershelper.widget.CustomDialogSecond;
import com.velnorex.makershelper.widget.CustomToast;
import com.velnorex.makershelper.widget.PasswordView;

import java.util.ArrayList;
import java.util.List;

/**
 * 设置交易密码
 */
public class SetTradePassActivity extends BaseActivity {

    /**
     * The two buttons mark which entry step is active; the code paths below show one and hide the
     * other (next for the first entry, confirm for the second).
     */
    private Button btn_next, btn_confirm;
    private PasswordView pwd_view;
    private TextView tv_title_left, tv_title_content;
    /**
     * Read from the "mPosition" extra; when true, leaving the screen asks through
     * finishActivityDialog instead of going back.
     */
    private boolean isConfirmPage;
    private Context mContext = this;
    /**
     * Entries in order: index 0 is the first entry and index 1 the confirmation, which is the
     * layout checkPassWd expects.
     */
    private List<String> passWd = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_trade_pwd);
        // Defaults to false when the extra is absent, so leaving then is an ordinary back.
        isConfirmPage = getIntent().getBooleanExtra("mPosition", false);
        initView();
        initListener();
    }

    private void initView() {
        btn_next = (Button) findViewById(R.id.btn_next);
        btn_confirm = (Button) findViewById(R.id.btn_confirm);
        tv_title_left = (TextView) findViewById(R.id.tv_title_left);
        tv_title_content = (TextView) findViewById(R.id.tv_title_content);
        pwd_view = (PasswordView) findViewById(R.id.pwd_view);

        tv_title_content.setText("设置交易密码");
        pwd_view.setText("请输入交易密码");
        btn_next.setVisibility(View.VISIBLE);
        btn_confirm.setVisibility(View.GONE);
        // Both buttons start disabled, and only the inputFinish callback enables them, so no step
        // can be submitted before the PasswordView reports a complete entry.
        btn_next.setEnabled(false);
        btn_confirm.setEnabled(false);

        // Focus is requested here so the password view receives input as soon as the screen opens.
        pwd_view.setFocusable(true);
        pwd_view.setFocusableInTouchMode(true);
        pwd_view.requestFocus();
        pwd_view.requestFocusFromTouch();
    }

    private void initListener() {
        btn_confirm.setOnClickListener(this);
        btn_next.setOnClickListener(this);
        tv_title_left.setOnClickListener(this);
        pwd_view.setOnFinishInput(new PasswordView.OnPasswordInputFinish() {
            @Override
            public void inputFinish(boolean isFinish) {
                // A false isFinish changes nothing. Both buttons are enabled because either step
                // may be active, and only the visible one can be pressed.
                if (isFinish) {
                    btn_next.setEnabled(true);
                    btn_confirm.setEnabled(true);
                }
            }

            @Override
            public void inputShow(boolean isShow) {
                // Whenever the view reports isShow, the system soft keyboard is hidden from this
                // view's window.
                if (isShow) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(pwd_view.getWindowToken(), 0);
                }
            }
        });
    }

    private void setTradePass(String pass) {
        // Constant.map is a shared static map, so it is cleared first to keep keys from earlier
        // requests out of this one. The pass received here is already the hashed value from
        // onClick.
        Constant.map.clear();
        Constant.map.put("tradePwd", pass);
        UserHttpManager.getInstance().setTradePass(Constant.map, new BaseHttpManager.OnRequestLinstener<Object>() {
            @Override
            public void onRequestFail(String msg) {
                CustomToast.makeText(mContext, msg);
            }

            @Override
            public void onRequestSuccess(Object data) {
                // Shown only after the server accepts the password; its button moves on to the
                // main platform.
                showTrueInfoDialog();
            }
        });
    }

    @SuppressWarnings("deprecation")
    private void showTrueInfoDialog() {
        new CustomDialogSecond.Builder(this)
                .setTitle("提示")
                .setMessage("交易密码设置成功！进入应用吧")
                .setTitleColor(R.color.red_d00251)
                .setBtnColor(R.color.white)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        gotoActivity(MTMainPlatformActivity.class);
                    }
                }).create().show();
    }
    @SuppressWarnings("deprecation")
    private void passNoSameInfoDialog() {
        new CustomDialogSecond.Builder(this)
                .setTitle("提示")
                .setMessage("两次交易密码不一致")
                .setTitleColor(R.color.red_d00251)
                .setBtnColor(R.color.white)
                .setPositiveButton("重新开始", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // "Restart" clears both entries and returns to the first step, with
                        // btn_next disabled until a new full entry.
                        btn_next.setEnabled(false);
                        btn_next.setVisibility(View.VISIBLE);
                        btn_confirm.setVisibility(View.GONE);
                        pwd_view.reset();
                        passWd.clear();
                    }
                }).setNegativeButton("再输一次", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // "Retry" keeps the first entry and drops only the confirmation, so [a, b] becomes
                // [a]. The size check avoids removing from a shorter list.
                pwd_view.reset();
                btn_confirm.setEnabled(false);
                if (1 < passWd.size()) {
                    passWd.remove(1);
                }
            }
        }).create().show();
    }

    @SuppressWarnings("deprecation")
    private void finishActivityDialog() {
        // Offers to enter the app without a trade password; "no" only closes the dialog and stays
        // on this screen.
        new CustomDialogSecond.Builder(this)
                .setTitle("提示")
                .setMessage("你还没有没有交易密码的设置，是否直接进入应用？")
                .setTitleColor(R.color.red_d00251)
                .setBtnColor(R.color.white)
                .setPositiveButton("是", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        gotoActivity(MTMainPlatformActivity.class);
                    }
                }).setNegativeButton("否", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        }).create().show();
    }

    /**
     * Needs at least two elements, otherwise get(1) throws, and compares only indexes 0 and 1, so
     * any later entries are ignored.
     */
    private boolean checkPassWd(List<String> passWd) {
        String pass1 = passWd.get(0);
        String pass2 = passWd.get(1);
        return pass1.equals(pass2);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_title_left:
                if (isConfirmPage) {
                    finishActivityDialog();
                } else {
                    this.onBackPressed();
                }
                break;
            case R.id.btn_next:
                // Cleared first so the first entry always sits at index 0, even if this step is
                // repeated.
                passWd.clear();
                String pass1 = pwd_view.getPassword();
                if (pass1 == null || "".equals(pass1)) {
                    CustomToast.makeText(mContext, "密码不能为空！");
                    return;
                }
                // Rejected when IndentifyAuth.isSameNumber returns true; the toast tells the user
                // the six digits may not all be the same.
                if (IndentifyAuth.isSameNumber(pass1)) {
                    CustomToast.makeText(mContext, "密码不能输入相同的6位数字！");
                    return;
                }
                passWd.add(pass1);
                // Switches to the confirm step. btn_confirm stays disabled until the view reports
                // a complete second entry.
                pwd_view.reset();
                btn_next.setVisibility(View.GONE);
                btn_confirm.setEnabled(false);
                btn_confirm.setVisibility(View.VISIBLE);
                pwd_view.setText("再次输入交易密码");
                break;
            case R.id.btn_confirm:
                String pass2 = pwd_view.getPassword();
                if (pass2 == null || "".equals(pass2)) {
                    CustomToast.makeText(mContext, "密码不能为空！");
                    return;
                }
                if (IndentifyAuth.isSameNumber(pass2)) {
                    CustomToast.makeText(mContext, "密码不能输入相同的6位数字！");
                    return;
                }
                // Appended after the first entry so the list is [first, second] for checkPassWd.
                passWd.add(pass2);
                if (checkPassWd(passWd)) {
                    // Utils.enMD5 is applied twice, so only this hash, never the typed digits,
                    // reaches setTradePass.
                    pass2 = Utils.enMD5(Utils.enMD5(pass2));
                    setTradePass(pass2);
                } else {
                    passNoSameInfoDialog();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag;
        // Only the back key's down action is handled here, in the same way as the title-left
        // button; returning true consumes it, and every other key goes to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (isConfirmPage) {
                finishActivityDialog();
            } else {
                this.onBackPressed();
            }
            flag = true;
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }
}
