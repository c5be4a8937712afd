/*
 * Runs two MessageSync endpoints against each other over piped streams, with the left output able
 * to corrupt data frames, and checks that each side is handed the other's content once and in
 * order.
 */
package app.net.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.Vector;

import org.junit.Test;

public class MessageSyncTest {

    /** Flips the last byte of the first data messages written through it. */
    static class Corrupting extends FilterOutputStream {
        /**
         * Counts the corruptions still to make; exchange asserts that it reaches zero, so every
         * requested corruption must have happened.
         */
        int remaining;

        Corrupting(OutputStream out, int remaining) {
            super(out);
            this.remaining = remaining;
        }

        public void write(byte[] b, int off, int len) throws IOException {
            byte[] copy = (byte[]) b.clone();
            // Changes only writes longer than 4 bytes whose first byte has the top bit set, the
            // flag Codec reserves for data messages; the clone leaves the caller's array
            // unchanged.
            if (remaining > 0 && len > 4 && (b[off] & 0x80) != 0) {
                copy[off + len - 1] ^= 1;
                remaining--;
            }
            out.write(copy, off, len);
        }
    }

    private static void exchange(MemoryConnection left, MemoryConnection right, int corrupt) throws Exception {
        // Copied first, because receive removes content from outgoing.
        Vector sentLeft = (Vector) left.outgoing.clone();
        Vector sentRight = (Vector) right.outgoing.clone();
        MessageSync leftSync = new MessageSync(left);
        MessageSync rightSync = new MessageSync(right);
        PipedInputStream toLeft = new PipedInputStream(8192);
        PipedInputStream toRight = new PipedInputStream(8192);
        Corrupting leftOut = new Corrupting(new PipedOutputStream(toRight), corrupt);
        leftSync.attach(toLeft, leftOut);
        rightSync.attach(toRight, new PipedOutputStream(toLeft));

        // The non-short-circuit & runs both rounds on every pass; the limit of 500 rounds stops a
        // run that never ends.
        for (int rounds = 0; !(leftSync.round(1024) & rightSync.round(1024)); rounds++) {
            assertTrue(rounds < 500);
        }
        assertEquals(sentLeft, right.handed);
        assertEquals(sentRight, left.handed);
        assertEquals(0, leftOut.remaining);
    }

    @Test
    public void exchangesContentBothWaysOnceAndInOrderAcrossTheIdWrap() throws Exception {
        // 140 messages are more than the 128 seven-bit ids, so the ids wrap from 127 back to 0.
        exchange(new MemoryConnection("left", 140), new MemoryConnection("right", 12), 0);
    }

    @Test
    public void corruptedAndRefusedMessagesAreSentAgainAndHandedOnOnce() throws Exception {
        exchange(new MemoryConnection("left", 12), new MemoryConnection("right", 3), 1);
    }
}
