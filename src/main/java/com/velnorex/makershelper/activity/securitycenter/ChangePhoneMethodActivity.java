/*
 * Lets the user choose how to change the bound phone number: one option for when the current
 * number can still receive SMS and one for when it can't. The current number is read from
 * preferences and shown in the header through Utils.miXian and Utils.formatString. Both options
 * start their screens with request code 1, and onActivityResult finishes this screen when that
 * request returns.
 */
package com.velnorex.makershelper.activity.securitycenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velnorex.makershelper.R;
import com.velnorex.makershelper.activity.BaseActivity;
import com.velnorex.makershelper.utils.VelnoRexPre;
import com.velnorex.makershelper.utils.Utils;

public class ChangePhoneMethodActivity extends BaseActivity {

    private TextView tv_title_content;
    private ImageView tv_title_left;
    private TextView   txt_top;
    private RelativeLayout txt_phoneable;
    private RelativeLayout txt_phoneunable;

    private String phoneNo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modifyphone_method);
        // Read before initView, which builds the header text from this number.
        phoneNo = VelnoRexPre.getPref(this, "phonenum", "");
        initView();
        initListener();
    }


    /**
     * 初始化界面控件
     */
    private void initView() {
    	tv_title_left = (ImageView) findViewById(R.id.tv_title_left);
    	tv_title_content= (TextView) findViewById(R.id.tv_title_content);
        txt_phoneable = (RelativeLayout) findViewById(R.id.txt_phoneable);
        txt_phoneunable = (RelativeLayout) findViewById(R.id.txt_phoneunable);
        txt_top = (TextView) findViewById(R.id.txt_top);

        tv_title_content.setText("修改手机号码");
        // formatString gets the whole sentence plus two marker strings that appear inside it.
        txt_top.setText(Utils.formatString("当前绑定的手机号为" + Utils.miXian(phoneNo) +
                ",请确认能否接收短信，再选择修改方式",
                "为",
                ","));

    }

    /**
     * 组件添加监听
     */
    private void initListener() {
        txt_phoneable.setOnClickListener(this);
        txt_phoneunable.setOnClickListener(this);
        tv_title_left.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txt_phoneable:
                // Both options use request code 1, which onActivityResult below relies on.
                gotoActivity(ModifyPhone1Activity.class, 1);
                break;
            case R.id.txt_phoneunable:
                gotoActivity(ChangePhoneWithBank.class, 1);
                break;
            case R.id.tv_title_left:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returning from either option closes this screen whatever the result code, so the user
        // doesn't land back on this choice.
        switch (requestCode) {
            case 1:
                finish();
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
