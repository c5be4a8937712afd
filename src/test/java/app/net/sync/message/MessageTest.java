/*
 * Tests the message classes and both queues on their own: serialize and parse round trips,
 * checksum failure, malformed input, how SendQueue answers a repeat, and how MessageQueue holds
 * back new content.
 */
package app.net.sync.message;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import app.net.sync.MemoryConnection;
import org.junit.Test;

public class MessageTest {

    /**
     * Builds a data message with a checksum that verifies, which SendQueue requires before it
     * hands content on.
     */
    private static DataMessage data(int id, String content) {
        DataMessage message = new DataMessage();
        message.setId(id);
        message.setContent(content.getBytes());
        message.updateChecksum();
        return message;
    }

    @Test
    public void messagesSurviveSerializeAndParseToldApartByTheFlag() throws Exception {
        byte[] bytes = data(5, "hello").serialize(true);
        assertTrue(Message.hasFlag(bytes));
        DataMessage data = new DataMessage();
        data.parse(bytes);
        assertEquals(5, data.getId());
        assertArrayEquals("hello".getBytes(), data.getContent());
        assertTrue(data.verifyChecksum());

        BooleanMessage answer = new BooleanMessage();
        // 127 is the highest id that Codec's 7-bit mask allows.
        answer.setId(127);
        answer.setValue(true);
        answer.updateChecksum();
        bytes = answer.serialize(false);
        assertFalse(Message.hasFlag(bytes));
        BooleanMessage parsed = new BooleanMessage();
        parsed.parse(bytes);
        assertEquals(127, parsed.getId());
        assertTrue(parsed.getValue());
        assertTrue(parsed.verifyChecksum());
    }

    @Test
    public void changedByteFailsTheChecksum() throws Exception {
        byte[] bytes = data(3, "hello").serialize(true);
        // Flipping the lowest bit of the last byte still lets the message parse but makes
        // verification fail.
        bytes[bytes.length - 1] ^= 1;
        DataMessage data = new DataMessage();
        data.parse(bytes);
        assertFalse(data.verifyChecksum());
    }

    @Test
    public void shortInputAndBadBooleanPayloadThrowFormatException() {
        // Empty and 4-byte inputs are too short. The last two inputs are the bad boolean payloads
        // the test names: one ends in 2, the other has an extra byte.
        assertThrows(FormatException.class, () -> new DataMessage().parse(new byte[0]));
        assertThrows(FormatException.class, () -> new DataMessage().parse(new byte[4]));
        assertThrows(FormatException.class, () -> new BooleanMessage().parse(new byte[] { 1, 0, 0, 0, 0, 2 }));
        assertThrows(FormatException.class, () -> new BooleanMessage().parse(new byte[] { 1, 0, 0, 0, 0, 1, 0 }));
    }

    @Test
    public void repeatHandedOnBeforeIsAnsweredTrueAndNotHandedOnTwice() {
        MemoryConnection connection = new MemoryConnection("", 0);
        SendQueue queue = new SendQueue(connection);
        DataMessage message = data(0, "once");
        // The first add matches expected id 0, so it is handed on and the counter steps to 1. The
        // second finds id 0 one step behind 1, within the window of 24, so it is answered true and
        // not handed on again.
        queue.add(message);
        queue.add(message);
        assertTrue(queue.poll().getValue());
        BooleanMessage again = queue.poll();
        assertTrue(again.getValue());
        assertEquals(0, again.getId());
        assertTrue(again.verifyChecksum());
        assertTrue(queue.isDrained());
        assertEquals(1, connection.handed.size());
    }

    @Test
    public void tenHeldMessagesStallTheQueueUntilOneIsAcknowledged() throws Exception {
        MemoryConnection connection = new MemoryConnection("m", 20);
        MessageQueue queue = new MessageQueue(connection);
        // All twelve calls return a message, but only ten contents are taken, so the last two
        // calls draw no new content.
        for (int i = 0; i < 12; i++) assertNotNull(queue.next());
        assertEquals(10, connection.taken);

        BooleanMessage ack = new BooleanMessage();
        ack.setId(0);
        ack.setValue(true);
        ack.updateChecksum();
        // After id 0 is acknowledged, the next message gets id 10. The four calls after it
        // together take just one more content, which brings taken to 11.
        queue.acknowledge(ack);
        assertEquals(10, queue.next().getId());
        for (int i = 0; i < 4; i++) assertNotNull(queue.next());
        assertEquals(11, connection.taken);
    }
}
