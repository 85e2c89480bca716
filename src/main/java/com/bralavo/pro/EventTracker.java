package com.bralavo.pro;

/**
 * The services that LibraryManager builds at registration, as the controls call them. Each call
 * performs the service's task.
 */
public abstract class EventTracker {

	public abstract void perform();

	public void track() {
		perform();
	}

	public void begin() {
		perform();
	}

	public void start() {
		perform();
	}

	public void refresh() {
		perform();
	}

	public void recordAddView() {
		perform();
	}
}
