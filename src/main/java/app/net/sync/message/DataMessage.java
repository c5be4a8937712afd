package app.net.sync.message;

/**
 * DataMessage is a message whose payload is the content it carries.
 **/

public class DataMessage extends Message {

    private byte[] content = new byte[0];

    /**
     * @return the content carried
     **/

    public byte[] getContent() {
        return content;
    }

    /**
     * @param content the content to carry
     **/

    public void setContent(byte[] content) {
        this.content = content;
    }

    protected byte[] payload() {
        return getContent();
    }

    protected void setPayload(byte[] payload) {
        setContent(payload);
    }
}
