package app.sync.frame;

import app.sync.ProtocolException;

/**
 * A frame: a timestamp and a payload of data.
 */
public interface FrameSource {
	/**
	 * @return the payload to send
	 * @throws ProtocolException if there is no payload to read
	 */
	byte[] readPayload() throws ProtocolException;

	/**
	 * @return the largest payload allowed
	 */
	int getMaxSize();

	/**
	 * @return the timestamp
	 */
	long getTimestamp();

	/**
	 * @param timestamp the timestamp
	 */
	void setTimestamp(long timestamp);

	/**
	 * @param bytes the data of the frame
	 * @throws ProtocolException if the data can not be taken
	 */
	void feed(byte[] bytes) throws ProtocolException;
}
