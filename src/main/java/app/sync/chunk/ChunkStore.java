package app.sync.chunk;

/**
 * A store of length-prefixed chunks.
 */
public interface ChunkStore {
    /**
     * Cut data into chunks and add them.
     *
     * @param data the data
     */
    void write(byte[] data);

    /**
     * Remove and return all chunks, in the order written.
     *
     * @return the chunks
     */
    byte[][] drainChunks();
}
