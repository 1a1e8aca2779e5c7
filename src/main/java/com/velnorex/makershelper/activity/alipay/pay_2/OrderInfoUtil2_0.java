/*
 * Collects the Alipay order parameters into a map and joins them as sorted key=value pairs with
 * URL-encoded values, plus a separate sign pair. No signing happens here; the signature is passed
 * in ready-made.
 */
package com.velnorex.makershelper.activity.alipay.pay_2;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 拼接支付宝订单串。签名由服务端给出，客户端只负责排序、编码和拼接。
 */
public class OrderInfoUtil2_0 {

    public static Map<String, String> buildOrderParamMap(String app_id, String biz_content, String charset, String method,
                                                         String sign_type, String timestamp, String version) {
        // HashMap keeps no order, which is why buildOrderParam sorts the keys itself.
        Map<String, String> keyValues = new HashMap<String, String>();
        keyValues.put("app_id", app_id);
        keyValues.put("biz_content", biz_content);
        keyValues.put("charset", charset);
        keyValues.put("method", method);
        keyValues.put("sign_type", sign_type);
        keyValues.put("timestamp", timestamp);
        keyValues.put("version", version);
        return keyValues;
    }

    /**
     * 按键名排序，拼成 key=URLEncode(value)&… 的订单参数串
     */
    public static String buildOrderParam(Map<String, String> map) {
        List<String> keys = new ArrayList<String>(map.keySet());
        // Keys sort in String order, so this map yields app_id, biz_content, charset, method,
        // sign_type, timestamp, version.
        Collections.sort(keys);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < keys.size(); i++) {
            String key = keys.get(i);
            if (i > 0) {
                sb.append("&");
            }
            sb.append(buildKeyValue(key, map.get(key), true));
        }
        return sb.toString();
    }

    /**
     * 返回 sign=URLEncode(sign)，sign 为服务端对 map 的签名
     */
    public static String getSign(Map<String, String> map, String sign) {
        return buildKeyValue("sign", sign, true);
    }

    private static String buildKeyValue(String key, String value, boolean isEncode) {
        StringBuilder sb = new StringBuilder();
        sb.append(key);
        sb.append("=");
        // A null value still emits its key, e.g. "charset=" with nothing after it.
        if (value == null) {
            return sb.toString();
        }
        if (isEncode) {
            try {
                // URLEncoder encodes form style, so a space becomes '+' and '&' or '=' inside a
                // value are escaped.
                sb.append(URLEncoder.encode(value, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                sb.append(value);
            }
        } else {
            sb.append(value);
        }
        return sb.toString();
    }
}
