package de.pelvera.stuttgart.weldanor2.utility;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** Short numeric ids made from the MD5 hash of a text. */
public final class MD5 {

    private MD5() {
    }

    /** @return the first four bytes of the text's MD5 hash, as an unsigned int */
    public static long unsignedIntMD5Hash(String text) {
        try {
            byte[] hash = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return ((hash[0] & 0xFFL) << 24) | ((hash[1] & 0xFFL) << 16) | ((hash[2] & 0xFFL) << 8) | (hash[3] & 0xFFL);
        } catch (NoSuchAlgorithmException ex) {
            throw new IllegalStateException(ex);
        }
    }
}
