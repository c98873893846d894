/*
 * Signs a value with a key through an "HmacSHA1" Mac and returns the digest as Base64 text.
 */
package com.dramerio.upb.util;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;

public class HashMacUtil {
    final static String ALGORITHM_MAC  = "HmacMD5";

    /**
     * @param key   加密的key String
     * @param value String
     * @return Base64编码后的String
     */
    public static String encryptionHMAC(String key, String value) {
        // The key and value are encoded as UTF-8. ret stays null when any step throws, so a null
        // result means signing failed; the exception is only printed.
        String ret = null;
        try {
            byte[] keyBytes = key.getBytes("UTF-8");
            SecretKeySpec signingKey = new SecretKeySpec(keyBytes, ALGORITHM_MAC);
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(signingKey);
            byte[] rawHmac = mac.doFinal(value.getBytes("UTF-8"));
            ret = new String(Base64.encodeBase64(rawHmac),
                    "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

}
