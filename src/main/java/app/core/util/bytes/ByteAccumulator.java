package app.core.util.bytes;

import java.io.ByteArrayOutputStream;

/**
 * A growing byte buffer.
 **/

public class ByteAccumulator extends ByteArrayOutputStream {

    /**
     * @param bytes the bytes to add at the end
     **/

    public void append(byte[] bytes) {
        write(bytes, 0, bytes.length);
    }

    /**
     * @return all bytes added, in order
     **/

    public byte[] toBytes() {
        return toByteArray();
    }
}
