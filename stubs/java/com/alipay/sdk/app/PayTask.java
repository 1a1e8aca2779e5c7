// Stand-in for the Alipay SDK (not served by any registry): payment service stand-in. Only the
// members this app calls. Every payment ends unpaid (resultStatus 6001) unless test code sets paid.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    /** Only test code may set this; when true, payV2 reports success (resultStatus 9000). */
    public static volatile boolean paid = false;

    private static final String UNPAID_MEMO = "支付未完成";

    public PayTask(Activity activity) {
    }

    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<String, String>();
        if (paid) {
            result.put("resultStatus", "9000");
            result.put("result", orderInfo == null ? "" : orderInfo);
            result.put("memo", "");
        } else {
            result.put("resultStatus", "6001");
            result.put("result", "");
            result.put("memo", UNPAID_MEMO);
        }
        return result;
    }

    public String pay(String orderInfo, boolean showLoading) {
        return "resultStatus={6001};memo={" + UNPAID_MEMO + "};result={}";
    }

    public String getVersion() {
        return "stub";
    }
}
