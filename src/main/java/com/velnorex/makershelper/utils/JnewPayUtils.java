/*
 * Prepares values for the JNewPay payment request. Amounts given in yuan strings become whole fen,
 * signatures are the MD5 hex of data with the key appended, and data is Base64-encoded from UTF-8
 * without line breaks.
 */
package com.velnorex.makershelper.utils;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;

/**
 * JNewPay 支付参数: 金额格式、签名、数据编码
 */
public class JnewPayUtils {

    /**
     * 元转分, 如 "0.01" → "1"
     */
    public static String FormatAmt(String yuan) {
        // Trims the input, shifts the decimal point two places and rounds half up, e.g. "12.345"
        // gives 1234.5 and then "1235". Input that is null or not a number throws.
        return new BigDecimal(yuan.trim()).movePointRight(2).setScale(0, BigDecimal.ROUND_HALF_UP).toPlainString();
    }

    /**
     * 签名: MD5(data + key) 的十六进制
     */
    public static String getSignature(String data, String key) {
        // Because this is string concatenation, a null data value becomes the text "null" before
        // hashing.
        return Utils.enMD5(data + key);
    }

    public static String Base64Encode(String data) {
        try {
            return Base64.encodeToString(data.getBytes("UTF-8"), Base64.NO_WRAP);
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported, so this only turns the checked exception into an
            // unchecked one.
            throw new IllegalStateException(e);
        }
    }
}
