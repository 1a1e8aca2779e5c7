// Stand-in for the jnewsoft zhpay payment SDK (not served by any registry): payment service
// stand-in. On create it finishes at once with an unpaid result (resp_code 9999).
package com.jnewsoft.zhpay.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class InitActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent result = new Intent();
        result.putExtra("resp_code", "9999");
        result.putExtra("resp_msg", "支付未完成");
        result.putExtra("signature", "");
        result.putExtra("sign_method", "MD5");
        result.putExtra("data", "");
        setResult(RESULT_OK, result);
        finish();
    }
}
