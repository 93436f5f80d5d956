/*
 * Turns a byte array into lower-case hex, two digits per byte with the high nibble first.
 */
package com.elrilix.oss.utils;

public class HMacUtil {

    /**
     * Lower-case hexadecimal text, two characters per byte.
     */
    public static String byteArrayToHexString(byte[] bytes) {
        StringBuilder hex = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Masking each nibble keeps sign extension out, so (byte) 0xff gives "ff".
            hex.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return hex.toString();
    }
}
