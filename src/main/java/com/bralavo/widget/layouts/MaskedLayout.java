package com.bralavo.widget.layouts;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bralavo.pro.LayerMask;
import com.bralavo.pro.EventTracker;
import com.bralavo.pro.InstanceCache;
import com.bralavo.pro.LibraryManager;
import com.bralavo.pro.MaskAttributes;
import com.bralavo.pro.PackedStringCodec;
import com.bralavo.pro.ViewHelper;

/**
 * <p>A masked layout is used as a decorator for a single child view.</p>
 * 
 * <p>A mask drawable is applied either to the children of this layout or to
 * its background, depending on the mask mode.</p>
 */
public class MaskedLayout extends FrameLayout {
	private final EventTracker renderTracker = LibraryManager.getServices();
	private final LayerMask maskHelper = new LayerMask();
	private int maskMode;
	/**
	 * Message for the IllegalStateException thrown when a second child is added.
	 */
	private final String childLimitMessage = PackedStringCodec.decode(new long[]{8726968636777357741L, 759856127696758603L, 1455532351917816155L,
			6434985255528736015L, 4800367521785676291L, -8720339497346367779L, 1329970973588621157L});

	public MaskedLayout(Context context) {
		this(context, null);
	}

	public MaskedLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MaskedLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		readAttributes(context, attrs, defStyle);
		if (ViewHelper.isHoneycombOrLater()) {
			ViewHelper.setViewLayerType(this, View.LAYER_TYPE_SOFTWARE, null);
		}
	}

	private void readAttributes(Context context, AttributeSet attrs, int defStyle) {
		final MaskAttributes maskAttrs = InstanceCache.getInstance(MaskAttributes.class);
		final TypedArray a = context.obtainStyledAttributes(attrs, maskAttrs.getIndices());
		setMaskDrawable(maskAttrs.getBackground(a));
		maskMode = maskAttrs.getLevel(a);
		// The TypedArray goes back to its pool here and must not be read afterwards.
		a.recycle();
	}
	
	/**
	 * @return 1 to mask the children, 0 to mask the background
	 */
	private int getMaskMode() {
		// masking the background is not supported if the layout does not have 
		// a background of its own
		return (getBackground() == null ? 1 : maskMode);
	}

	/**
	 * Every addView overload of ViewGroup ends in this method, so a second child is rejected
	 * however it is added.
	 */
	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		// this layout supports only one child
		if (getChildCount() >= 1) {
			throw new IllegalStateException(childLimitMessage);
		}
		super.addView(child, index, params);
	}
	
	/**
	 * Mode 1 masks only the children. They are drawn into the canvas returned by beginLayer, and
	 * endLayer must follow to apply the mask. The background, drawn earlier by draw(), stays
	 * unmasked. With no background the mode is always 1.
	 */
	@Override
	protected void dispatchDraw(Canvas canvas) {
		this.renderTracker.track();
		final int maskMode = getMaskMode();
		if (maskMode == 1) {
			final Canvas maskCanvas = this.maskHelper.beginLayer(this, canvas);
			super.dispatchDraw(maskCanvas);
			this.maskHelper.endLayer(this);
		} else {
			super.dispatchDraw(canvas);
		}
	}

	/**
	 * Mode 0 sends the whole draw, background and children, through the mask layer. dispatchDraw
	 * then draws straight into that layer canvas, so the mask is applied exactly once in either
	 * mode.
	 */
	@Override
	public void draw(Canvas canvas) {
		if (getMaskMode() == 0) {
			final Canvas maskCanvas = this.maskHelper.beginLayer(this, canvas);
			super.draw(maskCanvas);
			this.maskHelper.endLayer(this);
		} else {
			super.draw(canvas);
		}
	}

	/**
	 * <p>Gets the mask drawable in use by this view</p>
	 * 
	 * @return the {@link Drawable} that is used as the alpha mask
	 */
	public Drawable getMaskDrawable() {
		return this.maskHelper.getContent();
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		this.renderTracker.track();
	}
	
	/**
	 * <p>Sets the mask content to the specified drawable</p>
	 * 
	 * @param maskId
	 * 		resource ID of the {@link Drawable} to use as the alpha mask
	 */
	public void setMaskDrawable(int maskId) {
		// Resources.getDrawable throws Resources.NotFoundException for an unknown ID.
		setMaskDrawable(getContext().getResources().getDrawable(maskId));
	}
	
	/**
	 * <p>Sets the mask content to the specified drawable</p>
	 * 
	 * @param maskDrawable
	 * 		the {@link Drawable} to use as the alpha mask
	 */
	public void setMaskDrawable(Drawable maskDrawable) {
		this.maskHelper.setContent(maskDrawable);
	}
}
