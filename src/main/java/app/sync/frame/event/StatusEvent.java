package app.sync.frame.event;

/**
 * A status event: a code that tells the step reached, and a value that goes with it.
 */
public class StatusEvent extends Event {
	private int code;
	private Object value;

	/**
	 * @param source the object the event comes from
	 * @param code the status code
	 * @param value the value that goes with the code, or null
	 */
	public StatusEvent(Object source, int code, Object value) {
		super(source);
		this.code = code;
		this.value = value;
	}

	/**
	 * @return the status code
	 */
	public int getCode() {
		return code;
	}

	/**
	 * @return the value that goes with the code, or null
	 */
	public Object getValue() {
		return value;
	}
}
