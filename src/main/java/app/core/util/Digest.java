package app.core.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Digest computes and compares message checksums.
 **/

public class Digest {

    /**
     * @param input the bytes to digest
     * @return the SHA-256 digest of the input
     **/

    public static byte[] digest(byte[] input) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(input);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e.getMessage());
        }
    }

    /**
     * @param computed the checksum computed
     * @param claimed  the checksum claimed
     * @return true if both are the same bytes
     **/

    public static boolean matches(byte[] computed, byte[] claimed) {
        return MessageDigest.isEqual(computed, claimed);
    }
}
