/*
 * Small string helpers: an emptiness check, name cleanup and hex digests of a string's UTF-8
 * bytes. The two digest methods share digestBytes and toHex and differ only in the algorithm and
 * the letter case.
 */
package com.talvetra.gamesdk.api;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class StringUtils {

    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }

    /**
     * MD5，32 位小写十六进制
     */
    public static String hash(String str) {
        return toHex(digestBytes("MD5", str)).toLowerCase();
    }

    /**
     * SHA-1，40 位大写十六进制
     */
    public static String digest(String str) {
        return toHex(digestBytes("SHA-1", str));
    }

    /**
     * 去掉名字前后的空白和其中的换行
     */
    public static String trimName(String name) {
        if (name == null) {
            return null;
        }
        return name.replace("\r", "").replace("\n", "").trim();
    }

    private static byte[] digestBytes(String algorithm, String str) {
        try {
            // String.valueOf turns null into the text "null", so a null input is hashed as that
            // four-letter word.
            return MessageDigest.getInstance(algorithm).digest(String.valueOf(str).getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // Masking with 0xff stops negative bytes from sign-extending, and %02X pads to two
            // digits, so byte 0x0A becomes "0A".
            sb.append(String.format("%02X", b & 0xff));
        }
        return sb.toString();
    }
}
