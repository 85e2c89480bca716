package com.bralavo.pro;

public final class LogTags {

	/**
	 * The tag of the library's log lines, as Guard logs.
	 */
	public static final String tag = "WidgetKit";

	private LogTags() {
	}
}
