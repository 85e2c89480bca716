package com.bralavo.pro;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;

/**
 * Runs an operation's follow-up when the device is online, and the other one when it is not.
 */
final class UpdateChecker {

	private UpdateChecker() {
	}

	/**
	 * Runs whichever of the two tasks fits the network state, on the given handler if there is
	 * one. A missing task is skipped.
	 */
	static void checkNetworkAndRun(int code, String description, Runnable online, Runnable offline,
			Handler handler) {
		final Runnable task = isOnline() ? online : offline;
		if (task == null) {
			return;
		}
		if (handler != null) {
			handler.post(task);
		} else {
			task.run();
		}
	}

	private static boolean isOnline() {
		final ConnectivityManager manager = (ConnectivityManager) LibraryManager.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		final NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
