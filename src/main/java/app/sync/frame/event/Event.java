package app.sync.frame.event;

import java.util.EventObject;

/**
 * An event, with the object it comes from.
 */
public class Event extends EventObject {
	/**
	 * @param source the object the event comes from
	 */
	public Event(Object source) {
		super(source);
	}
}
