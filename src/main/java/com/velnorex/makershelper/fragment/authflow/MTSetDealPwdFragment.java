/*
 * Collects and confirms a numeric deal password as one step of a tabbed authentication flow hosted
 * by MTAuthFlowLineActivity. On creation it loads the AuthenticationModel stored under the card id
 * in the "codeid" preference, prefills both fields from it and pops up the soft keyboard. Two text
 * watchers keep the next button enabled only while both fields hold exactly six characters, and
 * two check boxes switch each field between visible and masked digits. Next validates the pair,
 * stores the password in the model, persists it, hands it to the host activity and moves to tab 2,
 * while the back button returns to tab 0.
 */
package com.velnorex.makershelper.fragment.authflow;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.velnorex.makershelper.R;
import com.velnorex.makershelper.activity.MTAuthFlowLineActivity;
import com.velnorex.makershelper.db.MTMakerDataBaseHelper;
import com.velnorex.makershelper.entity.bean.AuthenticationModel;
import com.velnorex.makershelper.fragment.BaseFragment;
import com.velnorex.makershelper.utils.VelnoRexPre;
import com.velnorex.makershelper.utils.Utils;
import com.velnorex.makershelper.widget.ClearEditText;
import com.velnorex.makershelper.widget.CustomToast;

import java.util.Timer;
import java.util.TimerTask;

