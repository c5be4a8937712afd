package app.net.sync.message;

import app.core.net.transport.ProtocolException;

/**
 * Thrown when the bytes of a message can not be parsed.
 **/

public class FormatException extends ProtocolException {

    /**
     * Construct a format exception.
     *
     * @param message what was wrong with the bytes
     **/

    public FormatException(String message) {
        super(message);
    }
}
