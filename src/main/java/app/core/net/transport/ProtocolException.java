package app.core.net.transport;

/**
 * Thrown when the exchange with the peer or the process goes wrong.
 **/

public class ProtocolException extends Exception {

    /**
     * Construct a protocol exception.
     *
     * @param message what went wrong
     **/

    public ProtocolException(String message) {
        super(message);
    }
}
