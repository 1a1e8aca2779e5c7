/*
 * Checks whether a string looks like an acceptable personal name. A single character or any listed
 * ASCII or full-width punctuation rejects it at once. Otherwise the name must use only one script:
 * Chinese characters without Latin letters or digits, or Latin letters without digits. A name made
 * only of digits is rejected. Characters in none of the classes, such as spaces, are ignored.
 */
package com.velnorex.makershelper.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NameAuth {
    public static boolean isAuthName(String name) {
        boolean flag = true;
        // A null name throws here. An empty name passes this check, matches no pattern and ends up
        // true.
        if (1 == name.length()) {
            return false;
        }
        String regEx1 = "[\\u4e00-\\u9fa5]";// 中文

        String regEx2 = "[a-zA-Z]";// 英文

        String regEx3 = "[0-9]";// 数字

        String regEx4 = "[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]";

        if (isChinese(name, regEx4)) {
            flag = false;
            return flag;
        }

        // Examples: "张三" and "Tom" give true, while "张a", "a1" and "12" give false.
        if (isChinese(name, regEx1)) {
            if (!isChinese(name, regEx2) && !isChinese(name, regEx3)) {
                flag = true;
            } else {
                flag = false;
            }
        } else if (isChinese(name, regEx2)) {
            if (!isChinese(name, regEx3)) {
                flag = true;
            } else {
                flag = false;
            }
        } else {
            if (isChinese(name, regEx3)) {
                flag = false;
            } else {
                flag = true;
            }
        }
        return flag;
    }

    /**
     * Returns true if any single character matches the class, not the whole string. It also prints
     * the matching pattern to standard output.
     */
    private static boolean isChinese(String str, String str1) {
        // str1：正则表达式
        boolean flag = false;
        // 应用正则表达式
        Pattern p = Pattern.compile(str1);
        Matcher m = p.matcher(str);
        // 找到则返回true
        if (m.find()) {
            System.out.println(str1);
            flag = true;
        }
        return flag;
    }
}
