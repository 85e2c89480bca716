package com.bralavo.interfaces;

import android.content.Context;
import android.view.View;

/**
 * Only holds nested types; the private constructor prevents instances.
 */
public class PullToRefreshInterfaces {
	private PullToRefreshInterfaces(){}

	public static enum States {
		STATE_PULL, STATE_RELEASE, STATE_LOADING
	}

	public static enum PullDirections {
		PULL_UP, PULL_DOWN
	}

	public static class Views {
		private Views(){}

		/** The view shown at the pulled edge, following the pull's state. */
		public static interface LoadingView {
			View asView();

			void onStateChanged(States state);
		}
	}

	public static class Factories {
		private Factories(){}

		public static interface LoadingViewFactory {
			Views.LoadingView createLoadingView(Context context, PullDirections direction);
		}
	}
}
