/*
 * A frame that holds a VideoView inside a holder frame, which the user can drag with one finger
 * and pinch to resize. A single LayoutParams object, mParams, carries the holder's state: its
 * margins set the position and its width and height set the size. Touches on the VideoView reach
 * onTouch, which always feeds the ScaleGestureDetector. A drag moves the holder only when no pinch
 * is in progress and the last scale step was over 500 ms ago. Each move becomes a margin change,
 * clamped through totalX and totalY against the max bounds. hideVideo and showVideo move the
 * holder far away and back while switching its alpha, and the remaining public methods forward to
 * the inner VideoView.
 */
package org.alvinia.views;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.VideoView;

import org.alvinia.R;

public class FloatingVideoView extends FrameLayout implements View.OnTouchListener {

    /**
     * Raw screen position of the previous touch sample; it is updated on every move, so each move
     * is a delta from the last one.
     */
    float downX;
    float downY;
    int moveByX;
    int moveByY;
    /**
     * Running drag offset, in the same old-minus-new sign as moveByX and moveByY, that is compared
     * against the max bounds.
     */
    int totalX;
    int totalY;
    int maxRight;
    int maxLeft;
    int maxTop;
    int maxBottom;
    private static final int FRAME_THICKNESS = 2;
    /**
     * Cumulative pinch scale, clamped between 0.1 and 3.0.
     */
    private float mScaleFactor = 1.f;
    private ScaleGestureDetector mScaleDetector;
    /**
     * Base size in pixels; the holder's size is this times mScaleFactor.
     */
    int mStartSizeX = 200;
    int mStartSizeY = 200;
    /**
     * Margin shift that scaleVideoBy passes so the new size goes through moveVideoBy's
     * setLayoutParams and requestLayout.
     */
    int dummyMove = 1;
    private FrameLayout mVideoHolder;
    private VideoView mVideoView;
    private FrameLayout.LayoutParams mParams;
    /**
     * Time of the last onScale; drags are ignored for 500 ms after it so that lifting fingers
     * after a pinch does not jump the video.
     */
    private long mLastScaleOp;
    
