package com.bralavo.widget.layouts;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.ViewFlipper;

import com.bralavo.pro.EventTracker;
import com.bralavo.pro.FlipAnimation;
import com.bralavo.pro.InstanceCache;
import com.bralavo.pro.LibraryManager;
import com.bralavo.pro.TransitionAttributes;

/**
 * <p>ViewFlipper3D is a view flipper that animates its children 
 * views using a {@link FlipAnimation}.</p>
 * 
 * @see FlipAnimation
 */
public class ViewFlipper3D extends ViewFlipper {
	private final EventTracker renderTracker = LibraryManager.getServices();
	
	// DIRECTION
	/**
	 * Flip the animation from left to right
	 */
	public static final int FLIP_DIRECTION_LEFT_RIGHT = 0;
	/**
	 * Flip the animation from right to left
	 */
	public static final int FLIP_DIRECTION_RIGHT_LEFT = 1;

	private static final Interpolator accelerateInterpolator = new AccelerateInterpolator();

	private final FlipAnimation[] leftRightAnimations;
	private final FlipAnimation[] rightLeftAnimations;
	private int flipDirection;

	public ViewFlipper3D(Context context) {
		this(context, null);
	}

	public ViewFlipper3D(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Built before the view has a size, so the pivots start at (0, 0). updatePivots corrects
		// them on every layout.
		this.leftRightAnimations = createAnimations(FLIP_DIRECTION_LEFT_RIGHT);
		this.rightLeftAnimations = createAnimations(FLIP_DIRECTION_RIGHT_LEFT);
		
		setAddStatesFromChildren(true);
		// Drawing caches are kept after animations end instead of being discarded.
		setPersistentDrawingCache(PERSISTENT_ANIMATION_CACHE);
		readAttributes(context, attrs);
	}
	
	/**
	 * <p>Update the position at which all child views rotate around (the center
	 * of this view).</p>
	 */
	private void updatePivots() {
		final float centerX = getWidth() / 2.0f;
		final float centerY = getHeight() / 2.0f;
		// apply container pivots to every animation
		this.leftRightAnimations[1].setPivot(centerX, centerY);
		this.leftRightAnimations[0].setPivot(centerX, centerY);
		this.rightLeftAnimations[1].setPivot(centerX, centerY);
		this.rightLeftAnimations[0].setPivot(centerX, centerY);
	}
	
	private void readAttributes(Context context, AttributeSet attrs) {
		final TransitionAttributes transitionAttrs = InstanceCache.getInstance(TransitionAttributes.class);
		final TypedArray a = context.obtainStyledAttributes(attrs, transitionAttrs.getIndices());
		setZoomScale(transitionAttrs.getDamping(a));
		// setFlipDirection installs the animations through super, because this class's own
		// setInAnimation and setOutAnimation do nothing.
		setFlipDirection(transitionAttrs.getRepeatMode(a));
		setFlipDuration(transitionAttrs.getDuration(a));
		setFlipInterpolator(transitionAttrs.getInterpolatorRes(a));
		a.recycle();
	}
	
	private FlipAnimation[] createAnimations(int direction) {
		// Index 0 is the outgoing half, rotating away while scaling down. Index 1 is the incoming
		// half, rotating back to 0 while scaling up. Left-right goes 0 to 90, then -90 to 0.
		// Right-left goes 0 to -90, then 90 to 0.
		final FlipAnimation[] animations = new FlipAnimation[2];
		final int centerX = getWidth() / 2;
		final int centerY = getHeight() / 2;

		final FlipAnimation firstAnim = new FlipAnimation(
				getFirstFromDegrees(direction), 
				getFirstToDegrees(direction), 
				centerX, 
				centerY, 
				0.75f, 
				FlipAnimation.ScaleType.SCALE_DOWN);
		// Fill-after holds each child at its final transform. setDisplayedChild clears it from the
		// children that are not showing.
		firstAnim.setFillAfter(true);

		final FlipAnimation secondAnim = new FlipAnimation(
				getSecondFromDegrees(direction), 
				getSecondToDegrees(direction), 
				centerX, 
				centerY, 
				0.75f, 
				FlipAnimation.ScaleType.SCALE_UP);
		secondAnim.setFillAfter(true);
		animations[1] = secondAnim;
		animations[0] = firstAnim;
		
		return animations;
	}

	private static float getFirstFromDegrees(int direction) {
		return 0f;
	}

	private static float getSecondFromDegrees(int direction) {
		switch (direction) {
			case FLIP_DIRECTION_RIGHT_LEFT:
				return 90.0f;
			case FLIP_DIRECTION_LEFT_RIGHT:
				return -90.0f;
			default:
				return 0f;
		}
	}

