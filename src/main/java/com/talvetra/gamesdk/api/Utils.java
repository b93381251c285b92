/*
 * encode and decode both call rotate and differ only in the shift they pass. Characters outside 32
 * to 126 pass through unchanged.
 */
package com.talvetra.gamesdk.api;

/**
 * 本地保存设备号时的可逆编码：可见 ASCII 字符在 95 个字符里按 key 轮转，长度不变
 */
class Utils {

    static String encode(String str, int key) {
        return rotate(str, key);
    }

    static String decode(String str, int key) {
        // Shifts by the key's complement modulo 95, which undoes encode. For example, 'A' with key
        // 3 encodes to 'D', and a shift of 92 turns 'D' back into 'A'.
        return rotate(str, 95 - key % 95);
    }

    private static String rotate(String str, int shift) {
        StringBuilder sb = new StringBuilder(str.length());
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            if (c >= 32 && c <= 126) {
                c = (char) (32 + (c - 32 + shift) % 95);
            }
            sb.append(c);
        }
        return sb.toString();
    }
}
