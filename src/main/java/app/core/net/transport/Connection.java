package app.core.net.transport;

/**
 * The process side of a sync: it gives the content to send to the peer, and takes the
 * content that the peer sent and the sync accepted.
 **/

public interface Connection {

    /**
     * @return true when no more content is waiting to go out
     **/

    boolean isReady();

    /**
     * Take the next content to send to the peer.
     *
     * @param max the most bytes the content may hold
     * @return the content, or null or empty when there is none
     **/

    byte[] receive(int max);

    /**
     * Hand content accepted from the peer to the process.
     *
     * @param content the content, in the order the peer sent it
     **/

    void deliver(byte[] content);
}
