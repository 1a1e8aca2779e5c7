/*
 * Collects payment order fields from a form, packs them into a TransData with a nested
 * CustomerInfo, and starts InitActivity for a result. The object is serialized to JSON with Gson.
 * That JSON is signed with the key typed into the last field and also Base64-encoded, and both
 * results go into the launch bundle with fixed signMethod and version strings. When InitActivity
 * returns under REQUEST_CODE, its response message is shown as a toast.
 */
package com.velnorex.makershelper.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;
import com.jnewsoft.zhpay.activity.InitActivity;
import com.jnewsoft.zhpay.data.CustomerInfo;
import com.jnewsoft.zhpay.data.TransData;
import com.lidroid.xutils.util.LogUtils;
import com.velnorex.makershelper.R;
import com.velnorex.makershelper.utils.JnewPayUtils;

public class MainActivity extends Activity {
    private EditText etMerId = null;
    private EditText etMerOrderId = null;
    private EditText etTxnTime = null;
    private EditText etTxnAmt = null;
    private EditText etBackUrl = null;
    private EditText etPayTimeOut = null;
    private EditText etSubject = null;
    private EditText etBody = null;

    private EditText etUserId = null;
    private EditText etDcType = null;
    private EditText etAccNo = null;
    private EditText etCertifyId = null;
    private EditText etCustomerNm = null;
    private EditText etSignature = null;

    private Button btnPay;

    /**
     * Request code that ties InitActivity's result back to the switch in onActivityResult.
     */
    private static final int REQUEST_CODE = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initView();
    }

    private void initView() {
        etMerId = (EditText) findViewById(R.id.et_merchant_id);
        etSubject = (EditText) findViewById(R.id.et_goods_name);
        etTxnAmt = (EditText) findViewById(R.id.et_goods_price);
        etBody = (EditText) findViewById(R.id.et_goods_description);
        etMerOrderId = (EditText) findViewById(R.id.et_order_id);
        etBackUrl = (EditText) findViewById(R.id.et_back_url);
        etTxnTime = (EditText) findViewById(R.id.et_order_time);
        etPayTimeOut = (EditText) findViewById(R.id.et_pay_time_out);
        etUserId = (EditText) findViewById(R.id.et_user_id);
        etDcType = (EditText) findViewById(R.id.et_loan_type);
        etAccNo = (EditText) findViewById(R.id.et_card_num);
        etCertifyId = (EditText) findViewById(R.id.et_credential_num);
        etCustomerNm = (EditText) findViewById(R.id.et_credential_owner_name);
        etSignature = (EditText) findViewById(R.id.et_key);
        btnPay = (Button) findViewById(R.id.btnPay);

        btnPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, InitActivity.class);
                TransData transData = new TransData();
                // Every text field is trimmed before use; an empty field becomes an empty string,
                // not null.
                transData.merId = etMerId.getText().toString().trim();
                transData.subject = etSubject.getText().toString().trim();
                // The amount goes through JnewPayUtils.FormatAmt instead of being copied as typed.
                transData.txnAmt = JnewPayUtils.FormatAmt(etTxnAmt.getText().toString().trim());
                transData.body = etBody.getText().toString().trim();
                transData.merOrderId = etMerOrderId.getText().toString().trim();
                transData.backUrl = etBackUrl.getText().toString().trim();
                transData.txnTime = etTxnTime.getText().toString().trim();
                transData.payTimeOut = etPayTimeOut.getText().toString().trim();
                // The pay type is fixed here rather than read from the form.
                transData.payType = "0002";
                transData.userId = etUserId.getText().toString().trim();
                transData.dcType = etDcType.getText().toString().trim();
                transData.accNo = etAccNo.getText().toString().trim();
                CustomerInfo customer = new CustomerInfo();
                customer.certify_id = etCertifyId.getText().toString().trim();
                customer.customerNm = etCustomerNm.getText().toString().trim();
                transData.customerInfo = customer;

                Gson gson = new Gson();
                // Both the signature and the data extra derive from this one JSON string, so
                // changing any TransData or CustomerInfo field changes both.
                String gsondata = gson.toJson(transData);
                LogUtils.i("dasd+++____++:" + gsondata);
                String signature = etSignature.getText().toString().trim();

                Bundle mBundle = new Bundle();
                mBundle.putString("signMethod", "MD5");
                // The signature is computed over the plain JSON, not over the Base64 form sent as
                // data. The key itself is never put in the bundle.
                mBundle.putString("signature", JnewPayUtils.getSignature(gsondata, signature));
                mBundle.putString("version", "M1.0.0");
                mBundle.putString("data", JnewPayUtils.Base64Encode(gsondata));
                LogUtils.i("dasd22222+++____++:" + mBundle);

                intent.putExtras(mBundle);
                startActivityForResult(intent, REQUEST_CODE);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case REQUEST_CODE:
                // A return with no intent or no extras shows nothing.
                if (data == null || data.getExtras() == null) {
                    break;
                }
                Bundle bundle = data.getExtras();
                bundle.getString("resp_code");
                String opRespMsg = bundle.getString("resp_msg");
                bundle.getString("signature");
                bundle.getString("sign_method");
                bundle.getString("data");
                // Of the returned extras, only resp_msg is displayed, as a short toast.
                Toast.makeText(this, opRespMsg, Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
        }

    }
}
