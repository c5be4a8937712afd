package app.sync.frame;

/**
 * The result byte that the peer answers a frame with.
 */
public interface AckCode {
	/**
	 * The frame was received.
	 */
	byte[] SUCCESS = { 0 };
}
