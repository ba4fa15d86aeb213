/*
 * Encrypts and decrypts Base64 text with AES/ECB/PKCS5Padding, using the UTF-8 bytes of a string
 * key. encodeData takes the key as an argument, but decodeData always uses KEY, so text only
 * round-trips when encodeData is given KEY. Both methods return null instead of throwing.
 */
package com.my.app.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 与服务端约定的 AES 加解密 (AES/ECB/PKCS5Padding, 16 位密钥, Base64 文本)
 */
public class AcsAppAES {

    /**
     * 与服务端约定的密钥
     */
    public static final String KEY = "AES_KEY_16_CHARS";

    private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

    /**
     * 加密, 失败返回 null
     */
    public static String encodeData(String data, String key) {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            // The key's UTF-8 bytes must be 16, 24 or 32 long for AES. Any other length makes init
            // throw, and the method returns null.
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
            // NO_WRAP keeps the output on one line with no line breaks.
            return Base64.encodeToString(cipher.doFinal(data.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 用约定的密钥解密, 失败返回 null
     */
    public static String decodeData(String data) {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY.getBytes(StandardCharsets.UTF_8), "AES"));
            // Base64.DEFAULT decoding also accepts wrapped input. A wrong key or corrupt data
            // usually fails the padding check and returns null.
            return new String(cipher.doFinal(Base64.decode(data, Base64.DEFAULT)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
