/*
 * Supplies the device identity used in request parameters and regex checks for user input. Each
 * check returns false on null instead of throwing, and each device getter returns "" instead of
 * null.
 */
package com.velnorex.makershelper.utils;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.util.regex.Pattern;

/**
 * 设备信息和输入格式校验
 */
public class IndentifyAuth {

    /**
     * Matches 11 digits that start with 1 followed by 3 to 9, e.g. 13812345678 passes and
     * 12812345678 fails.
     */
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
    //6-16位字母和数字组合
    private static final Pattern PASSWORD2 = Pattern.compile("^(?=.*[0-9])(?=.*[A-Za-z])[0-9A-Za-z]{6,16}$");
    //6位数字交易密码
    private static final Pattern PASSWORD3 = Pattern.compile("^\\d{6}$");
    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

    /**
     * 设备标识(ANDROID_ID), 取不到时为空串
     */
    public static String getDeviceId(Context context) {
        // A null context, or a null from Settings, also ends up as "".
        String id = null;
        if (context != null) {
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return id == null ? "" : id;
    }

    /**
     * 手机型号
     */
    public static String getPhoneModel() {
        return Build.MODEL == null ? "" : Build.MODEL;
    }

    public static boolean isMobile(String mobile) {
        return mobile != null && MOBILE.matcher(mobile).matches();
    }

    public static boolean isPassword2(String password) {
        return password != null && PASSWORD2.matcher(password).matches();
    }

    public static boolean isPassword3(String password) {
        return password != null && PASSWORD3.matcher(password).matches();
    }

    public static boolean isEmail(String email) {
        return email != null && EMAIL.matcher(email).matches();
    }

    /**
     * 是否全部是同一个字符(如 111111)
     */
    public static boolean isSameNumber(String str) {
        // An empty string counts as not uniform, so callers never treat "" as a repeated-digit
        // password.
        if (str == null || str.length() == 0) {
            return false;
        }
        // Compares each character with the first: "111111" gives true, while "111112" fails at
        // index 5. A single character gives true.
        for (int i = 1; i < str.length(); i++) {
            if (str.charAt(i) != str.charAt(0)) {
                return false;
            }
        }
        return true;
    }
}
