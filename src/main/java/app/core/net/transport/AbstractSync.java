package app.core.net.transport;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * AbstractSync: the link to the peer. Messages travel over a pair of streams as frames,
 * each a 4-byte length and then the message bytes.
 *
 * The caller attaches the streams and then runs rounds, again and again; a round ends
 * done when the sync flushes with nothing left to exchange.
 **/

public abstract class AbstractSync {

    private DataInputStream input;
    private DataOutputStream output;
    private boolean done;

    /**
     * Attach the streams to and from the peer.
     *
     * @param in  the stream the peer writes to
     * @param out the stream the peer reads from
     **/

    public void attach(InputStream in, OutputStream out) {
        input = new DataInputStream(in);
        output = new DataOutputStream(out);
    }

    /**
     * Run one round: send messages up to the buffer space available, or only pump when
     * there is none.
     *
     * @param navailable the amount of buffer space available
     * @return true if the round ended with nothing left to exchange
     * @throws ProtocolException if anything exceptional happened
     **/

    public boolean round(int navailable) throws ProtocolException {
        done = false;
        if (navailable > 0) sendMessages(navailable);
        else pump();
        return done;
    }

    protected abstract int pump() throws ProtocolException;

    protected abstract void sendMessages(int navailable) throws ProtocolException;

    protected boolean hasInput() throws ProtocolException {
        try {
            return input.available() > 0;
        } catch (IOException e) {
            throw new ProtocolException(e.getMessage());
        }
    }

    protected byte[] readFrame() throws ProtocolException {
        try {
            byte[] frame = new byte[input.readInt()];
            input.readFully(frame);
            return frame;
        } catch (IOException e) {
            throw new ProtocolException(e.getMessage());
        }
    }

    protected void writeFrame(byte[] frame) throws ProtocolException {
        try {
            output.writeInt(frame.length);
            output.write(frame);
        } catch (IOException e) {
            throw new ProtocolException(e.getMessage());
        }
    }

    protected void flushFrame() throws ProtocolException {
        try {
            output.flush();
        } catch (IOException e) {
            throw new ProtocolException(e.getMessage());
        }
    }

    protected void flush(boolean done) throws ProtocolException {
        flushFrame();
        this.done = done;
    }
}
