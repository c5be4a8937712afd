package app.sync.frame;

/**
 * Takes the frames that a parser finds.
 */
public interface FrameSink {
	/**
	 * @param frame a frame, with its timestamp and data
	 */
	void receive(FrameSource frame);
}
