/*
 * Creates a loading view for the pull-up and pull-down directions and returns null for any other
 * direction, so callers must handle a missing view.
 */
package com.bralavo.pro;

import android.content.Context;

import com.bralavo.interfaces.PullToRefreshInterfaces;

class PullToRefreshLoadingViewFactory
        implements PullToRefreshInterfaces.Factories.LoadingViewFactory {

    @Override
    public PullToRefreshInterfaces.Views.LoadingView createLoadingView(Context context, PullToRefreshInterfaces.PullDirections pullDirections) {
        switch (pullDirections) {
            case PULL_UP:
            case PULL_DOWN:
                return new PullToRefreshLoadingView(context, pullDirections);
            default:
                return null;
        }
    }
}
