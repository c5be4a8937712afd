package app.sync;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The stream pair under a channel. The caller attaches the streams and steps the channel
 * until it is done.
 */
public abstract class ChannelBase {
    private DataInputStream input;
    private OutputStream output;
    private boolean done;
    private boolean success;

    /**
     * Attach the streams to and from the peer.
     *
     * @param in the stream the peer writes to
     * @param out the stream the peer reads from
     */
    public void attach(InputStream in, OutputStream out) {
        input = new DataInputStream(in);
        output = out;
    }

    /**
     * Run one step of the channel.
     *
     * @return what the channel's processing returns
     * @throws ProtocolException if the step fails
     */
    public int step() throws ProtocolException {
        return process();
    }

    /**
     * @return true when the channel has finished
     */
    public boolean isDone() {
        return done;
    }

    /**
     * @return true when the channel finished with success
     */
    public boolean isSuccess() {
        return success;
    }

    protected void setDone(boolean done) {
        this.done = done;
    }

    protected void setSuccess(boolean success) {
        this.success = success;
    }

    protected abstract int process() throws ProtocolException;

    protected void write(byte[] bytes) throws ProtocolException {
        try {
            output.write(bytes);
            output.flush();
        } catch (IOException e) {
            throw new ProtocolException(e.getMessage());
        }
    }

    protected int available() throws ProtocolException {
        try {
            return input.available();
        } catch (IOException e) {
            throw new ProtocolException(e.getMessage());
        }
    }

    protected byte[] read(int length) throws ProtocolException {
        try {
            byte[] bytes = new byte[length];
            input.readFully(bytes);
            return bytes;
        } catch (IOException e) {
            throw new ProtocolException(e.getMessage());
        }
    }
}
