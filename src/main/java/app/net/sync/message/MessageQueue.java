package app.net.sync.message;

import app.core.net.transport.Connection;
import app.core.net.transport.ProtocolException;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Queues data messages and counts attempts to deliver. Handles
 * presentation of messages in sequence for transport, and
 * the removing / replenishing of messages as they are cleared by acknowledgements.
 *
 * Acknowledgements whose checksum does not verify are ignored.
 *
 * Only a limited range of messages is held at once; when that range is full
 * the queue stalls and no new messages are taken from the connection.
 **/

public class MessageQueue {

    private Vector pendingIds;
    private Hashtable attempts;
    private Vector deferredIds;
    private Hashtable messagesById;
    private boolean stalled;
    private Connection connection;
    private Codec codec;

    public MessageQueue(Connection connection) {
        this.attempts = new Hashtable();
        this.pendingIds = new Vector();
        this.messagesById = new Hashtable();
        this.deferredIds = new Vector();
        this.stalled = false;
        this.codec = new Codec();
        this.connection = connection;
    }

    public DataMessage next() throws ProtocolException {
        synchronized (messagesById) {
            Integer nextId = null;

            Integer tempId = null;
            if (deferredIds.size() > 0) {
                try {
                    tempId = (Integer) deferredIds.elementAt(0);
                    deferredIds.removeElementAt(0);
                    markUsed(tempId);
                } catch (ArrayIndexOutOfBoundsException e) {
                }
            }

            nextId = tempId;
            if (nextId == null) nextId = allocateId();
            // if we are still out of id's, resend the oldest pending message
            if (nextId == null && pendingIds.size() > 0) {
                try {
                    tempId = (Integer) pendingIds.elementAt(0);
                    markUsed(tempId);
                } catch (ArrayIndexOutOfBoundsException e) {
                }
                nextId = tempId;
            }
            // if we have nothin, bail out so the pump can finish
            if (nextId == null) return null;
            // otherwise go get the message

            DataMessage nextMessage = (DataMessage) messagesById.get(nextId);

            if (nextMessage == null) throw new ProtocolException(errorText);

            return nextMessage;
        }
    }

    private void markUsed(Integer id) {
        // move the id to the end of the pending ids

        if (pendingIds.contains(id)) {
            pendingIds.removeElement(id);
            pendingIds.addElement(id);
        }

        // mark the attempts as zero

        if (attempts.containsKey(id)) attempts.put(id, new Integer(0));
    }

    public void acknowledge(BooleanMessage acknowledgement) {

        // check integrity

        if (!acknowledgement.verifyChecksum()) return;

        synchronized (messagesById) {

            // first, clear the message

            int ack = acknowledgement.getId();
            Integer ackId = new Integer(ack);
            Object checkPresent = messagesById.get(ackId);
            if (checkPresent != null) {
                if (acknowledgement.getValue()) {
                    messagesById.remove(ackId);
                    attempts.remove(ackId);
                    pendingIds.removeElement(ackId);
                    deferredIds.removeElement(ackId);
                } else if (!deferredIds.contains(ackId)) deferredIds.addElement(ackId);

                // second, work out the other messages

                Enumeration keys = attempts.keys();
                while (keys.hasMoreElements()) {
                    Integer otherId = (Integer) keys.nextElement();
                    int key = otherId.intValue();
                    if (!deferredIds.contains(otherId)) {
                        if (key > ack) {
                            Integer count = (Integer) attempts.get(otherId);
                            count = new Integer(count.intValue() + 1);
                            attempts.put(otherId, count);
                            if (count.intValue() > 6) deferredIds.addElement(otherId);
                        }
                    }
                }
            }

            // finally, see if we are now stalled.

            updateStall();
        }
    }

    public boolean isIdle() {
        return connection.isReady() && messagesById.size() == 0;
    }

    /**
     * <p>Create a message for sending from the next content of the connection.</p>
     *
     * @return the id of the new message, or null if the queue is stalled, the current id is
     * still pending, or the connection has no content
     */

    protected Integer allocateId() throws ProtocolException {

        updateStall();

        if (stalled) return null;
        else {
            int free = codec.currentId();
            if (pendingIds.contains(new Integer(free))) {
                // the free slot is now filled, so we can not progress this time.
                return null;
            } else {

                // prepare a message ... check for bytes
                byte[] nextContent = connection.receive(248);

                // if no messages available, wipe out
                if (nextContent == null || nextContent.length == 0) return null;
                else {

                    // move the encoder on one step

                    codec.step();

                    // we copy the packet first and set its header

                    DataMessage send = new DataMessage();

                    // set message id

                    send.setContent(nextContent);
                    send.setId(free);
                    send.updateChecksum();

                    Integer intKey = new Integer(free);
                    messagesById.put(intKey, send);
                    attempts.put(intKey, new Integer(0));
                    pendingIds.addElement(intKey);
                    updateStall();
                    return intKey;
                }
            }
        }
    }

    private void updateStall() {
        boolean stable = true;
        if (messagesById.size() > 0) {
            int head = codec.currentId();

            Enumeration keys = messagesById.keys();
            while (keys.hasMoreElements() && stable) {
                Integer nextKey = (Integer) keys.nextElement();
                int idValue = nextKey.intValue();
                stable = codec.inRange(head, idValue, 24);
            }

            int held = messagesById.size();
            int maxHeld = 10;
            boolean roomLeft = (held < maxHeld);

            stalled = !stable || !roomLeft;
        } else stalled = false;
    }

    // internal errors

    private static String errorText
    	= decode("");

    // strings are stored xor-masked with a five character key
    private static String decode(String masked) {
        char[] chars = masked.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 24;
                    break;
                case 1:
                    key = 124;
                    break;
                case 2:
                    key = 58;
                    break;
                case 3:
                    key = 56;
                    break;
                default:
                    key = 117;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
