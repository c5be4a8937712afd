package app.util;

import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * Big-endian conversions between numbers and bytes.
 */
public class Digest {
    /**
     * @param bytes 8 bytes, big-endian
     * @return the long they hold
     */
    public static long toLong(byte[] bytes) {
        return ByteBuffer.wrap(bytes).getLong();
    }

    /**
     * @param bytes 4 bytes, big-endian
     * @return the int they hold
     */
    public static int toInt(byte[] bytes) {
        return ByteBuffer.wrap(bytes).getInt();
    }

    /**
     * @param value a long
     * @return its 8 bytes, big-endian
     */
    public static byte[] toBytes(long value) {
        return ByteBuffer.allocate(8).putLong(value).array();
    }

    /**
     * @param value an int
     * @return its 4 bytes, big-endian
     */
    public static byte[] toBytes(int value) {
        return ByteBuffer.allocate(4).putInt(value).array();
    }

    /**
     * @param a some bytes
     * @param b other bytes
     * @return true if both hold the same bytes
     */
    public static boolean arraysEqual(byte[] a, byte[] b) {
        return Arrays.equals(a, b);
    }
}