    public FloatingVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }
    
    public FloatingVideoView(Context context) {
        super(context);
        init(context, null, 0);
    }
    
    private void init(Context context, AttributeSet attrs, int defStyle) {
        // This object is kept and changed in place by every later move and scale.
        mParams = new FrameLayout.LayoutParams(mStartSizeX,mStartSizeY);
        mVideoHolder = new FrameLayout(context);
        mVideoView = new VideoView(context);

        addView(mVideoHolder, mParams);
        // The padding lets the background drawable show as a border of FRAME_THICKNESS around the
        // video.
        mVideoView.setPadding(FRAME_THICKNESS, FRAME_THICKNESS, FRAME_THICKNESS, FRAME_THICKNESS);
        mVideoView.setBackgroundResource(R.drawable.bg_floating_video);
        FrameLayout.LayoutParams videoParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                                                                            FrameLayout.LayoutParams.WRAP_CONTENT);
        videoParams.setMargins(FRAME_THICKNESS, FRAME_THICKNESS, FRAME_THICKNESS, FRAME_THICKNESS);
        mVideoHolder.addView(mVideoView, videoParams);

        mVideoView.setOnTouchListener(this);
        // Create our ScaleGestureDetector
        mScaleDetector = new ScaleGestureDetector(context, new ScaleListener());
        // Starting offset: 32 pixels right and 60 pixels down.
        moveVideoBy(32, 60);
    }

    @Override
    public boolean onTouch(View v,MotionEvent event){
        mScaleDetector.onTouchEvent(event);

        // Check if we're playing with the "pinch" gesture
        if ((System.currentTimeMillis() - mLastScaleOp) > 500) {
            if (!mScaleDetector.isInProgress()) {
                // The action is compared unmasked, so a second finger's pointer down or up events
                // fall through and are ignored.
                switch(event.getAction()){
                case MotionEvent.ACTION_DOWN:
                    downX=event.getRawX();
                    downY=event.getRawY();
                    break;

                case MotionEvent.ACTION_MOVE:
                    float newX=event.getRawX();
                    float newY=event.getRawY();
                    // The delta is old minus new: a finger moving from 300 to 310 gives moveByX =
                    // -10, which the negation below turns into a 10-pixel move right.
                    moveByX=(int)(downX-newX);
                    moveByY=(int)(downY-newY);

                    if(newX>downX){
                        if(totalX>maxLeft) totalX+=moveByX;
                        // This trims the step so the total stops exactly on the bound: with
                        // maxLeft -100, totalX -95 and moveByX -10, the total would reach -105, so
                        // moveByX becomes -5 and totalX becomes -100.
                        if(totalX<maxLeft){
                            int temp=totalX-moveByX;
                            moveByX=maxLeft-temp;
                            totalX=maxLeft;
                        }
                    }

                    if(newX<downX){
                        if(totalX<maxRight)totalX+=moveByX;
                        if(totalX>maxRight){
                            int temp=totalX-moveByX;
                            moveByX=maxRight-temp;
                            totalX=maxRight;
                        }
                    }

                    if(newY>downY){
                        if(totalY>maxTop) totalY+=moveByY;
                        if(totalY<maxTop){
                            int temp=totalY-moveByY;
                            moveByY=maxTop-temp;
                            totalY=maxTop;
                        }
                    }

                    if(newY<downY){
                        if(totalY<maxBottom) totalY+=moveByY;
                        if(totalY>maxBottom){
                            int temp=totalY-moveByY;
                            moveByY=maxBottom-temp;
                            totalY=maxBottom;
                        }
                    }

                    // Negated because moveBy holds old minus new, while margins grow with the
                    // finger.
                    moveVideoBy(-moveByX,-moveByY);
                    downX=newX;
                    downY=newY;
                    break;
                }
            }
        }
        // Returning true consumes every touch, so the VideoView's own touch handling never runs
        // for these events.
        return true;
    }

    public void moveVideoBy(int x, int y) {

        // Margins add up, so calls are relative; hide, show and scale all move the holder through
        // this method.
        mParams.leftMargin = mParams.leftMargin + x;
        mParams.topMargin = mParams.topMargin + y;

        mVideoHolder.setLayoutParams(mParams);
        requestLayout();
    }
    
    public void scaleVideoBy(float scaleFactor) {

        // Height uses the X base and width uses the Y base; both are 200, so a scale of 1.5 gives
        // a 300 by 300 holder.
        mParams.height = (int) (mStartSizeX * scaleFactor);
        mParams.width = (int) (mStartSizeY * scaleFactor);

        moveVideoBy(dummyMove,0);

    }

    public void hideVideo() {
        mVideoView.setAlpha(0);
        // Pairs with showVideo's +3000: two hides in a row need two shows to return to the same
        // place.
        moveVideoBy(-3000, -3000);
    }

    public void showVideo() {
        moveVideoBy(3000,3000);
        mVideoView.setAlpha(1);
    }
    
    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // The scale is multiplicative: a factor of 1.2 each step takes 1.0 to 1.2 to 1.44,
            // until the 3.0 cap.
            mScaleFactor *= detector.getScaleFactor();

            // Don't let the object get too small or too large.
            mScaleFactor = Math.max(0.1f, Math.min(mScaleFactor, 3.0f));

            scaleVideoBy(mScaleFactor);
            mLastScaleOp = System.currentTimeMillis();
            return true;
        }
    }

    /**
     * Exposes the inner VideoView for callers that need more than the wrappers below.
     */
    public VideoView getVideoView() { return mVideoView; }

    //
    // Wrapper methods delegating to the VideoView
    //
    
    public boolean canPause() {
        return mVideoView.canPause();
    }

    public boolean canSeekBackward() {
        return mVideoView.canSeekBackward();
    }

    public boolean canSeekForward() {
        return mVideoView.canSeekForward();
    }

    public int getBufferPercentage() {
        return mVideoView.getBufferPercentage();
    }

    public int getCurrentPosition() {
        return mVideoView.getCurrentPosition();
    }

    public int getDuration() {
        return mVideoView.getDuration();
    }

    public boolean isPlaying() {
        return mVideoView.isPlaying();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return mVideoView.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches that reach the outer frame itself, rather than the VideoView's listener, are
        // handed to the VideoView's handler.
        return mVideoView.onTouchEvent(event);
    }

    @Override
    public boolean onTrackballEvent(MotionEvent event) {
        return mVideoView.onTrackballEvent(event);
    }

    public void pause() {
        mVideoView.pause();
    }

    public int resolveAdjustedSize(int desiredSize, int measureSpec) {
        return mVideoView.resolveAdjustedSize(desiredSize, measureSpec);
    }

    public void resume() {
        mVideoView.resume();
    }

    public void seekTo(int msec) {
        mVideoView.seekTo(msec);
    }

    public void setMediaController(MediaController controller) {
        mVideoView.setMediaController(controller);
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        mVideoView.setOnCompletionListener(listener);
    }

    public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
        mVideoView.setOnErrorListener(listener);
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
        mVideoView.setOnPreparedListener(listener);
    }

    public void setVideoPath(String path) {
        mVideoView.setVideoPath(path);
    }

    public void setVideoURI(Uri uri) {
        mVideoView.setVideoURI(uri);
    }

    public void start() {
        mVideoView.start();
    }

    public void stopPlayback() {
        mVideoView.stopPlayback();
    }

    public void suspend() {
        mVideoView.suspend();
    }
}
