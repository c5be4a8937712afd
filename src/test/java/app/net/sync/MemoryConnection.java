package app.net.sync;

import app.core.net.transport.Connection;

import java.util.Vector;

/**
 * A connection for tests: numbered content to send, a count of the content taken, and the
 * content handed on.
 **/

public class MemoryConnection implements Connection {

    public Vector outgoing = new Vector();
    public Vector handed = new Vector();
    public int taken;

    public MemoryConnection(String prefix, int count) {
        for (int i = 0; i < count; i++) outgoing.addElement(prefix + i);
    }

    public boolean isReady() {
        return outgoing.isEmpty();
    }

    public byte[] receive(int max) {
        if (outgoing.isEmpty()) return null;
        taken++;
        return ((String) outgoing.remove(0)).getBytes();
    }

    public void deliver(byte[] content) {
        handed.addElement(new String(content));
    }
}
