package com.bralavo.interfaces;

/**
 * The three steps of a refresh: before and after on the UI thread, the refresh itself in the
 * background.
 */
public interface OnRefreshListener {

	void onBeforeRefresh();

	void refreshInBackground();

	void onAfterRefresh();
}
