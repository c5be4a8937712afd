/*
 * Frames a message as an encoded header, a checksum data segment and a payload defined by the
 * subclass, and converts it to and from bytes. serialize writes those three parts in that order
 * and can set the 0x80 bit on the last header byte as a flag. parse reads them back in the same
 * order: it clears that bit, decodes the id through Codec, stores the checksum segment and passes
 * the rest to setPayload. The id and payload must be set before updateChecksum, and verifyChecksum
 * recomputes over the current header and payload.
 */
package app.net.sync.message;

import app.core.util.Digest;
import app.core.util.bytes.ByteAccumulator;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

/**
 * Message is a header, checksum, and payload msg.
 **/

public abstract class Message {

    // -- internal --

    private int id;
    private byte[] data;

/******************************************************************
 Header methods
 ******************************************************************/

    /*

    Parses, renders, and provides an api for the header,
    the checksum (data segment), and payload segments.

    [ header ][ checksum ][ payload ]

    */

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    protected int headerLength() {
        return Codec.HEADER_LENGTH;
    }

    protected byte[] encodedHeader() {
        return Codec.encodeHeader(getId(), this);
    }

/******************************************************************
 Digest methods
 ******************************************************************/

    protected int checksumLength() {
        // Both parse and computeChecksum use this length, so the segment that is read and the
        // digest that is clipped stay the same size.
        return 4;
    }

    /**
     * return the data segment.
     *
     * @return the data segment
     **/

    public byte[] getData() {
        return data;
    }

    protected void setData(byte[] data) {
        this.data = data;
    }

    public void updateChecksum() {
        setData(computeChecksum());
    }

    /**
     * compute the checksum for the header and payload and return it.
     *
     * @return the checksum
     **/

    protected byte[] computeChecksum() {
        byte[] header = encodedHeader();
        byte[] body = payload();

        // A null header or payload counts as empty, so a digest is still computed instead of
        // failing.
        if (header == null) header = new byte[0];
        if (body == null) body = new byte[0];

        ByteAccumulator input
                = new ByteAccumulator();

        input.append(header);
        input.append(body);

        // run checksum digest
        byte[] digestb = Digest.digest(input.toBytes());

        // clip to what we can use
        int digestlen = Math.min(checksumLength(), digestb.length);
        // The digest is truncated to its first checksumLength() bytes; for example, a 20-byte
        // digest keeps bytes 0 to 3. A digest shorter than 4 bytes is returned whole.
        if (digestlen != digestb.length) {
            byte[] temp = new byte[digestlen];
            System.arraycopy(digestb, 0, temp, 0, digestlen);
            digestb = temp;
        }

        // return the clipped digest

        return digestb;
    }

    protected boolean verifyChecksum() {
        byte[] computed = computeChecksum();
        byte[] claimed = getData();
        // Compares a freshly computed checksum with the data segment stored by parse or
        // updateChecksum, using the id and payload as they are now.
        return Digest.matches(computed, claimed);
    }

/******************************************************************
 Parsing and rendering methods
 ******************************************************************/

    private static String[] messages
    	= new String[]{ decode(""),
    					decode("") };

    // strings are stored xor-masked with a five character key
    private static String decode(String masked) {
        char[] chars = masked.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 105;
                    break;
                case 1:
                    key = 23;
                    break;
                case 2:
                    key = 112;
                    break;
                case 3:
                    key = 15;
                    break;
                default:
                    key = 19;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    public void parse(byte[] message) throws FormatException {

        ByteArrayInputStream serialized = new ByteArrayInputStream(message);

        // first, parse the header

        if (!(serialized.available() >= headerLength())) throw new FormatException(messages[0]);
        byte[] raw;
        // The length check just above throws messages[0] before this read if the input is shorter
        // than one header.
        raw = new byte[headerLength()];
        serialized.read(raw, 0, raw.length);
        // The flag bit is cleared before decoding so it never becomes part of the id.
        raw[raw.length - 1] = (byte) (raw[raw.length - 1] & 0x7F); // no flag
        setId(Codec.decodeId(raw));

        // second, parse the data

        if (!(serialized.available() >= checksumLength())) throw new FormatException(messages[1]);
        raw = new byte[checksumLength()];
        serialized.read(raw, 0, raw.length);
        setData(raw);

        // third, load the body

        raw = new byte[serialized.available()];
        // The whole remainder, which may be zero bytes, is taken as the payload; the subclass
        // decides whether that length is valid.
        serialized.read(raw, 0, raw.length);
        setPayload(raw);
    }

    public byte[] serialize(boolean flag) {

        ByteArrayOutputStream serialized = new ByteArrayOutputStream();

        byte[] raw;
        byte[] checksum;
        byte[] body;

        raw = encodedHeader();
        // The flag is ORed into bit 0x80 of the last header byte. The data segment is written as
        // stored, so updateChecksum or parse must have set it first.
        if (flag) raw[raw.length - 1] = (byte) (raw[raw.length - 1] | 0x80); // set flag
        checksum = getData();
        body = payload();

        serialized.write(raw, 0, raw.length);
        serialized.write(checksum, 0, checksum.length);
        serialized.write(body, 0, body.length);

        return serialized.toByteArray();
    }

    public static boolean hasFlag(byte[] message) {
        // An empty array counts as unflagged; otherwise the result is the high bit of the first
        // byte, which MessageSync uses to choose between DataMessage and BooleanMessage.
        if (message.length == 0) return false;
        byte header = message[0];
        header = (byte) (header & 0x80);
        return header != 0;
    }

    protected abstract byte[] payload();

    protected abstract void setPayload(byte[] payload) throws FormatException;
}
