/* Stand-in for com.ypy.eventbus.EventBus (a repackaged greenrobot EventBus 2.x): hands every call on to
 * de.greenrobot.event.EventBus 2.4.0, so the onEvent / onEventMainThread naming works as before. */
package com.ypy.eventbus;

public class EventBus {
	private static final EventBus defaultInstance = new EventBus();

	public static EventBus getDefault() {
		return defaultInstance;
	}

	private static de.greenrobot.event.EventBus bus() {
		return de.greenrobot.event.EventBus.getDefault();
	}

	/** greenrobot 2.4 throws on a second register of the same object; the fragments register again each time
	 *  onCreateView runs and never unregister, so a second register is skipped */
	public void register(Object subscriber) {
		if (!bus().isRegistered(subscriber))
			bus().register(subscriber);
	}

	public void unregister(Object subscriber) {
		bus().unregister(subscriber);
	}

	public void post(Object event) {
		bus().post(event);
	}
}
