// Stand-in for the app's REST server, which cannot be had (README "Backend stand-in"): Crypto.
package com.obvera.backend;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The protocol's encryption (README "Server setting and protocol"): AES/ECB/PKCS5Padding, the
 * key's UTF-8 bytes cut or zero-padded to 16, standard Base64; passwords travel as lowercase md5 hex.
 */
final class Crypto {
    /** Key of the token and deviceUUID headers. */
    static final String HEADER_KEY = "AES_KEY_16_CHARS";
    /** Key of the account fields in login, register, code and reset bodies (LoginRepository). */
    static final String LOGIN_KEY = "AES_KEY_PLACEHOLDER";
    /** Key of the fields PersonalRepository sends (AESUtil.PHONE_KEY). */
    static final String PHONE_KEY = "AES_PHONE_KEY_16";

    private Crypto() {
    }

    private static SecretKeySpec key(String key) {
        return new SecretKeySpec(Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), 16), "AES");
    }

    /** The plain text, or null when the value is not a cipher text made with this key. */
    static String decrypt(String base64, String key) {
        if (base64 == null || base64.isEmpty()) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, key(key));
            return new String(cipher.doFinal(Base64.getDecoder().decode(base64.trim())), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
