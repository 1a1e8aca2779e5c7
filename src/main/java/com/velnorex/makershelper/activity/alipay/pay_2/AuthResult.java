/*
 * Parses the Alipay authorization result map: resultStatus is taken directly, and auth_code and
 * result_code are cut out of the &-separated result string. Fields stay null when the map is null
 * or the matching item is absent.
 */
package com.velnorex.makershelper.activity.alipay.pay_2;

import android.text.TextUtils;

import java.util.Map;

/**
 * 支付宝授权结果（AuthTask.authV2 返回的 Map）。result 形如
 * success=true&auth_code=…&result_code=200&user_id=…，从中取出各项。
 */
public class AuthResult {
    private String resultStatus;
    private String resultCode;
    private String authCode;

    /**
     * @param removeBrackets 为 true 时去掉各值两端的引号（"…"）
     */
    public AuthResult(Map<String, String> rawResult, boolean removeBrackets) {
        if (rawResult == null) {
            return;
        }
        // Only the auth_code and result_code values have their quotes removed; resultStatus is
        // kept as given.
        resultStatus = rawResult.get("resultStatus");
        String result = rawResult.get("result");
        if (!TextUtils.isEmpty(result)) {
            for (String value : result.split("&")) {
                if (value.startsWith("auth_code")) {
                    // Each item is matched by prefix and the text after "name=" is kept, e.g.
                    // "result_code=200" gives "200".
                    authCode = removeBrackets(getValue("auth_code=", value), removeBrackets);
                } else if (value.startsWith("result_code")) {
                    resultCode = removeBrackets(getValue("result_code=", value), removeBrackets);
                }
            }
        }
    }

    /**
     * With remove true, one leading and one trailing double quote are stripped, so "\"abc\""
     * becomes "abc".
     */
    private String removeBrackets(String str, boolean remove) {
        if (remove && !TextUtils.isEmpty(str)) {
            if (str.startsWith("\"")) {
                str = str.substring(1);
            }
            if (str.endsWith("\"")) {
                str = str.substring(0, str.length() - 1);
            }
        }
        return str;
    }

    private String getValue(String header, String data) {
        return data.substring(header.length());
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResultCode() {
        return resultCode;
    }

    public String getAuthCode() {
        return authCode;
    }
}
