/*
 * Hashes a string's bytes in the given charset with MD5 and returns the digest as lowercase hex.
 */
package com.lanmerix.wxpay;

import java.security.MessageDigest;

public class MD5Util {
    /**
     * Lowercase hex MD5 of origin's bytes in charsetName.
     */
    public static String MD5Encode(String origin, String charsetName) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(origin.getBytes(charsetName));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff stops negative bytes from sign-extending, so each byte gives
                // exactly two digits; for example -1 gives "ff".
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            // An unknown charset name surfaces as an unchecked exception that wraps the cause.
            throw new IllegalStateException(e);
        }
    }
}
