/*
 * Holds resultStatus and result from an Alipay payment, read either from the payV2 map or from the
 * older semicolon-separated pay string. Both fields stay null for a null map or an empty string.
 */
package com.velnorex.makershelper.activity.alipay.pay_2;

import android.text.TextUtils;

import java.util.Map;

/**
 * 支付宝支付结果：resultStatus（9000 为成功）、result（交给服务端核验的原始结果串）。
 */
public class PayResult {
    private String resultStatus;
    private String result;

    /**
     * PayTask.payV2 返回的 Map，键为 resultStatus、result、memo。
     */
    public PayResult(Map<String, String> rawResult) {
        if (rawResult == null) {
            return;
        }
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
    }

    /**
     * PayTask.pay 返回的字符串：resultStatus={..};memo={..};result={..}
     */
    public PayResult(String rawResult) {
        if (TextUtils.isEmpty(rawResult)) {
            return;
        }
        // resultStatus is tested first because it also starts with "result"; memo items match
        // neither branch and are skipped.
        for (String resultParam : rawResult.split(";")) {
            if (resultParam.startsWith("resultStatus")) {
                resultStatus = getValue(resultParam, "resultStatus");
            } else if (resultParam.startsWith("result")) {
                result = getValue(resultParam, "result");
            }
        }
    }

    private String getValue(String content, String key) {
        String prefix = key + "={";
        // For "resultStatus={9000}" the prefix "resultStatus={" has length 14, so start is 14, end
        // is the last '}', and the value is "9000"; when end lies before start the result is "".
        int start = content.indexOf(prefix) + prefix.length();
        int end = content.lastIndexOf("}");
        return end >= start ? content.substring(start, end) : "";
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
