/*
 * Tests FrameSender and FrameParser with a small in-memory frame type. Piped streams let the test
 * read what a sender writes and answer it: the first step writes the frame and the next reads the
 * peer's result byte. A parser fed the output of senders without checksums must rebuild their
 * frames.
 */
package app.sync.frame;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import app.sync.ProtocolException;
import app.sync.frame.event.Event;
import app.sync.frame.event.EventBus;
import app.sync.frame.event.StatusEvent;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.Arrays;
import java.util.Vector;
import java.util.zip.CRC32;
import org.junit.Test;

public class FrameTest {
	/** The caller's frame: a payload of at most 100 bytes and a timestamp. */
	static class Frame implements FrameSource {
		byte[] payload;
		long timestamp;

		Frame(byte[] payload, long timestamp) {
			this.payload = payload;
			this.timestamp = timestamp;
		}

		public byte[] readPayload() {
			return payload;
		}

		public int getMaxSize() {
			return 100;
		}

		public long getTimestamp() {
			return timestamp;
		}

		public void setTimestamp(long timestamp) {
			this.timestamp = timestamp;
		}

		public void feed(byte[] bytes) {
			payload = bytes;
		}
	}

	private PipedInputStream peerIn;
	private PipedOutputStream peerOut;

	/**
	 * Connects a new sender to two pipes and keeps the test's ends in peerIn and peerOut, so they
	 * always belong to the most recent sender.
	 */
	private FrameSender attached(FrameSource source) throws IOException {
		FrameSender sender = new FrameSender(source);
		PipedInputStream senderIn = new PipedInputStream();
		peerIn = new PipedInputStream(4096);
		peerOut = new PipedOutputStream(senderIn);
		sender.attach(senderIn, new PipedOutputStream(peerIn));
		return sender;
	}

	private static FrameParser parser(final Vector frames) {
		return new FrameParser(new FrameSink() {
			public void receive(FrameSource frame) {
				frames.addElement(frame);
			}
		}) {
			// The parser is given empty Frame objects to fill, and the filled frames end up in the
			// vector.
			protected FrameSource createFrame() {
				return new Frame(null, 0);
			}
		};
	}

	@Test
	public void sendsOneFrameAndEndsWithThePeersResult() throws Exception {
		final Vector codes = new Vector();
		FrameSender sender = attached(new Frame("hello".getBytes(), 42));
		sender.getBus().register(new EventBus.Listener() {
			public void handle(Event event) {
				codes.addElement(new Integer(((StatusEvent) event).getCode()));
			}
		});
		sender.step();
		assertFalse(sender.isDone());

		DataInputStream peer = new DataInputStream(peerIn);
		// The frame is read back as an int checksum, a long timestamp, an int length and the data.
		// The checksum is CRC-32 over the timestamp's 8 big-endian bytes followed by the data.
		int checksum = peer.readInt();
		assertEquals(42, peer.readLong());
		byte[] data = new byte[peer.readInt()];
		peer.readFully(data);
		assertArrayEquals("hello".getBytes(), data);
		CRC32 crc = new CRC32();
		crc.update(new byte[] { 0, 0, 0, 0, 0, 0, 0, 42 });
		crc.update(data);
		assertEquals((int) crc.getValue(), checksum);

		peerOut.write(AckCode.SUCCESS);
		sender.step();
		assertTrue(sender.isDone());
		assertTrue(sender.isSuccess());
		// Status codes -1 through 4 are posted across the two steps.
		assertEquals(Arrays.asList(new Integer[] { -1, 0, 1, 2, 3, 4 }), codes);

		sender = attached(new Frame("hello".getBytes(), 42));
		sender.step();
		// A result byte of 1 instead of the success code 0 leaves the sender done but not
		// successful.
		peerOut.write(AckCode.SUCCESS[0] + 1);
		sender.step();
		assertTrue(sender.isDone());
		assertFalse(sender.isSuccess());
	}

	@Test
	public void nullOversizedOrUnreadablePayloadFails() throws Exception {
		// A null payload, a payload over the 100-byte maximum, and a parser used as the source
		// each make the first step throw and leave the sender done without success.
		FrameSource[] sources = { new Frame(null, 0), new Frame(new byte[101], 0), parser(null) };
		for (int i = 0; i < sources.length; i++) {
			FrameSender sender = attached(sources[i]);
			assertThrows(ProtocolException.class, sender::step);
			assertTrue(sender.isDone());
			assertFalse(sender.isSuccess());
		}
	}

	@Test
	public void parsesTheFramesThatSendersWriteWithoutChecksum() throws Exception {
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		for (int i = 0; i < 2; i++) {
			FrameSender sender = new FrameSender(new Frame(("frame" + i).getBytes(), 100 + i)) {
				protected boolean isChecksumEnabled() {
					return false;
				}
			};
			// An empty input is enough, because only the first step runs, and that step only
			// writes.
			sender.attach(new ByteArrayInputStream(new byte[0]), stream);
			sender.step();
		}
		Vector frames = new Vector();
		parser(frames).feed(stream.toByteArray());
		assertEquals(2, frames.size());
		for (int i = 0; i < 2; i++) {
			Frame frame = (Frame) frames.elementAt(i);
			assertEquals(100 + i, frame.getTimestamp());
			assertArrayEquals(("frame" + i).getBytes(), frame.readPayload());
		}

		// Dropping the last byte leaves the second frame incomplete, which the parser must report
		// by throwing.
		final byte[] truncated = Arrays.copyOf(stream.toByteArray(), stream.size() - 1);
		assertThrows(ProtocolException.class, () -> parser(new Vector()).feed(truncated));
	}
}
