/*
 * Turns a string into an MD5 fingerprint written as hex: one MessageDigest call over the UTF-8
 * bytes, then two hex digits for each of the 16 result bytes.
 */
package com.galtanix.commons.crypto;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Digests {
    /**
     * The MD5 digest of the text's UTF-8 bytes, as 32 lower-case hex digits.
     */
    public static String hash(String text) {
        try {
            final byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(Charset.forName("UTF-8")));
            final StringBuilder builder = new StringBuilder(32);
            for (byte b : digest) {
                // The mask gives a value from 0 to 255, so byte -1 prints as ff and byte 10 as 0a.
                builder.append(String.format("%02x", b & 0xff));
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