	private static float getFirstToDegrees(int direction) {
		switch (direction) {
			case FLIP_DIRECTION_RIGHT_LEFT:
				return -90.0f;
			case FLIP_DIRECTION_LEFT_RIGHT:
				return 90.0f;
			default:
				return 0f;
		}
	}

	private static float getSecondToDegrees(int direction) {
		return 0f;
	}
	
	private FlipAnimation[] getCurrentAnimations() {
		// Any value other than FLIP_DIRECTION_RIGHT_LEFT selects the left-right pair.
		return (this.flipDirection == FLIP_DIRECTION_RIGHT_LEFT 
				? this.rightLeftAnimations 
				: this.leftRightAnimations);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, 
			int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		this.renderTracker.track();
		// Pivots follow the current size, so a resize re-centres the rotation.
		updatePivots();
	}

	@Override
	public void setDisplayedChild(int whichChild) {
		// reset animation state of all other child views
		final int current = getDisplayedChild();
		for (int i = 0; i < getChildCount(); i++) {
			if (i != current) {
				final View child = getChildAt(i);
				child.clearAnimation();
				child.setVisibility(View.GONE);
			}
		}	
		super.setDisplayedChild(whichChild);
	}
	
	/**
	 * <p>Set the flipping direction</p>
	 * 
	 * @param direction
	 * 		flip direction: FLIP_DIRECTION_LEFT_RIGHT or FLIP_DIRECTION_RIGHT_LEFT
	 */
	public void setFlipDirection(int direction) {
		this.flipDirection = direction;
		final FlipAnimation[] flipAnimations = getCurrentAnimations();
		super.setInAnimation(flipAnimations[1]);
		super.setOutAnimation(flipAnimations[0]);
	}

	/**
	 * <p>Change the duration of the whole flip; each half takes half of it</p>
	 * @param duration
	 * 		duration of the flip, in milliseconds
	 */
	public void setFlipDuration(long duration) {
		// duration of each face of the animation
		final long durationInMillis = duration / 2;
		this.leftRightAnimations[0].setDuration(durationInMillis);
		this.leftRightAnimations[1].setDuration(durationInMillis);
		this.leftRightAnimations[1].setStartOffset(durationInMillis);

		this.rightLeftAnimations[0].setDuration(durationInMillis);
		this.rightLeftAnimations[1].setDuration(durationInMillis);
		this.rightLeftAnimations[1].setStartOffset(durationInMillis);
	}
	
	/**
	 * <p>Changes the interpolator of the view flipper with a XML-inflated {@link Interpolator}</p>
	 * 
	 * @param interpolatorId
	 * 		XML interpolator resource ID, or 0 for an accelerate interpolator
	 * 
	 * @see #setFlipInterpolator(Interpolator)
	 */
	public void setFlipInterpolator(int interpolatorId) {
		// 0 selects an AccelerateInterpolator shared by all instances. Any other ID is loaded from
		// the context.
		final Interpolator interpolator = interpolatorId == 0 
				? accelerateInterpolator 
				: AnimationUtils.loadInterpolator(getContext(), interpolatorId);
		setFlipInterpolator(interpolator);
	}
	
	
	/**
	 * <p>Changes the interpolator of the flip animations.</p>
	 * 
	 * @param interpolator
	 * 		the new animation interpolator
	 * 
	 * @see #setFlipInterpolator(int)
	 */
	public void setFlipInterpolator(Interpolator interpolator) {
		this.leftRightAnimations[1].setInterpolator(interpolator);
		this.leftRightAnimations[0].setInterpolator(interpolator);

		this.rightLeftAnimations[1].setInterpolator(interpolator);
		this.rightLeftAnimations[0].setInterpolator(interpolator);
	}
	
	/**
	 * <p>Makes sure that the 'simple' in-animation is never used. Animations 
	 * should be handled using {@link #setFlipDirection(int)}.</p>
	 */
	@Override
	public void setInAnimation(Animation animation) {
		// do nothing
	}
	
	/**
	 * <p>Makes sure that the 'simple' out-animation is never used. Animations 
	 * should be handled using {@link #setFlipDirection(int)}.</p>
	 */
	@Override
	public void setOutAnimation(Animation animation) {
		// do nothing
	}
	
	/**
	 * <p>Specify the scale to apply for the zoom effect.</p>
	 * 
	 * @param damping
	 * 		the zoom scale
	 */
	public void setZoomScale(float damping) {
		// The same value goes to all four halves, so both directions zoom alike.
		this.leftRightAnimations[1].setScale(damping);
		this.leftRightAnimations[0].setScale(damping);

		this.rightLeftAnimations[1].setScale(damping);
		this.rightLeftAnimations[0].setScale(damping);
	}
}
