package app.net.sync.message;

import app.core.net.transport.Connection;

import java.util.Vector;

/**
 * Answers the data messages from the peer. A message that verifies and is the next one
 * expected is handed to the connection and answered true; one handed on before is
 * answered true again; any other is answered false, so that the peer sends it again.
 **/

public class SendQueue {

    private Vector answers;
    private Connection connection;
    private Codec codec;

    /**
     * @param connection the connection that accepted content is handed to
     **/

    public SendQueue(Connection connection) {
        this.answers = new Vector();
        this.codec = new Codec();
        this.connection = connection;
    }

    /**
     * Take a data message from the peer and queue its answer.
     *
     * @param message the message
     **/

    public void add(DataMessage message) {
        int id = message.getId();
        int expected = codec.currentId();
        boolean accepted = message.verifyChecksum();
        if (accepted && id == expected) {
            connection.deliver(message.getContent());
            codec.step();
        } else {
            // the peer holds ids within 24 of each other, so a repeat lies at most that far behind
            accepted = accepted && codec.inRange(expected, id, 24);
        }

        BooleanMessage answer = new BooleanMessage();
        answer.setId(id);
        answer.setValue(accepted);
        answer.updateChecksum();
        answers.addElement(answer);
    }

    /**
     * @return the next answer to send, or null if there is none
     **/

    public BooleanMessage poll() {
        if (answers.isEmpty()) return null;
        BooleanMessage answer = (BooleanMessage) answers.elementAt(0);
        answers.removeElementAt(0);
        return answer;
    }

    /**
     * @return true when every answer has been sent
     **/

    public boolean isDrained() {
        return answers.isEmpty();
    }
}
