package app.net.sync;

import app.core.net.transport.AbstractSync;
import app.core.net.transport.Connection;
import app.core.net.transport.ProtocolException;
import app.net.sync.message.BooleanMessage;
import app.net.sync.message.DataMessage;
import app.net.sync.message.Message;
import app.net.sync.message.MessageQueue;
import app.net.sync.message.SendQueue;

import java.util.Vector;

/**
 * MessageSync: acknowledgement-based message exchange.
 *
 * Incoming data messages are queued for a response, incoming boolean messages acknowledge
 * pending requests. Responses and then requests are written out up to the space available.
 **/

public class MessageSync extends AbstractSync {

    private SendQueue sendQueue;
    private MessageQueue pendingQueue;

    /**
     * Construct a message sync instance, exchanging messages over the given connection.
     *
     * @param connection the connection to the peer or process
     **/

    public MessageSync(Connection connection) {
        super();
        sendQueue = new SendQueue(connection);
        pendingQueue = new MessageQueue(connection);
    }

/******************************************************************
 Sync management methods
 ******************************************************************/

    /**
     * pump messages in a non blocking way.
     *
     * @return always 1
     * @throws ProtocolException if anything exceptional happened
     */
    protected int pump() throws ProtocolException {
        sendMessages(0);
        return 1;
    }

    /**
     * Read any incoming messages, then send waiting messages, as many as possible up to the buffer available.
     *
     * @param navailable the amount of buffer space available
     * @throws ProtocolException if anything exceptional happened
     */

    protected void sendMessages(int navailable) throws ProtocolException {
        // grab any new messages from the peer
        while (hasInput()) {
            try {
                Object message = parseMessage(readFrame());
                if (message instanceof DataMessage) sendQueue.add((DataMessage) message);
                else if (message instanceof BooleanMessage) pendingQueue.acknowledge((BooleanMessage) message);
            } catch (ProtocolException pe) {
            }
        }

        // prepare and send response messages
        int flow = 0;
        boolean writing = true;
        for (; flow < navailable && writing; ) {
            BooleanMessage message = sendQueue.poll();
            if (message != null) {
                byte[] msgb = serialize(message);
                flow += msgb.length;
                writeFrame(msgb);
                flushFrame();
            } else writing = false;
        }

        // prepare and send request messages
        Vector seen = new Vector();

        for (writing = true; flow < navailable && writing; ) {
            Message message = pendingQueue.next();
            if (message != null) {
                Integer iid = new Integer(message.getId());
                if (!seen.contains(iid)) {
                    seen.addElement(iid);
                    byte[] msgb = serialize(message);
                    flow += msgb.length;
                    writeFrame(msgb);
                    flushFrame();
                } else writing = false;
            } else writing = false;
        }

        // signal if we are out of messages to pull down
        // satisfied all of our requests in the pending queue

        if (sendQueue.isDrained() && pendingQueue.isIdle()) flush(true);
    }

    private static String[] messages
    	= new String[]{ decode(""),
    					decode("") };

    // strings are stored xor-masked with a five character key
    private static String decode(String masked) {
        char[] chars = masked.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 26;
                    break;
                case 1:
                    key = 53;
                    break;
                case 2:
                    key = 45;
                    break;
                case 3:
                    key = 85;
                    break;
                default:
                    key = 61;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    protected Object parseMessage(byte[] messageb) throws ProtocolException {
		Message message;
        if (messageb.length < 1) throw new ProtocolException(messages[1]);
        if (Message.hasFlag(messageb)) {
            message = new DataMessage();
            message.parse(messageb);
        } else {
            message = new BooleanMessage();
            message.parse(messageb);
        }
        return message;
    }

    protected byte[] serialize(Message message) throws ProtocolException {
        byte[] result = null;
        if (message instanceof DataMessage) {
            result = message.serialize(true);
        } else if (message instanceof BooleanMessage) {
            result = message.serialize(false);
        } else throw new ProtocolException(messages[0]);

        return result;
    }
}
