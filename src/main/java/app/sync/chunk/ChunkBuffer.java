/*
 * Splits written byte arrays into length-prefixed chunks of at most 255 payload bytes and queues
 * them, while drainChunks hands back and removes every queued chunk in insertion order. write uses
 * encodeLength for each chunk's one-byte prefix, and both methods share the chunks vector.
 */
package app.sync.chunk;

import java.util.Vector;

/**
 * An accumulator for a growing list of byte arrays (chunks). New chunks
 * can be written to the buffer, and the existing chunks can be drained
 * from the buffer in order of insertion.
 * 
 */
public class ChunkBuffer implements ChunkStore {
    private Vector chunks;

    public ChunkBuffer() {
        chunks = new Vector();
    }

    /**
     * Each pass takes the front element, so element i of the result is the i-th oldest chunk and
     * the buffer is left empty.
     */
    public byte[][] drainChunks() {
        byte[][] drainedChunks = new byte[chunks.size()][];
        for (int i = 0; i < drainedChunks.length; i++) {
            drainedChunks[i] = (byte[])chunks.elementAt(0);
            chunks.removeElementAt(0);
        }
        return drainedChunks;
    }

    public void write(byte[] data) {

        if (data.length == 0) {
            return;
        }

        int processed = 0;

        // For 600 bytes this makes chunks of 255, 255 and 90 payload bytes, which are 256, 256 and
        // 91 bytes long with their prefixes.
        while (processed < data.length) {

            int chunkLength;

            if (data.length - processed > 255) {
                chunkLength = 255;
            } else {
                chunkLength = data.length - processed;
            }

            byte[] chunkLengthData = encodeLength(chunkLength);
             byte[] chunk = new byte[chunkLengthData.length + chunkLength];

            System.arraycopy(chunkLengthData, 0, chunk, 0, 
                chunkLengthData.length);
            System.arraycopy(data, processed, chunk, chunkLengthData.length, 
                chunkLength);

            processed += chunkLength;
            chunks.addElement(chunk);
        }
    }

    /**
     * Only lengths 0 to 255 are accepted, and 128 to 255 map to 127 minus the length, so 128 gives
     * -1 and 255 gives -128.
     */
    protected byte[] encodeLength(int chunkLength) throws NumberFormatException {
        if (chunkLength > 255 || chunkLength < 0) {
            throw new NumberFormatException(strings[2] + chunkLength + strings[1] + 255 + strings[0]);
        }

        byte encodedLength = (byte)chunkLength;

        // lengths above 127 are stored as negative values
        if (chunkLength > 127) {
            encodedLength = (byte)(127 - chunkLength);
        }

        byte[] encoded = new byte[1];
        encoded[0] = encodedLength;
        return encoded;
    }
    private static String[] strings;

    static {
        strings = new String[3];
        strings[0] = "".intern();
        strings[1] = "".intern();
        strings[2] = "".intern();
    };
}
