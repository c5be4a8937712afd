package app.net.sync.message;

/**
 * Codec renders message headers and counts message ids. An id takes 7 bits, leaving the
 * top bit of the header free for the flag that marks data messages.
 **/

public class Codec {

    /**
     * The length of an encoded header in bytes.
     **/

    public static final int HEADER_LENGTH = 1;

    private static final int ID_MASK = 0x7F;

    private int id;

    /**
     * Encode the header of a message.
     *
     * @param id      the message id
     * @param message the message the header is for
     * @return the header bytes, without the flag
     **/

    public static byte[] encodeHeader(int id, Message message) {
        byte[] header = new byte[HEADER_LENGTH];
        header[HEADER_LENGTH - 1] = (byte) (id & ID_MASK);
        return header;
    }

    /**
     * Decode the id from a header.
     *
     * @param header the header bytes
     * @return the message id
     **/

    public static int decodeId(byte[] header) {
        return header[HEADER_LENGTH - 1] & ID_MASK;
    }

    /**
     * @return the id the counter stands at
     **/

    public int currentId() {
        return id;
    }

    /**
     * Move the counter on one id, round the wrap.
     **/

    public void step() {
        id = (id + 1) & ID_MASK;
    }

    /**
     * Tell whether an id lies 1 to window steps behind head, counting round the wrap.
     *
     * @param head   the id at the head
     * @param id     the id to check
     * @param window the most steps behind
     * @return true if the id is in range
     **/

    public boolean inRange(int head, int id, int window) {
        int behind = (head - id) & ID_MASK;
        return behind >= 1 && behind <= window;
    }
}