public class MTSetDealPwdFragment extends BaseFragment {
    private ClearEditText mDealPwd;
    private ClearEditText mReDealPwd;
    private Button upStepBtn;
    private Button netStepBtn;
    private CheckBox mDealCkb;
    private CheckBox mReDealCkb;
    /**
     * Static, so every instance shares it; it is set by newInstance, refreshed in onCreateView and
     * cleared in onDetach.
     */
    public static MTAuthFlowLineActivity authenticationActivity;
    public AuthenticationModel mAuthenticationModel;
    private String pwdStr, rePwdStr;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_set_deal_pwd, container, false);
        // Re-read from the attached activity because newInstance may have been given another
        // context, or onDetach may have cleared the field.
        authenticationActivity = (MTAuthFlowLineActivity) getActivity();
        // initView reads this model directly, so this step expects the record saved under that
        // card id by the real-name step.
        this.mAuthenticationModel = MTMakerDataBaseHelper.getInstants().findAuthenticationByCardId(VelnoRexPre.getPref(getActivity(), "codeid", ""));
        initView(view);
        initListener();
        return view;
    }

    /**
     * The context is cast straight to MTAuthFlowLineActivity, so any other context type throws a
     * ClassCastException here.
     */
    public static MTSetDealPwdFragment newInstance(Context mContext) {
        MTSetDealPwdFragment setDealPwdFragment = new MTSetDealPwdFragment();
        authenticationActivity = (MTAuthFlowLineActivity) mContext;
        return setDealPwdFragment;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clears the shared reference only while it still points at this fragment's activity, so
        // an instance attached to a different activity keeps its value.
        if (authenticationActivity == getActivity()) {
            authenticationActivity = null;
        }
    }

    private void initView(View view) {
        mDealPwd = (ClearEditText) view.findViewById(R.id.ed_deal_pwd);
        mReDealPwd = (ClearEditText) view.findViewById(R.id.ed_re_deal_pwd);
        mDealCkb = (CheckBox) view.findViewById(R.id.show_hide_deal_pwd);
        mReDealCkb = (CheckBox) view.findViewById(R.id.show_hide_re_deal_pwd);
        upStepBtn = (Button) view.findViewById(R.id.up_step);
        netStepBtn = (Button) view.findViewById(R.id.next_step);
        // Starts disabled and is enabled below only when both prefilled values have length 6, e.g.
        // a restored "123456" in both fields; this runs before the watchers exist, so the button
        // background is not changed here.
        netStepBtn.setEnabled(false);
        mDealPwd.setText(mAuthenticationModel.getmDealPwd());
        mDealPwd.setFocusable(true);
        mDealPwd.setFocusableInTouchMode(true);
        mDealPwd.requestFocus();
        showInputKeybord();

        mReDealPwd.setText(mAuthenticationModel.getmDealPwd());
        if (Utils.vToString(mReDealPwd).length() == 6 && Utils.vToString(mDealPwd).length() == 6) {
            netStepBtn.setEnabled(true);
        }

    }

    /**
     * The keyboard is shown 200 ms later from the Timer's own background thread, after the focus
     * request above; cancelling inside the task ends the timer after its single run.
     */
    private void showInputKeybord() {
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) mDealPwd.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(mDealPwd, 0);
                timer.cancel();

            }
        }, 200);
    }

    private void initListener() {
        upStepBtn.setOnClickListener(this);
        netStepBtn.setOnClickListener(this);
        // Checked shows plain digits, unchecked adds the password variation to mask them; changing
        // the input type can move the cursor, so the selection is put back at the end of the text.
        mDealCkb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mDealPwd.setInputType(InputType.TYPE_CLASS_NUMBER);
                    mDealPwd.setSelection(Utils.vToString(mDealPwd).length());
                } else {
                    mDealPwd.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    mDealPwd.setSelection(Utils.vToString(mDealPwd).length());
                }
            }
        });

        // Same toggle for the confirmation field, driven by its own check box.
        mReDealCkb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mReDealPwd.setInputType(InputType.TYPE_CLASS_NUMBER);
                    mReDealPwd.setSelection(Utils.vToString(mReDealPwd).length());
                } else {
                    mReDealPwd.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    mReDealPwd.setSelection(Utils.vToString(mReDealPwd).length());
                }
            }
        });

        // Both watchers read both fields, because an edit to either one can complete or break the
        // pair; each length must be exactly 6, so lengths 6 and 5 give a disabled, gray button,
        // and 6 and 6 an enabled, red one.
        mDealPwd.addTextChangedListener(new TextWatcher() {
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                rePwdStr = Utils.vToString(mReDealPwd);
                pwdStr = Utils.vToString(mDealPwd);
                // Logs only the lengths, never the typed digits.
                Log.e("hcc", "rePwdStr length-->>>" + (rePwdStr != null ? rePwdStr.length() : 0) + " pwdStr length-->>" + (pwdStr != null ? pwdStr.length() : 0));
                if (rePwdStr != null && rePwdStr.length() == 6 && pwdStr != null && pwdStr.length() == 6) {
                    netStepBtn.setEnabled(true);
                    netStepBtn.setBackgroundResource(R.drawable.shape_circle_red_3);
                } else {
                    netStepBtn.setEnabled(false);
                    netStepBtn.setBackgroundResource(R.drawable.shape_circle_gray);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });


        // Mirrors the first watcher so edits to the confirmation field re-evaluate the same rule.
        mReDealPwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                rePwdStr = Utils.vToString(mReDealPwd);
                pwdStr = Utils.vToString(mDealPwd);
                Log.e("hcc", "rePwdStr length-->>>" + (rePwdStr != null ? rePwdStr.length() : 0) + " pwdStr length-->>" + (pwdStr != null ? pwdStr.length() : 0));
                if (rePwdStr != null && rePwdStr.length() == 6 && pwdStr != null && pwdStr.length() == 6) {
                    netStepBtn.setEnabled(true);
                    netStepBtn.setBackgroundResource(R.drawable.shape_circle_red_3);
                } else {
                    netStepBtn.setEnabled(false);
                    netStepBtn.setBackgroundResource(R.drawable.shape_circle_gray);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }

        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.up_step:
                // Stores the model's current step under "a123e" before going back, which is the
                // value the next-step branch later compares against.
                int authStep = mAuthenticationModel.getmCurrentStep();
                VelnoRexPre.setPref(getActivity(), "a123e", authStep);
                authenticationActivity.setTabSelection(0);
                break;
            case R.id.next_step:
                pwdStr = Utils.vToString(mDealPwd);
                rePwdStr = Utils.vToString(mReDealPwd);
                if (checkInput(pwdStr, rePwdStr)) {
                    mAuthenticationModel.setmDealPwd(pwdStr);
                    // The step is only raised, never lowered: with a stored 0 or 1 the model
                    // becomes step 2, with 3 it keeps its own step; the default 0 applies when
                    // nothing is stored.
                    int oldStep = VelnoRexPre.getPref(getActivity(), "a123e", 0);
                    if (2 > oldStep)
                        mAuthenticationModel.setmCurrentStep(2);
                    // Saved to the database before the activity receives the model and switches
                    // tabs, so the next tab sees persisted data.
                    MTMakerDataBaseHelper.getInstants().saveOrUpdateAuthentication(mAuthenticationModel);
                    authenticationActivity.setAuthenModel(mAuthenticationModel);
                    authenticationActivity.setTabSelection(2);
                }

                break;

            default:
                break;
        }
    }

    // 检查输入
    private boolean checkInput(String pwd, String rePwd) {
        // Length is not checked here because the button is enabled only at six characters each; an
        // empty password shows one message, a mismatch with the confirmation another, and either
        // case returns false.
        boolean isCanNext = false;
        if (TextUtils.isEmpty(pwd)) {
            CustomToast.makeText(getActivity(), "交易密码不能为空");
        } else if (!pwd.equals(rePwd)) {
            CustomToast.makeText(getActivity(), "两次输入的交易密码不一致");
        } else {
            isCanNext = true;
        }
        return isCanNext;
    }
}
