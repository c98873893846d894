/*
 * Builds HMAC-SHA1 signatures encoded as Base64, and header tokens built from them. subSignature
 * sorts the headers, joins each with a trailing "\n", then appends the method before signing. The
 * two OpenHeader builders concatenate a signature, the access key id, a fixed path and a query
 * string. They take the lowercase MD5 hex of that text, prefix it with the key id and a colon, and
 * Base64-encode the result.
 */
package com.dramerio.upb.util;

import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;

/**
 * Mac签名
 */
public class MacSignature {

    /**
     * The key and text are encoded as UTF-8. The 20-byte SHA-1 digest becomes a 28-character
     * Base64 string.
     */
    public static String macSignature(String text, String key) throws InvalidKeyException, NoSuchAlgorithmException {
        Mac mac = Mac.getInstance("HmacSHA1");
        SecretKeySpec secret = new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA1");
        mac.init(secret);
        byte[] digestText = mac.doFinal(text.getBytes(StandardCharsets.UTF_8));
        return new String(Base64.encodeBase64(digestText), StandardCharsets.UTF_8);
    }

    /**
     * @param canonicalizedHeaders 排序后用 `\n` 来连接，放在 method 前面
     * @return 签名
     */
    public static String subSignature(List<String> canonicalizedHeaders, String method, String key) throws NoSuchAlgorithmException, InvalidKeyException {
        // 签名中用 `\n` 来连接
        String headers = "";
        // Sorts the caller's list in place in natural String order. ["b:2", "a:1"] with method
        // "GET" signs "a:1\nb:2\nGET"; an empty list signs just the method.
        Collections.sort(canonicalizedHeaders);
        Iterator<String> iterator = canonicalizedHeaders.iterator();
        while (iterator.hasNext()) {
            headers += iterator.next() + "\n";
        }
        String text = headers + method;
        return macSignature(text, key);
    }

    // 签名 Header
    public static String publishSignature(String text, String key) throws NoSuchAlgorithmException, InvalidKeyException {
        // Passes straight through to macSignature.
        return macSignature(text, key);
    }


    public static String getDeviceTokenOpenHeader(String signature, String accessKeyId, String deviceSn, int channelID){
        // The query appends channel_id and then device_sn in that fixed order. token.getBytes()
        // uses the platform default charset.
        String stringToSign = signature + accessKeyId + "/h/jhKlO/device/device_token" + "av=1&channel_id=" + channelID + "&device_sn=" + deviceSn;
        String token = accessKeyId + ":" + md5(stringToSign);
        return new String(Base64.encodeBase64(token.getBytes()));
    }

    public static String getUserTokenOpenHeader(String signature, String accessKeyId ){
        String stringToSign = signature + accessKeyId + "/h/KeNcK/auth/get_base_token" + "av=1";
        String token = accessKeyId + ":" + md5(stringToSign);
        return new String(Base64.encodeBase64(token.getBytes()));
    }

    /**
     * Checked digest exceptions are rethrown as RuntimeException. The 16-byte MD5 digest becomes
     * 32 hex characters.
     */
    private static String md5(String s) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest(s.getBytes(StandardCharsets.UTF_8));
            return toHex(digest);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static String toHex(byte[] bytes) {
        final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();
        StringBuilder ret = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Masking with 0x0f drops the sign bits that shifting a negative byte brings in: byte
            // -1 (0xff) gives 15 for both nibbles, so "ff".
            ret.append(HEX_DIGITS[(b >> 4) & 0x0f]);
            ret.append(HEX_DIGITS[b & 0x0f]);
        }
        return ret.toString();
    }
}
