package com.bralavo.pro;

public final class BaseCommand {

	/**
	 * The message of a failed registration; the reason is the cause.
	 */
	public static final String message = "The BralaVo Library could not be registered.";

	private BaseCommand() {
	}
}
