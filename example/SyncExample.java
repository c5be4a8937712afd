import app.core.net.transport.Connection;
import app.net.sync.MessageSync;

import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.Vector;

/**
 * Plays the caller of MessageSync: two endpoints, linked by two pairs of piped streams,
 * exchange their content.
 **/

public class SyncExample {

    /**
     * An in-memory connection: the content to send, and the content handed on from the peer.
     **/

    static class MemoryConnection implements Connection {
        Vector outgoing = new Vector();
        Vector handed = new Vector();

        MemoryConnection(String[] content) {
            for (int i = 0; i < content.length; i++) outgoing.addElement(content[i].getBytes());
        }

        public boolean isReady() {
            return outgoing.isEmpty();
        }

        public byte[] receive(int max) {
            return outgoing.isEmpty() ? null : (byte[]) outgoing.remove(0);
        }

        public void deliver(byte[] content) {
            handed.addElement(new String(content));
        }
    }

    public static void main(String[] args) throws Exception {
        MemoryConnection left = new MemoryConnection(new String[]{"apple", "pear", "plum"});
        MemoryConnection right = new MemoryConnection(new String[]{"one", "two", "three", "four"});
        MessageSync leftSync = new MessageSync(left);
        MessageSync rightSync = new MessageSync(right);

        PipedInputStream toLeft = new PipedInputStream(8192);
        PipedInputStream toRight = new PipedInputStream(8192);
        leftSync.attach(toLeft, new PipedOutputStream(toRight));
        rightSync.attach(toRight, new PipedOutputStream(toLeft));

        // both sides run each round, until both end a round done
        while (!(leftSync.round(2048) & rightSync.round(2048))) ;

        System.out.println("left was handed:  " + left.handed);
        System.out.println("right was handed: " + right.handed);
    }
}
