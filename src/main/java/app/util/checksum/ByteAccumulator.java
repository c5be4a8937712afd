package app.util.checksum;

import java.util.zip.CRC32;

/**
 * A running CRC-32 checksum over the bytes added.
 */
public class ByteAccumulator {
    private CRC32 crc = new CRC32();

    /**
     * @param bytes the bytes to add to the checksum
     */
    public void update(byte[] bytes) {
        crc.update(bytes);
    }

    /**
     * @return the checksum so far
     */
    public int value() {
        return (int) crc.getValue();
    }
}
