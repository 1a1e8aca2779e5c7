/*
 * Static wrappers that store and read string, int and boolean values in one private
 * SharedPreferences file. The key constants are the names callers share for user and session data.
 * Each method opens the file through the given Context. Setters write with apply, and getters turn
 * any exception into the caller's default.
 */
package com.velnorex.makershelper.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class VelnoRexPre {
    /**
     * 共享偏好设置KEY: sharedName
     */
    public static final String SHARED_NAME = "sharedName";
    public static final String KEY_USER_PHONE = "userPhone";
    public static final String KEY_USER_ID = "userId";
    public static final String KEY_USER_NAME = "userN";
    public static final String KEY_NICK_NAME = "nickname";
    public static final String KEY_REMEBER_CURTIME = "remeberTime";
    public static final String KEY_DEPART_LIST = "departList";
    public static final String KEY_VOCATION_LIST = "vocation";

    public static final String USER_ACCESS_TOKEN = "userToken";

    public static void setPref(Context context, String Key,
                               String value) {
        SharedPreferences share = context.getSharedPreferences(SHARED_NAME,
                Context.MODE_PRIVATE);
        // apply updates the in-memory copy at once and writes to disk in the background. A
        // following getPref sees the value immediately, but a disk failure is not reported.
        share.edit().putString(Key, value).apply();
    }

    public static void setPref(Context context, String Key,
                               int value) {
        SharedPreferences share = context.getSharedPreferences(SHARED_NAME,
                Context.MODE_PRIVATE);
        share.edit().putInt(Key, value).apply();
    }

    public static int getPref(Context context, String Key,
                              int defValue) {
        int value = 0;
        try {
            SharedPreferences share = context.getSharedPreferences(
                    SHARED_NAME, Context.MODE_PRIVATE);
            // getInt throws ClassCastException if the key holds another type, and the catch
            // returns defValue. After setPref(ctx, "userId", "42"), getPref(ctx, "userId", 0)
            // yields 0.
            value = share.getInt(Key, defValue);

        } catch (Exception e) {
            value = defValue;
        }

        return value;
    }

    public static String getPref(Context context, String Key,
                                 String defValue) {
        String value = null;
        try {
            SharedPreferences share = context.getSharedPreferences(
                    SHARED_NAME, Context.MODE_PRIVATE);
            // A missing key returns defValue, which may itself be null; a key stored as int or
            // boolean falls to the catch.
            value = share.getString(Key, defValue);
        } catch (Exception e) {
            value = defValue;
            e.printStackTrace();
        }
        return value;
    }

    public static void setPref(Context context, String Key,
                               boolean value) {
        SharedPreferences share = context.getSharedPreferences(SHARED_NAME,
                Context.MODE_PRIVATE);
        share.edit().putBoolean(Key, value).apply();
    }

    public static boolean getPref(Context context, String Key,
                                  boolean defValue) {
        boolean b = false;
        try {
            SharedPreferences share = context.getSharedPreferences(
                    SHARED_NAME, Context.MODE_PRIVATE);
            // Type mismatches are handled as in the int getter: the stored value is ignored and
            // defValue comes back.
            b = share.getBoolean(Key, defValue);
        } catch (Exception e) {
            b = defValue;
        }
        return b;
    }

    public static void removePref(Context mContext, String key) {
        SharedPreferences sp = mContext.getSharedPreferences(SHARED_NAME,
                Context.MODE_PRIVATE);
        // Removes the key whatever type it was stored as; removing an absent key changes nothing.
        sp.edit().remove(key).apply();
    }

}
