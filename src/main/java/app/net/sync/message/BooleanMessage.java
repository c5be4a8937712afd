/*
 * A message whose payload is a single byte: 0x01 means true and 0x00 means false. payload() reuses
 * encodeValue(), so the bytes that are serialized and checksummed are the same byte that
 * setPayload accepts. The inherited parse step hands the remaining bytes to setPayload, which
 * throws FormatException for any other length or byte value.
 */
package app.net.sync.message;

/**
 * BooleanMessage is simply a boolean implementation of Message.
 *
 *<p>This message carries a single boolean as a one byte payload.</p>
 **/

public class BooleanMessage extends Message {

    // internals

    private static String[] messages
    	= new String[]{ decode(""),
    					decode("") };

    private boolean value;

    // strings are stored xor-masked with a five character key
    private static String decode(String masked) {
        char[] chars = masked.toCharArray();
        // Each character is XORed with one of five keys, chosen by its index mod 5, so applying
        // the same routine twice restores the input; the result is interned.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 45;
                    break;
                case 1:
                    key = 118;
                    break;
                case 2:
                    key = 37;
                    break;
                case 3:
                    key = 30;
                    break;
                default:
                    key = 52;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

/******************************************************************
 Boolean methods
 ******************************************************************/

    public boolean getValue() {
        return this.value;
    }

    public void setValue(boolean value) {
        this.value = value;
    }

    public byte[] encodeValue() {
        byte[] result = new byte[1];
        // A new one-byte array is built on every call.
        result[0] = value ? (byte) 0x01 : (byte) 0x00;
        return result;
    }

/******************************************************************
 Message methods
 ******************************************************************/

    public byte[] payload() {
        return encodeValue();
    }

    public void setPayload(byte[] payload) throws FormatException {
        // The length is checked before the value, so a payload such as {0x01, 0x00} fails with
        // messages[1] even though its first byte is valid.
        if (payload.length == 1) {
            if (payload[0] == (byte) 0x00) setValue(false);
            else if (payload[0] == (byte) 0x01) setValue(true);
            else throw new FormatException(messages[0]);
        } else throw new FormatException(messages[1]);
    }
}
