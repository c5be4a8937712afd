/*
 * Checks how ChunkBuffer cuts writes into chunks that each begin with a one-byte prefix, and that
 * draining returns them in write order and leaves the store empty.
 */
package app.sync.chunk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ChunkBufferTest {
    @Test
    public void cutsDataIntoLengthPrefixedChunksDrainedInOrder() {
        byte[] data = new byte[300];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) i;
        }
        ChunkStore buffer = new ChunkBuffer();
        // The empty write adds no chunk: the 300-byte write gives two chunks and the 1-byte write
        // gives one, three in all.
        buffer.write(new byte[0]);
        buffer.write(data);
        buffer.write(new byte[] { 7 });

        byte[][] chunks = buffer.drainChunks();
        assertEquals(3, chunks.length);
        assertEquals(256, chunks[0].length);
        assertEquals((byte) (127 - 255), chunks[0][0]);
        assertEquals(46, chunks[1].length);
        assertEquals(45, chunks[1][0]);
        byte[] joined = new byte[300];
        // With each chunk's first byte skipped, the remaining 255 and 45 bytes join back into the
        // original data.
        System.arraycopy(chunks[0], 1, joined, 0, 255);
        System.arraycopy(chunks[1], 1, joined, 255, 45);
        assertArrayEquals(data, joined);
        assertArrayEquals(new byte[] { 1, 7 }, chunks[2]);
        assertEquals(0, buffer.drainChunks().length);
    }
}
