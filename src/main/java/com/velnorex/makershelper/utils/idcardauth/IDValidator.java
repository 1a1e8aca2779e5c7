/*
 * Validates resident ID numbers. A 15-digit number must be all digits with a valid 19yyMMdd birth
 * date. An 18-digit number must be 17 digits plus a digit or X, must not start with 0, and must
 * have a valid birth date at positions 6 to 13. Its last character must match CHECK_CODES at the
 * weighted sum of the first 17 digits modulo 11.
 */
package com.velnorex.makershelper.utils.idcardauth;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 居民身份证号码校验: 18位(地区码、出生日期、校验码)或15位旧号码.
 */
public class IDValidator {

    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final char[] CHECK_CODES = {'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};

    public static boolean isValid(String id) {
        if (id == null) {
            return false;
        }
        // Trimming and uppercasing let surrounding spaces and a lowercase x pass.
        id = id.trim().toUpperCase();
        if (id.length() == 15) {
            // The old 15-digit form stores a yyMMdd birth date at positions 6 to 11, so "19" is
            // prefixed.
            return id.matches("\\d{15}") && isDate("19" + id.substring(6, 12));
        }
        if (id.length() != 18 || !id.matches("\\d{17}[\\dX]")) {
            return false;
        }
        if (id.charAt(0) == '0' || !isDate(id.substring(6, 14))) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * WEIGHTS[i];
        }
        // The remainder selects the expected last character, e.g. a remainder of 2 requires 'X'.
        return CHECK_CODES[sum % 11] == id.charAt(17);
    }

    private static boolean isDate(String yyyyMMdd) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        // Non-lenient parsing rejects impossible dates such as 19990230 instead of rolling them
        // over.
        format.setLenient(false);
        try {
            Date date = format.parse(yyyyMMdd);
            // Rejects birth dates in the future and years before 1900.
            return !date.after(new Date()) && Integer.parseInt(yyyyMMdd.substring(0, 4)) >= 1900;
        } catch (ParseException e) {
            return false;
        }
    }
}
