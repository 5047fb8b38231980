/*
 * Encrypts a short text such as a password with RSA under a fixed public key, which is embedded as
 * Base64 X.509 data. The result is Base64 without line breaks, ready to send in a request.
 */
package com.fenvetix.platform.common;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * 密码加密: RSA (PKCS#1 v1.5) with the server's public key, Base64 without line breaks. Only the
 * server, which holds the private key, can read the value.
 */
public class CommonEncrypt {
    private static final String SERVER_PUBLIC_KEY =
            "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCTP5HnciFvWHFUgbS5MgvaZ9Ppef9+TJTmH93xZZSn/9WMmP2Wr+FkNxLA0e3Imd41b/Veq/vDvQ+BOhHFYMZaN2fZ8bDLxbY8vk0KJcPB+JkHjkVEwB158T5aiDWh5qnYfdgN4hJSlcje7mjK0FnrOWDgdFzVJRs6fqcSXFrkAQIDAQAB";

    /**
     * The key is rebuilt on every call. Any failure, including a missing algorithm or a text too
     * long for one RSA block, comes out as an IllegalStateException that wraps the cause.
     */
    public static String encrypt(String plain) {
        try {
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(SERVER_PUBLIC_KEY, Base64.DEFAULT)));
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            return Base64.encodeToString(cipher.doFinal(plain.getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
