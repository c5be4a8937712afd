package app.sync.frame.event;

import java.util.Vector;

/**
 * Hands each posted event to the listeners registered on the bus, in the order they registered.
 */
public class EventBus {
	/**
	 * Takes the events posted on a bus.
	 */
	public interface Listener {
		/**
		 * @param event the event posted
		 */
		void handle(Event event);
	}

	private Vector listeners = new Vector();

	/**
	 * @param listener the listener to hand events to
	 */
	public void register(Listener listener) {
		listeners.addElement(listener);
	}

	/**
	 * @param event the event to hand to every listener
	 */
	public void post(Event event) {
		for (int i = 0; i < listeners.size(); i++) {
			((Listener) listeners.elementAt(i)).handle(event);
		}
	}
}
