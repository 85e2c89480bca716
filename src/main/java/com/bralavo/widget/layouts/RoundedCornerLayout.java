package com.bralavo.widget.layouts;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bralavo.pro.CornerAttributes;
import com.bralavo.pro.EventTracker;
import com.bralavo.pro.InstanceCache;
import com.bralavo.pro.LibraryManager;
import com.bralavo.pro.PackedStringCodec;
import com.bralavo.pro.RoundedMask;
import com.bralavo.pro.ViewHelper;

/**
 * <p>A rounded corner layout is used as a decorator for a single child view.</p>
 * 
 * <p>It applies its corners over the children or on the background depending 
 * on the mask mode.</p>
 */
public class RoundedCornerLayout extends FrameLayout {
	private final EventTracker renderTracker = LibraryManager.getServices();
	private final RoundedMask cornerMask = new RoundedMask();
	private int maskMode;
	/**
	 * Message for the IllegalStateException thrown when a second child is added.
	 */
	private final String childLimitMessage = PackedStringCodec.decode(new long[]{8726968636777357741L, 759856127696758603L, 1455532351917816155L,
			6434985255528736015L, 4800367521785676291L, -8720339497346367779L, 1329970973588621157L});

	public RoundedCornerLayout(Context context) {
		this(context, null);
	}

	public RoundedCornerLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RoundedCornerLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		readAttributes(context, attrs, defStyle);
		if (ViewHelper.isHoneycombOrLater()) {
			ViewHelper.setViewLayerType(this, View.LAYER_TYPE_SOFTWARE, null);
		}
	}

	private void readAttributes(Context context, AttributeSet attrs, int defStyle) {
		final CornerAttributes cornerAttrs = InstanceCache.getInstance(CornerAttributes.class);
		final TypedArray a = context.obtainStyledAttributes(attrs, 
				cornerAttrs.getIndices(), 
				defStyle, 
				0);
		// The radius is applied before maskMode is read. Passing defStyle lets a style supply
		// both.
		setCornerRadius(cornerAttrs.getRadius(a));
		this.maskMode = cornerAttrs.getLevel(a);
		a.recycle();
	}
	
	/**
	 * @return 1 to mask the children, 0 to mask the background
	 */
	private int getMaskMode() {
		// masking the background is not supported if the layout does not have 
		// a background of its own
		return (getBackground() == null ? 1 : this.maskMode);
	}

	/**
	 * Every addView overload of ViewGroup ends in this method, so a second child is rejected
	 * however it is added.
	 */
	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		// this layout supports only one child
		if (getChildCount() >= 1) {
			throw new IllegalStateException(this.childLimitMessage);
		}
		super.addView(child, index, params);
	}
	
	/**
	 * Mode 1 rounds only the children, which draw into the beginLayer canvas. endLayer must follow
	 * to apply the corners. With no background the mode is always 1.
	 */
	@Override
	protected void dispatchDraw(Canvas canvas) {
		this.renderTracker.track();
		final int maskMode = getMaskMode();
		if (maskMode == 1) {
			final Canvas maskCanvas = this.cornerMask.beginLayer(this, canvas);
			super.dispatchDraw(maskCanvas);
			this.cornerMask.endLayer(this);
		} else {
			super.dispatchDraw(canvas);
		}
	}

	/**
	 * Mode 0 sends background and children through the corner layer. dispatchDraw then draws
	 * straight into it, so the corners are applied once in either mode.
	 */
	@Override
	public void draw(Canvas canvas) {
		if (getMaskMode() == 0) {
			final Canvas maskCanvas = this.cornerMask.beginLayer(this, canvas);
			super.draw(maskCanvas);
			this.cornerMask.endLayer(this);
		} else {
			super.draw(canvas);
		}
	}
	
	/**
	 * <p>Gets the current corner radii in use by this view, expressed as a RectF 
	 * object</p>
	 */
	public final RectF getCornerRadius() {
		// Allocates a new RectF on every call, and the result of getCornerRadii is not returned.
		// The overload below fills the caller's rect.
		final RectF cornerRect = new RectF();
		this.cornerMask.getCornerRadii(cornerRect);
		return cornerRect;
	}
	
	/**
	 * <p>Gets the current corner radii in use by this view.</p>
	 * 
	 * @param outCornerRect
	 * 		the RectF object to store the corner radii into
	 */
	public final boolean getCornerRadius(RectF outCornerRect) {
		return this.cornerMask.getCornerRadii(outCornerRect);
	}

	/**
	 * <p>Gets the mask drawable in use by this view</p>
	 * 
	 * @return the current corner mask {@link Drawable}
	 */
	public Drawable getMaskDrawable() {
		return this.cornerMask.getContent();
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		this.renderTracker.track();
		super.onLayout(changed, l, t, r, b);
	}
	
	/**
	 * <p>Sets the corner radius of the mask in pixels</p>
	 * 
	 * @see #setCornerRadius(float, float, float, float)
	 */
	public void setCornerRadius(float pixelRadius) {
		this.cornerMask.setCornerRadius(pixelRadius);
	}
	
	/**
	 * <p>Sets the four corner radii of the mask.</p>
	 * 
	 * @see #setCornerRadius(float)
	 */
	public void setCornerRadius(float lowerLeft, float upperLeft, float upperRight, float lowerRight) {
		// Argument order runs clockwise from lower-left: lower-left, upper-left, upper-right,
		// lower-right.
		this.cornerMask.setCornerRadii(upperLeft, upperRight, lowerRight, lowerLeft);
	}
}
