/*
 * Header or footer view for pull-to-refresh that switches between pull, release and loading
 * appearances. onStateChanged is the single entry point: it ignores a repeat of the current state,
 * runs the matching show method, and only then stores the new state, so showPull can still see
 * whether the previous state was release. The constructor picks the arrow image by direction and
 * enters the pull state, which runs showPull because state starts as null.
 */
package com.bralavo.pro;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralavo.interfaces.PullToRefreshInterfaces;

class PullToRefreshLoadingView implements PullToRefreshInterfaces.Views.LoadingView {

    /**
     * Resource ids are looked up once, when the class is loaded, and shared by all instances.
     */
    private static final int layoutRes = DisplayUtils.getLayoutResourceId(ResourceIds.LayoutIds.loadingViewLayout);
    private static final int textId = DisplayUtils.getIdResource(ResourceIds.ViewIds.loadingText);
    private static final int progressId = DisplayUtils.getIdResource(ResourceIds.ViewIds.loadingProgress);
    private static final int arrowId = DisplayUtils.getIdResource(ResourceIds.ViewIds.loadingArrow);

    private static final int pullTextRes = DisplayUtils.getStringResourceId(ResourceIds.StringIds.pullLabel);
    private static final int releaseTextRes = DisplayUtils.getStringResourceId(ResourceIds.StringIds.releaseLabel);
    private static final int loadingTextRes = DisplayUtils.getStringResourceId(ResourceIds.StringIds.loadingLabel);
    private static final int arrowDownRes = DisplayUtils.getDrawableResourceId(ResourceIds.CalloutIds.arrowDown);
    private static final int arrowUpRes = DisplayUtils.getDrawableResourceId(ResourceIds.CalloutIds.arrowUp);

    private final RelativeLayout root;
    private final ProgressBar progressBar;
    private final TextView textView;
    private final ImageView arrowView;
    private final Animation releaseAnimation;
    private final Animation pullAnimation;

    private String pullLabel;
    private String releaseLabel;
    private String loadingLabel;

    private PullToRefreshInterfaces.States state;

    public PullToRefreshLoadingView(Context context, PullToRefreshInterfaces.PullDirections direction) {
        LayoutInflater inflater = LayoutInflater.from(context);

        // Inflated with no parent, so the caller of asView decides how the view is attached.
        root = (RelativeLayout) inflater.inflate(layoutRes, null);
        progressBar = (ProgressBar) root.findViewById(progressId);

        textView = (TextView) root.findViewById(textId);
        arrowView = (ImageView) root.findViewById(arrowId);

        pullLabel = context.getString(pullTextRes);
        releaseLabel = context.getString(releaseTextRes);
        loadingLabel = context.getString(loadingTextRes);

        LinearInterpolator interpolator = new LinearInterpolator();

        // Flips the arrow 180 degrees about its center in 125 ms; fillAfter keeps it flipped after
        // the animation ends, since the view itself is never rotated.
        releaseAnimation = new RotateAnimation(0, -180, RotateAnimation.RELATIVE_TO_SELF,
                0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        releaseAnimation.setInterpolator(interpolator);
        releaseAnimation.setDuration(125);
        releaseAnimation.setFillAfter(true);

        // Reverse flip from -180 back to 0, started only when pull follows release.
        pullAnimation = new RotateAnimation(-180, 0, RotateAnimation.RELATIVE_TO_SELF,
                0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        pullAnimation.setInterpolator(interpolator);
        pullAnimation.setDuration(125);
        pullAnimation.setFillAfter(true);

        // Other directions keep whatever arrow image the layout provides.
        switch (direction) {
            case PULL_DOWN:
                arrowView.setImageResource(arrowDownRes);
                break;
            case PULL_UP:
                arrowView.setImageResource(arrowUpRes);
                break;
            default:
                break;
        }
        onStateChanged(PullToRefreshInterfaces.States.STATE_PULL);
    }

    private void showLoading() {
        textView.setText(loadingLabel);

        arrowView.clearAnimation();
        // INVISIBLE keeps the arrow's space in the layout while the progress bar shows.
        arrowView.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.VISIBLE);
    }

    private void showRelease() {
        textView.setText(releaseLabel);

        arrowView.clearAnimation();
        arrowView.startAnimation(releaseAnimation);
    }

    private void showPull() {
        textView.setText(pullLabel);
        progressBar.setVisibility(View.GONE);
        arrowView.setVisibility(View.VISIBLE);
        // Clearing drops any held rotation, so the arrow is upright unless it is coming back from
        // release, in which case it animates back from -180.
        arrowView.clearAnimation();

        if (state == PullToRefreshInterfaces.States.STATE_RELEASE) {
            arrowView.startAnimation(pullAnimation);
        }
    }

    @Override
    public View asView() {
        return root;
    }

    @Override
    public void onStateChanged(PullToRefreshInterfaces.States state) {
        // Repeating a state would restart its animation, so it is ignored.
        if (state == this.state) return;
        switch (state) {
            case STATE_PULL:
                showPull();
                break;
            case STATE_RELEASE:
                showRelease();
                break;
            case STATE_LOADING:
                showLoading();
                break;
        }
        this.state = state;
    }
}
