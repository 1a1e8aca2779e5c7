package com.velnorex.makershelper.utils.aes;

import android.util.Base64;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC/PKCS5Padding for the ticket QR payload, which the server decrypts with the same key:
 * key = MD5 bytes of KEY (UTF-8), iv = MD5 bytes of IV (UTF-8); the cipher text is Base64
 * (standard alphabet, no line breaks).
 */
public class MTAES {

    public static final String KEY = "AES_KEY_PLACEHOLDER";
    public static final String IV = "AES_IV_PLACEHOLDER";
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

    private Cipher cipher(int mode) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(mode, new SecretKeySpec(md5(KEY), "AES"), new IvParameterSpec(md5(IV)));
        return cipher;
    }

    private static byte[] md5(String s) throws Exception {
        return MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
    }

    /**
     * 加密, 返回 Base64 文本; 失败时为 null
     */
    public String encrypt(byte[] data) {
        if (data == null) {
            return null;
        }
        try {
            return Base64.encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(data), Base64.NO_WRAP);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 解密 Base64 文本; 失败时为 null
     */
    public byte[] decrypt(String base64) {
        if (base64 == null) {
            return null;
        }
        try {
            return cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(base64, Base64.NO_WRAP));
        } catch (Exception e) {
            return null;
        }
    }
}
