/*
 * Base view group for a radial menu in which one center child toggles the other children between
 * stacked under it and spread out to their offsets. A subclass's onMeasure stores those offsets in
 * itemPositions and then calls setMeasuredBounds, which fixes centerX and centerY. onLayout puts
 * each child at the center, or at the center plus its offset, depending on expanded. A center
 * click runs staggered per-item animations, and the listener of the item that animates last posts
 * toggleExpanded, which clears the animations, flips expanded and relayouts so the views rest
 * where the animations ended. The animating flag admits one run at a time and is released shortly
 * after each toggle.
 */
package com.bralavo.pro;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;

import com.bralavo.interfaces.ActionInterfaces;
import com.bralavo.widget.action.ActionPathMenu;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class PathMenuLayout extends ViewGroup {
	private final static AccelerateInterpolator accelerateInterpolator = new AccelerateInterpolator();
	private final static OvershootInterpolator overshootInterpolator = new OvershootInterpolator(1.5f);
	private final static DecelerateInterpolator decelerateInterpolator = new DecelerateInterpolator();
	private final static LinearInterpolator linearInterpolator = new LinearInterpolator();

	final static int padding = DisplayUtils.dpToPx(4);

	private final EventTracker layoutSynchronizer = LibraryManager.getServices();

	/**
	 * Each child's offset from the center and its measured size, indexed like the children; null
	 * until a subclass measures with a center child present.
	 */
	ItemBounds[] itemPositions;
	int centerX, centerY;
	/**
	 * Index of the center among the children, or -1 until addCenterView runs.
	 */
	int centerIndex = -1;
	boolean expanded;

	/**
	 * Set while a toggle or click animation runs; toggleExpanded does nothing unless it is set,
	 * and clears it shortly after.
	 */
	AtomicBoolean animating = new AtomicBoolean(false);
	/**
	 * Used for the clicked item; setAnimationDuration keeps it about 1.33 times animationDuration.
	 */
	int itemAnimationDuration = 400;
	int animationDuration = 300;
	ActionPathMenu.AnimationFactory animationFactory;
	int clickTargetId = -1;

	public PathMenuLayout(Context context) {
		super(context);
		// Needed so getChildDrawingOrder is consulted and the center is drawn above the items.
		setChildrenDrawingOrderEnabled(true);
	}

	/**
	 * Compute the stagger delay for the given index using the given stagger
	 * factor and interpolator.
	 */
	private long staggerDelay(int index, float staggerFactor, Interpolator interpolator) {
		int count = centerIndex < 0 ? getChildCount() : getChildCount() - 1;
		// Delays grow with the visual index and are then reshaped by the interpolator: factor 0.1
		// and duration 300 give 30 ms per item, so 4 items span 120 ms. Visual index 2 sits at
		// 0.5, which an AccelerateInterpolator squares to 0.25, giving 30 ms.
		float delayPerItem = staggerFactor * animationDuration;
		long delay = (long)(toVisualIndex(index) * delayPerItem);
		float totalStaggeredTime = delayPerItem * count;
		return (long)(interpolator.getInterpolation(delay / totalStaggeredTime) * totalStaggeredTime);
	}

	private Animation createItemClickAnimation(int index, long duration, boolean isClicked) {
		return getAnimationFactory().newItemClickedAnimation(index, isClicked, duration);
	}

	private void animateClickedItem(View child) {
		int count = getChildCount();
		for(int i = 0; i < count; i++) {
			View menuChild = getChildAt(i);

			// Every item except the center shrinks and fades, while the clicked one grows to 1.5
			// and fades over the longer itemAnimationDuration. Only its listener toggles
			// afterwards, so the menu closes once the clicked item finishes.
			if(i != centerIndex) {
				boolean wasClicked = menuChild == child;
				int duration = wasClicked ? itemAnimationDuration : animationDuration;

				Animation animation = createItemClickAnimation(i, duration, wasClicked);
				animation.setAnimationListener(new ItemHideListener(i, wasClicked));

				menuChild.clearAnimation();
				// setAnimation only attaches the animation; all of them start at the next draw,
				// which the invalidate below triggers.
				menuChild.setAnimation(animation);
			}
		}

		invalidate();

		View target = findViewById(clickTargetId);

		// With the default factory this turns the indicator back from 45 to 0 degrees, as for a
		// closing menu.
		if(target != null)
			target.startAnimation(createIndicatorAnimation(true));
	}

	private void animateItem(final int i) {
		if(i == centerIndex)
			return;

		// The direction follows the current state: expanded means this run collapses.
		Animation animation = expanded ? createCollapseAnimation(i) : createExpandAnimation(i);

		// Only the item with the highest visual index, which starts last, ends the toggle.
		boolean toggleAfter = isLastItem(i);
		animation.setAnimationListener(new ItemAnimationListener(i, toggleAfter, !expanded));

		View item = getChildAt(i);
		item.clearAnimation();
		// Items hidden after a collapse or a click are shown again, and on Honeycomb or later
		// their view alpha is reset to 1, before expanding.
		if(!expanded) {
			item.setVisibility(View.VISIBLE);
			if(ViewHelper.isHoneycombOrLater())
				ViewHelper.setViewAlpha(item, 1.0f);
		}
		item.setAnimation(animation);
	}

	private Animation createCollapseAnimation(int index) {
		ItemBounds ip = itemPositions[index];
		View item = getChildAt(index);
		// The item moves from its laid-out spot to the spot that centers it on the center point:
		// centerX 200, width 40 and left 300 give destination 180 and deltaX -120.
		int destX = centerX - ip.width / 2;
		int destY = centerY - ip.height / 2;
		int startX = item.getLeft();
		int startY = item.getTop();
		int deltaX = destX - startX;
		int deltaY = destY - startY;

		return getAnimationFactory().newCollapseAnimation(index, 0, deltaX, 0, deltaY, animationDuration);
	}

	private Animation createExpandAnimation(int index) {
		ItemBounds ip = itemPositions[index];
		View item = getChildAt(index);
		// Same delta as for collapse, but the target is the center plus the item's stored offset;
		// while collapsed, items are laid out stacked on the center, so that is where they start.
		int destX = centerX + ip.offsetX - ip.width / 2;
		int destY = centerY + ip.offsetY - ip.height / 2;
		int startX = item.getLeft();
		int startY = item.getTop();
		int deltaX = destX - startX;
		int deltaY = destY - startY;

		return getAnimationFactory().newExpandAnimation(index, 0, deltaX, 0, deltaY, animationDuration);
	}

	private ActionPathMenu.AnimationFactory createAnimationFactory() {
		// Default animations. Timing comes from animationDuration, so only newItemClickedAnimation
		// reads its duration argument, and the indicator always takes 300 ms.
		return new ActionPathMenu.AnimationFactory() {

			@Override
			public Animation newCollapseAnimation(int index, int fromX, int toX, int fromY, int toY, long duration) {
            	// Passing false lets each part keep its own interpolator. The item spins in place
            	// over the first half, then moves with more rotation over the rest, starting when
            	// the spin ends; at 300 ms each phase takes 150.
            	AnimationSet set = new AnimationSet(false);
            	// Fill after holds items at the center until toggleExpanded clears the animation
            	// and relayouts them collapsed.
            	set.setFillAfter(true);
            	long rotationDuration = animationDuration / 2;

            	Animation animation = new RotateAnimation(0, 360, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
            	long startOffset = staggerDelay(index, 0.1f, accelerateInterpolator);
                animation.setStartOffset(startOffset);
                animation.setDuration(rotationDuration);
                animation.setInterpolator(linearInterpolator);
                set.addAnimation(animation);

                animation = new RotateTranslateAnimation(0, toX, 0, toY, 360, 360 * 3);
                animation.setStartOffset(startOffset + rotationDuration);
                animation.setDuration(animationDuration - rotationDuration);
                animation.setInterpolator(accelerateInterpolator);
                set.addAnimation(animation);

            	return set;
			}

			@Override
			public Animation newControlIndicatorAnimation(boolean isClosed, long duration) {
            	// Rotates from 0 to 45 when opening from closed and from 45 back to 0 otherwise;
            	// fill after keeps the final angle.
            	Animation animation = new RotateAnimation(isClosed ? 0 : 45, isClosed ? 45 : 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
                animation.setStartOffset(0);
                animation.setDuration(300);
                animation.setInterpolator(decelerateInterpolator);
                animation.setFillAfter(true);
                return animation;
			}

			@Override
            public Animation newExpandAnimation(int index, int fromX, int toX, int fromY, int toY, long duration) {
            	Animation animation = new RotateTranslateAnimation(fromX, toX, fromY, toY, 0, 360 * 3);
            	animation.setStartOffset(staggerDelay(index, 0.1f, accelerateInterpolator));
            	animation.setDuration(animationDuration);
            	// The overshoot lets items pass their target slightly before settling on it.
            	animation.setInterpolator(overshootInterpolator);
            	animation.setFillAfter(true);
            	return animation;
            }

            @Override
            public Animation newItemClickedAnimation(int index, boolean isClicked, long duration) {
                // Passing true shares the decelerate interpolator between scale and fade. Fill
                // after is off, so the view returns to normal when the animation ends, and
                // ItemHideListener hides it at that point.
                AnimationSet set = new AnimationSet(true);

                ScaleAnimation scale = new ScaleAnimation(1, isClicked ? 1.5f : 0.5f, 1, isClicked ? 1.5f : 0.5f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                set.addAnimation(scale);
                set.addAnimation(new AlphaAnimation(1, 0));
                set.setDuration(duration);
                set.setInterpolator(decelerateInterpolator);
                set.setFillAfter(false);
                return set;
            }
		};
	}

	private void toggleExpanded() {
		// Does nothing when animating is clear.
		if(animating.get()) {
			int count = getChildCount();
			for(int i = 0; i < count; i++) {
				if(i != centerIndex) {
					View child = getChildAt(i);
					child.clearAnimation();
				}
			}

			// Animations are cleared first, so the relayout under the new expanded state is what
			// stays visible.
			expanded = !expanded;
			requestLayout();
			invalidate();

			// The flag is released in a 5 ms delayed post rather than at once, so new clicks stay
			// blocked until then.
			postDelayed( new Runnable() {
				public void run() {
					animating.set(false);
				}
			}, 5);
		}
	}

	/**
	 * Maps a child index to its place in the stagger order, counting non-center items from 0.
	 * Collapsed, items keep child order; expanded, the order is reversed so the collapse runs the
	 * other way. With the center at 0 of four children, children 1, 2 and 3 map to 0, 1 and 2 when
	 * collapsed and to 2, 1 and 0 when expanded.
	 */
	int toVisualIndex(int index) {
		int count = centerIndex < 0 ? getChildCount() : getChildCount() - 1;

		if(centerIndex >= 0 && index >= centerIndex) {
			if(index > centerIndex) {
				return expanded ? count - index : index - 1;
			}
			return index;
		}

		if(expanded) {
			--count;
			return count - index;
		}
		return index;
	}

	// Sets the measured size and positions the center so that the given bounds fit.
	void setMeasuredBounds(int minX, int minY, int maxX, int maxY, int widthMeasureSpec, int heightMeasureSpec) {
		int measuredWidth = maxX - minX;
		int measuredHeight = maxY - minY;

		int visibleWidth = resolveSize(measuredWidth, widthMeasureSpec);
		int visibleHeight = resolveSize(measuredHeight, heightMeasureSpec);

		setMeasuredDimension(visibleWidth, visibleHeight);

		// The center sits -minX from the left edge of the bounds: minX -300 and maxX 50 make a
		// width of 350 with the center at 300.
		int x = -minX;
		int y = -minY;

		// When the spec limits the size, the center shifts by the overflow: with only 200 allowed,
		// x becomes 300 - 150 = 150.
		if(x > visibleWidth) {
			if(visibleWidth < measuredWidth) {
				x -= measuredWidth - visibleWidth;
			}
		}

		if(y > visibleHeight) {
			if(visibleHeight < measuredHeight) {
				y -= measuredHeight - visibleHeight;
			}
		}

		centerX = x;
		centerY = y;
	}

	public void addCenterView(View view, int clickTargetId) {
		addView(view);
		// Measuring, layout and drawing order all key on this index, and onMeasure builds no
		// positions until it is set.
		centerIndex = indexOfChild(view);
		this.clickTargetId = clickTargetId;

		View v = view.findViewById(clickTargetId);
		// Without a matching descendant, the whole center view receives the indicator animation.
		if(v == null)
			v = view;
		final View clickTarget = v;

		view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(animating.get())
					return;
				// From closed, the indicator turns to 45 degrees; from open, it turns back.
				clickTarget.startAnimation(createIndicatorAnimation(isExpanded()));
				animateExpand(true);
			}
		});

		requestLayout();
	}

	public void addItemView(View view, final ActionInterfaces.Item.ActionItem item) {
		addView(view);
		// A click handler is attached only if the item has a listener when it is added; the
		// listener is read again at click time.
		if(item.getOnActionListener() != null) {
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// compareAndSet lets one click start the animation and ignores further clicks
					// until the toggle releases the flag.
					if(animating.compareAndSet(false, true)) {
						animateClickedItem(v);

						ActionInterfaces.Item.ActionItem.OnActionListener listener = item.getOnActionListener();
						if(listener != null)
							listener.onAction(v, item);

						invalidate();
					}
				}
			});
		}
	}

	public void animateExpand(boolean animate) {
		animateToggle(animate, false);
	}

	public void animateToggle(boolean animate, boolean forced) {
		// forced skips the check on animating; the set below turns the flag on either way, which
		// toggleExpanded requires.
		if(forced || animating.compareAndSet(false, true)) {
			animating.set(true);
			int count = getChildCount();
	
			if(animate) {
				for(int i = 0; i < count; i++) {
					if(i != centerIndex) {
						animateItem(i);
					}
				}
				invalidate();
			} else {
				// Without animation, the state flips at once through toggleExpanded.
				toggleExpanded();
			}
		}
	}

	public boolean isExpanded() {
		return expanded;
	}

	public ViewGroup asViewGroup() {
		return this;
	}

	Animation createIndicatorAnimation(boolean isExpanded) {
		return getAnimationFactory().newControlIndicatorAnimation(!isExpanded, animationDuration);
	}

	boolean isLastItem(int index) {
		// True for the item with the highest visual index among the non-center children.
		return toVisualIndex(index) == (centerIndex < 0 ? getChildCount() : getChildCount() - 1) - 1;
	}

	ActionPathMenu.AnimationFactory getAnimationFactory() {
		if(animationFactory == null)
			animationFactory = createAnimationFactory();
		return animationFactory;
	}

	@Override
	protected int getChildDrawingOrder(int childCount, int i) {
		// The center is drawn last, on top, and the other children keep their order: four children
		// with the center at 1 draw in the order 0, 2, 3, 1.
		if(centerIndex < 0)
			return super.getChildDrawingOrder(childCount, i);

		if(i == childCount - 1)
			return centerIndex;
		return i >= centerIndex ? i + 1 : i;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		// Skips layout until onMeasure has built positions for the current children, for example
		// right after a view is added.
		if(itemPositions == null || itemPositions.length != getChildCount())
			return;

		layoutSynchronizer.begin();
		int count = itemPositions.length;

		for(int i = 0; i < count; i++) {
			ItemBounds pos = itemPositions[i];
			// Collapsed items are stacked on the center; expanded ones sit at their stored offset
			// from it.
			int x = i == centerIndex ? centerX : (expanded ? pos.offsetX + centerX : centerX);
			int y = i == centerIndex ? centerY : (expanded ? pos.offsetY + centerY : centerY);

			getChildAt(i).layout(x - pos.width / 2, y - pos.height / 2, x - pos.width / 2 + pos.width, y - pos.height / 2 + pos.height);
		}
	}

	public void setAnimationDuration(int duration) {
		animationDuration = duration;
		// A duration of 300 gives 399 for the clicked item.
		itemAnimationDuration = (int)(duration * 1.33f);
	}

	public void setAnimationFactory(ActionPathMenu.AnimationFactory animationFactory) {
		// Replaces the default factory that getAnimationFactory otherwise creates on first use.
		this.animationFactory = animationFactory;
	}

	/**
	 * Offset of a child's center from the menu center, plus the child's measured size.
	 */
	static class ItemBounds {
		int offsetX;
		int offsetY;
		int width;
		int height;
	}

	class ItemHideListener implements Animation.AnimationListener {
		private final int index;
		private final boolean toggleAfter;
	
		ItemHideListener(int index, boolean toggleAfter) {
			this.index = index;
			this.toggleAfter = toggleAfter;
		}
	
		@Override
		public void onAnimationEnd(Animation animation) {
			// Fill after is off, so the view would reappear at full size; hiding it keeps it gone
			// once the click animation ends.
			View view = getChildAt(index);
			if(view != null)
				view.setVisibility(View.INVISIBLE);
	
			if(toggleAfter) {
				// Posted so that toggleExpanded, which clears every child's animation, runs after
				// this callback returns.
				postDelayed(new Runnable() {
					public void run() {
						toggleExpanded();
					}
				}, 0);
			}
		}
	
		@Override public void onAnimationRepeat(Animation animation) {}
		@Override public void onAnimationStart(Animation animation) {}
	}

	class ItemAnimationListener implements Animation.AnimationListener {
		private final int index;
		private final boolean toggleAfter;
		private final boolean expanding;
	
		ItemAnimationListener(int index, boolean toggleAfter, boolean expanding) {
			this.index = index;
			this.toggleAfter = toggleAfter;
			this.expanding = expanding;
		}
	
		@Override
		public void onAnimationEnd(Animation animation) {
			// expanding is true for expand animations. Items that just finished collapsing are made
			// invisible.
			if(!expanding) {
				View hiddenView = getChildAt(index);
				if(hiddenView != null)
					hiddenView.setVisibility(View.INVISIBLE);
			}
	
			// Only the item that is last in the stagger order carries toggleAfter.
			if(toggleAfter) {
				postDelayed(new Runnable() {
					public void run() {
						toggleExpanded();
					}
				}, 0);
			}
		}
	
		@Override public void onAnimationRepeat(Animation animation) {}
		@Override public void onAnimationStart(Animation animation) {}
	}
}
