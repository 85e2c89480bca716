package com.bralavo.pro;

/**
 * A task of the library's services (see Operation.execute); the names below are the calls that
 * the views make on it, each performing the task.
 */
public abstract class Task extends EventTracker {

	public void execute() {
		perform();
	}

	public void advance() {
		perform();
	}

	public void run() {
		perform();
	}

	public void stopAnimations() {
		perform();
	}

	public void resetLayout() {
		perform();
	}
}
