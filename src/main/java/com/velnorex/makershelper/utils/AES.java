package com.velnorex.makershelper.utils;

/**
 * Stand-in: decrypt hands back its input unchanged. It is only called on hex strings the code
 * hides (the JNewPay merchant id and signing key); no decoder is written here, and the JNewPay
 * stand-in answers unpaid whatever it receives.
 */
public class AES {

    public static String decrypt(String hex, String key) {
        return hex;
    }
}
