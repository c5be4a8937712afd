/*
 * Parses a byte stream of timestamped, length-prefixed records into frames and passes them to a
 * sink. feed calls parseFrames, which reads each record as an 8-byte timestamp, a 4-byte length
 * and that many data bytes. For each record it builds a frame through the subclass's createFrame,
 * sets the frame's timestamp and feeds it the data. Frames reach the sink only after the whole
 * input has parsed, so a single bad record means none are delivered.
 */
package app.sync.frame;

import app.sync.ProtocolException;
import app.util.Digest;
import java.io.ByteArrayInputStream;
import java.util.Vector;

public abstract class FrameParser implements FrameSource {
    private long timestamp;
    private FrameSink sink;
    public FrameParser(FrameSink sink) {
        this.sink = sink;
    }
    public long getTimestamp() {
        return timestamp;
    }
    public void setTimestamp(long newTimestamp) {
        timestamp = newTimestamp;
    }
    /**
     * This always throws, because the parser takes data in and produces no payload of its own.
     */
    public byte[] readPayload() throws ProtocolException {
        throw new ProtocolException(strings[0]);
    }
    public void feed(byte[] bytes) throws ProtocolException {
        FrameSource[] frames = parseFrames(bytes);
        for (int j = 0; j < frames.length; j++) {
            sink.receive(frames[j]);
        }
    }
    public int getMaxSize() {
        // 40 shifted left by 24 is 671088640.
        return 40 << 24;
    }
    protected FrameSource[] parseFrames(byte[] bytes) throws
        ProtocolException {
        ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
        Vector v = new Vector();

        // Each record takes 12 bytes plus its length, so a 20-byte input with length 8 yields
        // exactly one frame, while any shortfall or a negative length throws.
        while (bais.available() > 0) {

            // timestamp
            if (bais.available() < 8) {
                throw new ProtocolException(strings[1]);
            }

            byte[] ts = new byte[8];
            bais.read(ts, 0, ts.length);
            long timestamp = Digest.toLong(ts);

            // length
            if (bais.available() < 4) {
                throw new ProtocolException(strings[1]);
            }

            byte[] lengthBytes = new byte[4];
            bais.read(lengthBytes, 0, lengthBytes.length);

            int length = Digest.toInt(lengthBytes);
            if (length < 0) {
                throw new ProtocolException(strings[1]);
            }

            if (bais.available() < length) {
                throw new ProtocolException(strings[1]);
            }

            byte[] messageData = new byte[length];
            bais.read(messageData, 0, messageData.length);

            FrameSource frm = createFrame();
            frm.setTimestamp(timestamp);
            frm.feed(messageData);
            v.addElement(frm);
        }

        FrameSource[] frms = new FrameSource[v.size()];

        for (int i = 0; i < frms.length; i++) {
            frms[i] = (FrameSource)v.elementAt(i);
        }
        return frms;
    }
    protected abstract FrameSource createFrame();

    private static String[] strings;

    static {
        strings = new String[2];
        strings[0] = "".intern();
        strings[1] = "".intern();
    };
}
