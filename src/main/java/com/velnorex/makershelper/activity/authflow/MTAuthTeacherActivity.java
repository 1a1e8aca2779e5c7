/*
 * Collects a person's real name and an 18-character ID number, then passes both to the
 * password-setting step of the same flow. Two text listeners store the latest name and
 * separator-free ID in the fields uname and idcard. Each listener reads the other's stored value
 * to decide whether the next button is enabled. Pressing next re-reads both views and runs the
 * checks in checkInput. Only if they pass does it start MTAuthSetPwdActivity, with an
 * AuthDataModel serialized under the key "authDataModel".
 */
package com.velnorex.makershelper.activity.authflow;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.velnorex.makershelper.R;
import com.velnorex.makershelper.activity.BaseActivity;
import com.velnorex.makershelper.entity.AuthDataModel;
import com.velnorex.makershelper.utils.NameAuth;
import com.velnorex.makershelper.utils.Utils;
import com.velnorex.makershelper.utils.XEditText;
import com.velnorex.makershelper.utils.idcardauth.IDValidator;
import com.velnorex.makershelper.widget.CustomToast;

/**
 * 实名认证
 */
public class MTAuthTeacherActivity extends BaseActivity {
    private Button btn_next;
    private EditText et_name;
    private XEditText et_idcard;
    private TextView mBackTv;
    private TextView mTitleTv;
    /**
     * Written by the text listeners and null until the first edit. They are used only to enable
     * the next button, never for submission.
     */
    private String uname;
    private String idcard;
    /**
     * The values actually submitted, re-read from the views when next is pressed rather than taken
     * from the fields above.
     */
    String realName;
    String cardNo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auth_teacher);

        initView();
        initListener();
    }

    private void initView() {
        mBackTv = (TextView) findViewById(R.id.tv_title_left);
        mBackTv.setVisibility(android.view.View.VISIBLE);
        mTitleTv = (TextView) findViewById(R.id.tv_title_content);
        mTitleTv.setText("实名认证");


        et_name = (EditText) findViewById(R.id.et_name);
        et_idcard = (XEditText) findViewById(R.id.et_idcard);
        btn_next = (Button) findViewById(R.id.btn_next);

        // The group sizes add up to 18, the length the listeners check on the separator-free text.
        et_idcard.setPattern(new int[]{6, 8, 4});//设置pattern
        // Both fields start empty, so the button stays off until the listeners see a name and an
        // ID of full length.
        btn_next.setEnabled(false);
    }

    private void initListener() {
        mBackTv.setOnClickListener(this);
        btn_next.setOnClickListener(this);

        et_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                uname = Utils.vToString(et_name);
                // Clearing the name always disables the button. With a name present, the button is
                // enabled only when the stored ID has exactly 18 characters. For an empty or
                // shorter ID, the state is left as the ID listener last set it.
                if (s.toString() == null || "".equals(s.toString())) {
                    btn_next.setEnabled(false);
                } else {
                    if (idcard == null || "".equals(idcard)) {
                    } else {
                        if (idcard.length() == 18) {
                            btn_next.setEnabled(true);
                        } else {
                            if (18 < idcard.length()) {
                                btn_next.setEnabled(false);
                            }
                        }
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        et_idcard.setOnTextChangeListener(new XEditText.OnTextChangeListener() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Length is measured without separators, so the 18 counts only the ID characters
                // themselves. A full-length ID enables the button only once a name has been
                // stored, and any other length disables it.
                idcard = et_idcard.getNonSeparatorText();
                if (idcard.length() == 18) {
                    if (uname == null || "".equals(uname)) {
                    } else {
                        btn_next.setEnabled(true);
                    }
                } else {
                    btn_next.setEnabled(false);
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
            case R.id.tv_title_left:
                finish();
                break;
            case R.id.btn_next://下一步
                realName = Utils.vToString(et_name);
                cardNo = et_idcard.getNonSeparatorText();
                // The listeners check only presence and length; this adds the name-format and
                // ID-validity checks. On the first failure it stays on this screen, after a toast.
                if (!checkInput(realName, cardNo)) {
                    return;
                }
                AuthDataModel mAuthDataModel = new AuthDataModel();
                mAuthDataModel.setReadlName(realName);
                mAuthDataModel.setIdCardNo(cardNo);
                Intent intent = new Intent(MTAuthTeacherActivity.this, MTAuthSetPwdActivity.class);
                Bundle bundle = new Bundle();
                // putSerializable requires AuthDataModel to be Serializable for it to travel in
                // the intent extras.
                bundle.putSerializable("authDataModel", mAuthDataModel);
                intent.putExtras(bundle);
                startActivity(intent);
                break;
        }
    }

    /**
     * 效验输入
     */
    private boolean checkInput(String realName, String cardNo) {
        // The checks run in order: empty name, name format, empty ID, ID validity. The first one
        // that fails shows its message and returns false, so each press shows at most one toast.
        if (TextUtils.isEmpty(realName)) {
            CustomToast.makeText(this, "真实姓名不能为空");
            return false;
        }
        if (!NameAuth.isAuthName(realName)) {
            CustomToast.makeText(this, "姓名格式不正确");
            return false;
        }
        if (TextUtils.isEmpty(cardNo)) {
            CustomToast.makeText(this, "身份证号不能为空");
            return false;
        }
        if (!IDValidator.isValid(cardNo)) {
            CustomToast.makeText(this, "身份证号不合法");
            return false;
        }
        return true;
    }


}
