package app.sync;

/**
 * Thrown when sending or parsing frames goes wrong.
 */
public class ProtocolException extends Exception {
    /**
     * @param message what went wrong
     */
    public ProtocolException(String message) {
        super(message);
    }
}
