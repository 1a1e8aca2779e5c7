/*
 * Collects a real name and ID card number as the first step of the authentication flow and saves
 * them into an AuthenticationModel. The model is new when no "codeid" preference exists, otherwise
 * it is the stored record for that card id, and its values prefill both fields. A shared text
 * watcher enables next while the name has at least two characters and the id is non-empty and at
 * most 18 characters. On click, checkInput validates both values, then the model is saved,
 * "codeid" and "realid" are written for later steps, and the host activity moves to tab 1.
 */
package com.velnorex.makershelper.fragment.authflow;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.velnorex.makershelper.R;
import com.velnorex.makershelper.activity.AuthenticationActivity;
import com.velnorex.makershelper.activity.MTAuthFlowLineActivity;
import com.velnorex.makershelper.db.MTMakerDataBaseHelper;
import com.velnorex.makershelper.entity.bean.AuthenticationModel;
import com.velnorex.makershelper.fragment.BaseFragment;
import com.velnorex.makershelper.utils.VelnoRexPre;
import com.velnorex.makershelper.utils.NameAuth;
import com.velnorex.makershelper.utils.Utils;
import com.velnorex.makershelper.utils.idcardauth.IDValidator;
import com.velnorex.makershelper.widget.ClearEditText;
import com.velnorex.makershelper.widget.CustomToast;

@SuppressLint("ValidFragment")
public class RealNameFragment extends BaseFragment {
    private EditText et_name;
    private ClearEditText et_idcard;
    private String uname;
    private String idcard;
    private Button btn_next;
    String realName;
    String cardNo;
    private AuthenticationModel mAuthenticationModel;
    /**
     * Static and set only in newInstance; it is null when the context was not an
     * MTAuthFlowLineActivity, which sends onClick to the AuthenticationActivity branch.
     */
    public static MTAuthFlowLineActivity authenticationActivity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_realname, container, false);
        String cardId = VelnoRexPre.getPref(getActivity(), "codeid", "");
        // The default "" comes back when no card id was stored, so a blank model is created
        // instead of a database lookup.
        if (cardId.equals("")) {
            mAuthenticationModel = new AuthenticationModel();
        } else {
            mAuthenticationModel = MTMakerDataBaseHelper.getInstants().findAuthenticationByCardId(cardId);
        }
        initView(view);
        initListener();
        return view;
    }

    private void initView(View v) {
        et_name = (EditText) v.findViewById(R.id.et_name);
        et_idcard = (ClearEditText) v.findViewById(R.id.et_idcard);
        btn_next = (Button) v.findViewById(R.id.btn_next);
        et_name.setText(mAuthenticationModel.getmRealName());
        et_idcard.setText(mAuthenticationModel.getmCardId());
        // Enabled here when both prefilled fields are non-empty, which is looser than the length
        // rule the watcher applies once the user types.
        btn_next.setEnabled(false);
        Log.e("hcc", "mAuthenticationModel.getmRealName()-->." + !TextUtils.isEmpty(mAuthenticationModel.getmRealName()) + ",," + "mAuthenticationModel.getmCardId()-->>" + !TextUtils.isEmpty(mAuthenticationModel.getmCardId()));
        if (!Utils.vToString(et_name).equals("") && !Utils.vToString(et_idcard).equals("")) {
            btn_next.setEnabled(true);
        }

    }

    public static RealNameFragment newInstance(Context mContext) {
        RealNameFragment realNameFragment = new RealNameFragment();
        // Unlike the deal-password step, a context of another type leaves the field null instead
        // of throwing.
        authenticationActivity = mContext instanceof MTAuthFlowLineActivity ? (MTAuthFlowLineActivity) mContext : null;
        return realNameFragment;
    }

    private void initListener() {
        btn_next.setOnClickListener(this);
        // Separate TextListener instances, but each reads both fields, so typing in either
        // re-evaluates the whole rule.
        et_name.addTextChangedListener(new TextListener());
        et_idcard.addTextChangedListener(new TextListener());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_next:
                realName = Utils.vToString(et_name);
                cardNo = Utils.vToString(et_idcard);
                if (checkInput(realName, cardNo)) {
                    mAuthenticationModel.setmRealName(realName);
                    mAuthenticationModel.setmCardId(cardNo);
                    // Raises the step to 1 only when the stored "a123e" value is 0 or missing; a
                    // returning user at step 2 keeps step 2.
                    int oldStep = VelnoRexPre.getPref(getActivity(), "a123e", 0);
                    if (1 > oldStep) {
                        mAuthenticationModel.setmCurrentStep(1);
                    }
                    MTMakerDataBaseHelper.getInstants().saveOrUpdateAuthentication(mAuthenticationModel);
                    // "codeid" is the key MTSetDealPwdFragment uses to reload this record, and
                    // SchoolRollFragment shows both values.
                    VelnoRexPre.setPref(getActivity(), "codeid", cardNo);
                    VelnoRexPre.setPref(getActivity(), "realid", realName);
                    // With no MTAuthFlowLineActivity the host is cast to AuthenticationActivity
                    // and the switch is left at once, so setAuthenModel is called only on the
                    // other path.
                    if (authenticationActivity == null) {
                        ((AuthenticationActivity) getActivity()).setTabSelection(1);
                        break;
                    }
                    authenticationActivity.setTabSelection(1);
                    authenticationActivity.setAuthenModel(mAuthenticationModel);

                }
                break;
            default:
                break;
        }
    }

    // 检查输入
    private boolean checkInput(String uname, String idcard) {
        // Checks run in order: empty name, name format through NameAuth, empty id, then
        // IDValidator; the first failure shows its message and returns false.
        boolean isCanNext = false;
        if (TextUtils.isEmpty(uname)) {
            CustomToast.makeText(getActivity(), "真实姓名不能为空");
        } else if (!NameAuth.isAuthName(uname)) {
            CustomToast.makeText(getActivity(), "姓名格式不正确");
        } else if (TextUtils.isEmpty(idcard)) {
            CustomToast.makeText(getActivity(), "身份证号不能为空");
        } else if (IDValidator.isValid(idcard) == false) {
            CustomToast.makeText(getActivity(), "身份证号不合法");
        } else {
            isCanNext = true;
        }
        return isCanNext;
    }

    class TextListener implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            // Traced rule: a one-character name disables the button; a two-character name with an
            // 18-character id enables it; the same name with a 19-character id or an empty id
            // disables it.
            idcard = Utils.vToString(et_idcard);
            uname = Utils.vToString(et_name);
            if (uname == null || "".equals(uname)) {
                btn_next.setEnabled(false);
            } else if (1 < uname.length()) {
                if (idcard == null || "".equals(idcard)) {
                    btn_next.setEnabled(false);
                } else if (18 >= idcard.length()) {
                    btn_next.setEnabled(true);

                } else {
                    btn_next.setEnabled(false);
                }
            } else {
                btn_next.setEnabled(false);
            }


        }

        @Override
        public void afterTextChanged(Editable s) {

        }

    }

}
