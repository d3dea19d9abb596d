package com.obvera.commonutils.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES as the server expects it: AES/ECB/PKCS5Padding with the key's UTF-8 bytes cut or zero-padded
 * to 16 bytes, the result in standard Base64 without line breaks. Returns null if encryption fails.
 */
public class AESUtil {
    /** Key for the account and password fields; a placeholder to be replaced by the real key. */
    public static final String PHONE_KEY = "AES_PHONE_KEY_16";

    public static String aesEncrypt(String content, String key) {
        try {
            byte[] keyBytes = Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), 16);
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyBytes, "AES"));
            byte[] encrypted = cipher.doFinal(content.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(encrypted, Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
