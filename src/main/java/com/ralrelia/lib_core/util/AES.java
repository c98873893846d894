/*
 * Encrypts and decrypts strings with AES in ECB mode with PKCS5 padding, using the key from key(),
 * and carries the ciphertext as unwrapped Base64. Both directions catch any failure and return the
 * input unchanged, so the returned string alone does not show whether the call worked.
 */
package com.ralrelia.lib_core.util;

import android.content.Context;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts BenzPreference values with a key made from the app's package name; Base64 text out.
 */
public class AES {

    private static SecretKeySpec key(Context context) throws Exception {
        // The key is the first 16 bytes of the SHA-256 digest of the package name, an AES-128 key.
        // The same package name therefore yields the same key on every call.
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(context.getPackageName().getBytes(StandardCharsets.UTF_8));
        return new SecretKeySpec(hash, 0, 16, "AES");
    }

    public static String encrypt(Context context, String value) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key(context));
            return Base64.encodeToString(cipher.doFinal(value.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (Exception e) {
            return value;
        }
    }

    /**
     * A value that does not decrypt comes back as it is.
     */
    public static String decrypt(Context context, String value) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, key(context));
            return new String(cipher.doFinal(Base64.decode(value, Base64.NO_WRAP)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return value;
        }
    }
}
