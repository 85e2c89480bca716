/*
 * Wraps a single child and, when a reflection or a view effect is active, renders that child into
 * an offscreen bitmap from CanvasCache. A band of that bitmap is mirrored below the child, and the
 * bitmap is drawn back through a Paint chosen by the current ViewEffect. onMeasure grows the
 * height by the reflection height plus twice the gap. onLayout shrinks the children's area by that
 * amount and records the reflection rectangle that drawChild later reads. Effect types 1 to 4 pick
 * a built-in effect, type 5 waits for setViewEffect, and other types leave none; with neither
 * reflection nor effect, drawing falls through to FrameLayout with anti-aliasing forced on.
 */
package com.bralavo.ui.widgets.gallery;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.DrawFilter;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.bralavo.internal.core.pub.LicenseCheck;
import com.bralavo.internal.core.pub.LicenseGuard;
import com.bralavo.internal.ui.widgets.gallery.CanvasCache;
import com.bralavo.internal.ui.widgets.gallery.ViewEffectMapping;
import com.bralavo.pro.MathUtils;
import com.bralavo.pro.PackedStringCodec;
import com.bralavo.ui.res.gallery.R;

/**
 * A {@link FrameLayout} which draws its single child with an optional effect
 * (using {@link ViewEffect}) and an optional reflection.
 * 
 * @see ViewEffect
 * @see #setViewEffect(ViewEffect)
 * @see #setEffectStrength(float)
 */
public class ViewEffectLayout extends FrameLayout implements CanvasCache.CacheKey {

	/**
	 * Supplies the Paint used to draw the child's cached bitmap, given the layout's current effect
	 * strength and max strength; a null result from getEffectPaint means the bitmap is drawn with
	 * no paint.
	 */
	public interface ViewEffect {
		Paint getEffectPaint(float strength, float maxStrength);
	}

	/**
	 * Returns one static paint shared by every instance, whatever the strength, so the child is
	 * drawn unchanged apart from the anti-alias and bitmap-filter flags.
	 */
	static final class OpaqueEffect implements ViewEffect {
		private static final Paint paint = new Paint(
				Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

		private OpaqueEffect() {
			// Hidden
		}

		@Override
		public final Paint getEffectPaint(float strength, float maxStrength) {
			return paint;
		}

	}

	static class DesaturateEffect implements ViewEffect {
		/**
		 * Static, so all desaturating layouts and the DesaturatedFadeEffect subclass mutate the
		 * same paint on each call.
		 */
		private static final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG
				| Paint.FILTER_BITMAP_FLAG);
		private final ColorMatrix colorMatrix = new ColorMatrix();

		private DesaturateEffect() {
			// Hidden
		}

		@Override
		public Paint getEffectPaint(float strength, float maxStrength) {
			// Saturation falls as strength rises: strength 0 keeps full colour, 0.25 gives
			// saturation 0.75, and 1 gives grayscale.
			colorMatrix.setSaturation(1 - strength);
			ColorMatrixColorFilter matrixColorFilter = new ColorMatrixColorFilter(
					colorMatrix);
			paint.setColorFilter(matrixColorFilter);
			// DesaturatedFadeEffect fades this shared paint, so plain desaturation makes it opaque.
			paint.setAlpha(255);
			return paint;
		}

	}

	static final class FadeEffect implements ViewEffect {
		private static final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG
				| Paint.FILTER_BITMAP_FLAG);

		private FadeEffect() {
		}

		@Override
		public final Paint getEffectPaint(float strength, float maxStrength) {
			// Alpha falls as strength rises and is clamped to 0..1 first: strength 0.25 gives 0.75
			// * 255 = 191, and any strength of 1 or more gives a fully transparent paint.
			strength = MathUtils.clampFloat(1 - strength, 0, 1);
			int alpha = (int) (255 * strength);
			paint.setAlpha(alpha);
			return paint;
		}

	}

	/**
	 * Desaturates through the parent and then fades.
	 */
	static final class DesaturatedFadeEffect extends DesaturateEffect {
		private DesaturatedFadeEffect() {
		}

		@Override
		public final Paint getEffectPaint(float strength, float maxStrength) {
			// The parent runs first because it resets alpha to 255; setting alpha afterwards makes
			// the fade win.
			Paint p = super.getEffectPaint(strength, maxStrength);
			strength = MathUtils.clampFloat(1 - strength, 0, 1);
			int alpha = (int) (255 * strength);
			p.setAlpha(alpha);
			return p;
		}

	}

	/**
	 * Null means no effect is applied; set through applyEffect only.
	 */
	private ViewEffect viewEffect;
	/**
	 * Stored as an absolute value and passed to every getEffectPaint call.
	 */
	private float effectMaxStrength;
	private float effectStrength;
	/**
	 * Vertical gradient over a unit height, from white at the reflection alpha to transparent
	 * white; drawChild scales it to the reflection band's height.
	 */
	private LinearGradient reflectionGradient;

	private boolean reflectionEnabled;
	private float reflectionHeightFactor;
	private float reflectionStrength;
	/**
	 * Actual height granted to the reflection after resolveSize, computed in onMeasure and
	 * subtracted in onLayout.
	 */
	private int reflectionExtraHeight;
	private int reflectionGap;

	/**
	 * Result of the previous super.drawChild call, used to detect when the child stops requesting
	 * redraws.
	 */
	private boolean lastChildDrawn;

	/**
	 * Starts at 0, so any nonzero type read in the constructor passes the equality check in
	 * setEffectType and is applied.
	 */
	private int effectType;

	/**
	 * DST_IN keeps what is already in the bitmap, scaled by the source alpha, so drawing the
	 * gradient through it fades the mirrored child.
	 */
	private final Paint reflectionPaint;
	/**
	 * Reused both for the mirror transform and for scaling the gradient, so each use resets it
	 * first.
	 */
	private final Matrix reflectionMatrix = new Matrix();

	/**
	 * Scratch rectangles and the point below are reused on every draw pass instead of being
	 * allocated per frame.
	 */
	private final Rect clipBounds = new Rect();
	private final Rect reflectionRect = new Rect();
	private final Rect overlapRect = new Rect();
	private final Rect childRect = new Rect();
	private final Rect globalVisibleRect = new Rect();
	private final Rect visibleClipRect = new Rect();
	private final Point globalOffset = new Point();

	/**
	 * Message of the IllegalStateException thrown by addView when a second child is added.
	 */
	private final String errorMessage = PackedStringCodec
			.decode(new long[] { 8726968636777357741L, 759856127696758603L,
					1455532351917816155L, 6434985255528736015L,
					4800367521785676291L, -8720339497346367779L,
					1329970973588621157L });

	/**
	 * Key used to get the shared CanvasCache and to release this view's canvas from it.
	 */
	private final static String className = ViewEffectLayout.class.getName();
	private static final String TAG = "ViewEffectLayout";

	/**
	 * Template only; generateDefaultLayoutParams hands out a new copy each time, so the shared
	 * instance is never attached to a child.
	 */
	private static final LayoutParams DEFAULT_LAYOUT_PARAMS = new LayoutParams(
			LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

	/**
	 * Clears and then sets the anti-alias flag on every paint, which forces anti-aliasing on for
	 * the plain drawing path.
	 */
	private static final DrawFilter antiAliasDrawFilter = new PaintFlagsDrawFilter(
			Paint.ANTI_ALIAS_FLAG, Paint.ANTI_ALIAS_FLAG);

	public ViewEffectLayout(Context context) {
		this(context, null);
	}

	public ViewEffectLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ViewEffectLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		{
			// Built before the attributes are read because setReflectionStrength installs the
			// gradient shader on this paint.
			Paint p = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
			p.setXfermode(new PorterDuffXfermode((PorterDuff.Mode.DST_IN)));
			reflectionPaint = p;
		}

		{
			// Defaults when an attribute is absent: reflection on, gap 2 px, strength 0.5, height
			// factor 0.25, effect type 1 and max strength 0.25.
			ViewEffectMapping mapping = new ViewEffectMapping();
			TypedArray a = context.obtainStyledAttributes(attrs,
					mapping.attributes, defStyle, 0);
			setReflection(a.getBoolean(
					mapping.indexOf(R.attr.duxglr_withReflection), true));
			setReflectionGap(a.getDimensionPixelSize(
					mapping.indexOf(R.attr.duxglr_withReflection_gap), 2));
			setReflectionStrength(a.getFloat(
					mapping.indexOf(R.attr.duxglr_withReflection_strength),
					0.5f));
			setReflectionHeightFactor(a.getFloat(
					mapping.indexOf(R.attr.duxglr_withReflection_height), 0.25f));
			setEffectType(a.getInt(
					mapping.indexOf(R.attr.duxglr_viewEffect_type),
					1));
			setEffectMaxStrength(a.getFloat(
					mapping.indexOf(R.attr.duxglr_viewEffect_maxstrength),
					0.25f));
			a.recycle();
		}
	}

	// Effect type 5 is the custom effect set through setViewEffect
	private void applyEffect(ViewEffect effect, boolean force) {
		// setEffectType forces the change, while setViewEffect only takes effect when the type is
		// 5.
		if ((effectType == 5) || force) {
			viewEffect = effect;
			invalidate();
		}
	}

	/**
	 * Flips about y = 0; callers add translations to move the mirror line where they need it.
	 */
	private Matrix getReflectionMatrix() {
		Matrix m = reflectionMatrix;
		m.reset();
		m.preScale(1, -1);
		return m;
	}

	/**
	 * Returns the {@link ViewEffect} currently used to draw the wrapped view.
	 * 
	 * @return The current {@link ViewEffect} used to draw the wrapped view,
	 *         null if no effect is applied
	 * @see #setViewEffect(ViewEffect)
	 */
	private ViewEffect getViewEffect() {
		return viewEffect;
	}

	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		// Only one child is allowed; a second call throws and leaves the existing child in place.
		if (getChildCount() > 0) {
			throw new IllegalStateException(errorMessage);
		}
		super.addView(child, index, params);
	}

	/**
	 * Frees this view's entry in the shared canvas cache; onDetachedFromWindow calls it, and
	 * drawChild obtains a new one on the next draw.
	 */
	public void cleanup() {
		CanvasCache.release(className, this);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Plain path: with no reflection and no effect, the children are drawn directly with
		// forced anti-aliasing.
		final boolean effectEnabled = shouldReflect() || (getViewEffect() != null);
		if (!effectEnabled) {
			canvas.setDrawFilter(antiAliasDrawFilter);
			super.dispatchDraw(canvas);
			return;
		}

		final Rect clipBounds = this.clipBounds;
		// getClipBounds returns false when the clip is empty, in which case nothing is drawn.
		if (!canvas.getClipBounds(clipBounds)) {
			return;
		}

		final int x = getScrollX();
		final int y = getScrollY();

		int left = x;
		int top = y - getTop();
		int right = left + getWidth();
		int bottom = y + getHeight();

		canvas.save();
		canvas.clipRect(left, top, right, bottom);

		if (!canvas.getClipBounds(clipBounds)) {
			return;
		}

		Rect reflectionRect = this.reflectionRect;

		Rect globalVisibleRect = this.globalVisibleRect;
		Point globalOffset = this.globalOffset;
		// Converts the globally visible area into this view's local coordinates by removing the
		// global offset.
		if (getGlobalVisibleRect(globalVisibleRect, globalOffset)) {
			globalVisibleRect.offset(-globalOffset.x, -globalOffset.y);
		}

		Rect visibleClipRect = this.visibleClipRect;
		visibleClipRect.set(globalVisibleRect);
		// The visible rect clipped to the canvas clip, versus the reflection band clipped to the
		// visible rect.
		boolean intersectedClipBounds = visibleClipRect.intersect(clipBounds);

		Rect overlapRect = this.overlapRect;
		overlapRect.set(reflectionRect);
		boolean intersectedGlobal = overlapRect.intersect(globalVisibleRect);

		boolean containsReflectionVertically = visibleClipRect.top <= overlapRect.top
				&& visibleClipRect.bottom >= overlapRect.bottom;
		boolean containsReflection = globalVisibleRect.contains(overlapRect);

		// Grows the visible clip by one pixel per side so the containment tests below tolerate
		// off-by-one edges.
		visibleClipRect.inset(-1, -1);
		boolean partiallyVisible = containsReflection && intersectedClipBounds
				&& (!(containsReflectionVertically) || !(intersectedGlobal));

		boolean fullyVisible = visibleClipRect.contains(globalVisibleRect);
		boolean inClip = visibleClipRect.contains(clipBounds)
				&& (visibleClipRect.top + visibleClipRect.bottom == globalVisibleRect.top
						+ globalVisibleRect.bottom);
		// Requests another frame after drawing when the reflection band lies inside the visible
		// area, the clip touches it, and the clip neither covers the whole visible area nor is
		// vertically centred on it.
		boolean invalidate = partiallyVisible && !fullyVisible && !inClip;

		super.dispatchDraw(canvas);

		if (invalidate) {
			invalidate();
		}

		canvas.restore();
	}

	/**
	 * Empty so the pressed state is not passed on to the wrapped child.
	 */
	@Override
	protected void dispatchSetPressed(boolean pressed) {
		// We don't care if we are pressed
	}

	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
		final boolean effectEnabled = shouldReflect() || (getViewEffect() != null);
		if (!effectEnabled) {
			return super.drawChild(canvas, child, drawingTime);
		}
		synchronized (clipBounds) {
			if (!canvas.getClipBounds(clipBounds)) {
				return false;
			}
		}

		Rect clip = this.clipBounds;
		Rect childRect = this.childRect;
		childRect.set(clip);

		// Widens the cached area by one pixel on each side horizontally.
		childRect.inset(-1, 0);

		final CanvasCache instance = CanvasCache.getInstance(className);
		final CanvasCache.CanvasHolder canvasHolder = instance.obtainCanvas(this,
				childRect, getResources().getDisplayMetrics());
		Bitmap bitmap = canvasHolder.bitmap;
		Canvas c = canvasHolder.canvas;

		// From here childRect holds the offscreen canvas's own clip, the area of the bitmap that
		// can be drawn into.
		c.getClipBounds(childRect);

		c.save();
		// Shifts the drawing so the top-left of the on-screen clip lands at the bitmap origin.
		c.translate(-clip.left, -clip.top);

		boolean childInvalidated = super.drawChild(c, child, drawingTime);

		// Once the child stops asking to be redrawn after having done so, the parent is
		// invalidated once so it picks up the final frame.
		if (lastChildDrawn && !childInvalidated) {
			ViewParent p = getParent();
			if (p instanceof ViewGroup) {
				((ViewGroup) p).invalidate();
			}
		}
		lastChildDrawn = childInvalidated;
		c.restore();

		synchronized (clip) {
			if (!canvas.getClipBounds(clip)) {
				return childInvalidated;
			}
		}
		c.getClipBounds(childRect);

		if (!childRect.isEmpty()) {
			if (shouldReflect()) {
				// Draw the mirrored child, then fade it with the gradient
				Rect reflectionRect = this.reflectionRect;
				// Reflection top converted into bitmap coordinates.
				final int clipReflectionTop = -clip.top + reflectionRect.top;
				c.save();
				c.clipRect(0, clipReflectionTop, childRect.width(),
						clipReflectionTop + reflectionRect.height());
				{
					// Pre- and post-translating by T mirrors about the line y = T: y maps to 2T -
					// y, so with T = 100, source row 90 lands on row 110.
					Matrix m = getReflectionMatrix();
					m.preTranslate(0, -clipReflectionTop);
					m.postTranslate(0, clipReflectionTop);
					// Draws the bitmap onto its own canvas, limited by the clip above to the
					// reflection band.
					c.drawBitmap(bitmap, m, null);
				}
				Paint reflectionGradientPaint = reflectionPaint;
				Shader reflectionGradient = this.reflectionGradient;
				{
					Matrix m = this.reflectionMatrix;
					m.reset();
					// Stretches the unit gradient over the band, so its top keeps the reflection
					// alpha, for example 127 at strength 0.5, and its bottom is transparent.
					m.setScale(1, reflectionRect.height());
					reflectionGradient.setLocalMatrix(m);
				}

				c.translate(0, clipReflectionTop);
				c.drawRect(0, 0, childRect.width(), reflectionRect.height(),
						reflectionGradientPaint);
				c.restore();
			}

			final int clipLeft = clip.left;
			final int clipTop = clip.top;
			final int clipHeight = clip.height();
			final int clipWidth = clip.width();

			final int boundsHeight = childRect.height();
			final int boundsWidth = childRect.width();

			// Shrinks the destination to the bitmap's usable size so source and destination match
			// and the bitmap is not stretched.
			if ((boundsHeight != clipHeight) || (boundsWidth != clipWidth)) {
				clip.set(clipLeft, clipTop, clipLeft + boundsWidth, clipTop
						+ boundsHeight);
			}

			Paint effectPaint = getEffectPaint();
			// A null effect paint draws the bitmap with default settings.
			canvas.drawBitmap(bitmap, childRect, clip, effectPaint);
		}

		return childInvalidated;
	}

	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		// Copy of the WRAP_CONTENT template.
		return new LayoutParams(DEFAULT_LAYOUT_PARAMS);
	}

	public float getEffectMaxStrength() {
		return effectMaxStrength;
	}

	/**
	 * Returns null when no effect is set; otherwise the effect builds its paint from the current
	 * strength and max strength.
	 */
	Paint getEffectPaint() {
		final ViewEffect viewEffect = this.viewEffect;
		if (viewEffect == null) {
			return null;
		}
		return viewEffect.getEffectPaint(effectStrength, getEffectMaxStrength());
	}

	float getEffectStrength() {
		return effectStrength;
	}

	int getReflectionGap() {
		return reflectionGap;
	}

	float getReflectionHeightFactor() {
		return reflectionHeightFactor;
	}

	float getReflectionStrength() {
		return reflectionStrength;
	}

	/**
	 * Gets the top offset of the reflection area (in pixels) relative to this
	 * view
	 * 
	 * @return The top coordinate of the reflection area
	 */
	public int getReflectionTop() {
		// Only meaningful after onLayout has filled reflectionRect.
		return reflectionRect.top;
	}

	/**
	 * Returns the view actually wrapped by this layout
	 * 
	 * @return the wrapped view
	 */
	View getWrappedView() {
		return getChildAt(0);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		cleanup();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		final boolean shouldReflect = shouldReflect();
		final int reflectionGap = this.reflectionGap;
		final int reflectionExtraHeight = this.reflectionExtraHeight;

		if (shouldReflect) {
			// Children are laid out above the reflection: the space for two gaps and the extra
			// height is removed from the bottom, and changed is forced true.
			bottom -= ((reflectionGap * 2) + reflectionExtraHeight);
			changed = true;
		}

		super.onLayout(changed, left, top, right, bottom);

		int reflectionTop = getHeight();

		if (shouldReflect) {
			// Example: height 400, no bottom padding, extra height 75 and gap 2 give a reflection
			// top of 323 and a band from 323 to 400.
			reflectionTop -= getPaddingBottom() + reflectionExtraHeight
					+ reflectionGap;
		}

		Rect reflectionRect = this.reflectionRect;
		reflectionRect.set(0, reflectionTop, getWidth(), getHeight()
				- getPaddingBottom());
		// Passes the reflection rectangle and layout values through LicenseCheck.check into
		// LicenseGuard.guardedCall; the returned value is discarded.
		LicenseGuard.guardedCall(
				10012013, View.class, this,
				new Object[] {
						LicenseCheck.check(10012013, View.class, this,
								new Object[] { reflectionRect,
										Integer.valueOf(reflectionGap),
										Boolean.valueOf(changed),
										Integer.valueOf(left),
										Integer.valueOf(bottom) }),
						Integer.valueOf(reflectionTop) });

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		int measuredHeight = getMeasuredHeight();
		int measuredWidth = getMeasuredWidth();

		// An unmeasured child gets no reflection space.
		if ((measuredHeight == 0) || (measuredWidth == 0)) {
			return;
		}

		if (shouldReflect()) {
			// Example: height 300 and factor 0.25 give 75, so with gap 2 the request is 379 before
			// resolveSize applies the spec.
			final int reflectionHeight = (int) (measuredHeight * reflectionHeightFactor);
			final int reflectionInset = (reflectionGap * 2);
			setMeasuredDimension(
					resolveSize(measuredWidth, widthMeasureSpec),
					resolveSize(measuredHeight + reflectionInset
							+ reflectionHeight, heightMeasureSpec));

			// Effective reflection extra height
			this.reflectionExtraHeight = getMeasuredHeight()
					- measuredHeight - reflectionInset;
		}
	}

	void setEffectMaxStrength(float maxStrength) {
		// Negative input is folded to positive: -0.3 becomes 0.3.
		effectMaxStrength = Math.abs(maxStrength);
	}

	public void setEffectStrength(float effectStrength) {
		this.effectStrength = Math.abs(effectStrength);
	}

	void setEffectType(int type) {
		// An unchanged type keeps the current effect, including a custom one set for type 5.
		if (type == effectType) {
			return;
		}
		this.effectType = type;
		ViewEffect effect = null;
		switch (type) {
		case 3:
			effect = new FadeEffect();
			break;
		case 2:
			effect = new DesaturateEffect();
			break;
		case 4:
			effect = new DesaturatedFadeEffect();
			break;
		case 5:
			// Nothing to do here the viewEffect object is set by the
			// user
			break;
		case 1:
			effect = new OpaqueEffect();
			break;
		}
		// Each call creates a new effect object, but the built-in effects draw with static paints;
		// type 5 and unknown types clear the effect here.
		applyEffect(effect, true);
	}

	void setReflection(boolean reflectionEnabled) {
		this.reflectionEnabled = reflectionEnabled;
	}

	void setReflectionGap(int reflectionGap) {
		this.reflectionGap = reflectionGap;
		// The gap changes the measured height, so a new layout pass is requested.
		requestLayout();
	}

	void setReflectionHeightFactor(float reflectionHeightFactor) {
		// Example: 1.5 becomes 1, and 0 disables the reflection through shouldReflect.
		this.reflectionHeightFactor = MathUtils.clampFloat(
				reflectionHeightFactor, 0, 1);
	}

	void setReflectionStrength(float strength) {
		final float amount = MathUtils.clampFloat(strength, 0, 1);
		strength = reflectionStrength;

		// Strengths are compared at 8-bit alpha resolution: going from 0.5 to 0.501 keeps alpha
		// 127, so the existing gradient is reused.
		final int oldAmount = (int) (strength * 255);
		final int newAmount = (int) (amount * 255);
		LinearGradient gradient = reflectionGradient;

		if (oldAmount != newAmount) {
			gradient = new LinearGradient(0, 0, 0, 1, Color.argb(newAmount,
					0xFF, 0xFF, 0xFF), 0x00FFFFFF, Shader.TileMode.CLAMP);
		} else if (gradient == null) {
			gradient = new LinearGradient(0, 0, 0, 1, Color.argb(oldAmount,
					0xFF, 0xFF, 0xFF), 0x00FFFFFF, Shader.TileMode.CLAMP);
		}

		reflectionGradient = gradient;
		reflectionPaint.setShader(gradient);
		this.reflectionStrength = amount;
	}

	/**
	 * Defines an effect to be applied to the wrapped view before drawing it.
	 * 
	 * @param viewEffect
	 *            The effect to apply to the wrapped view
	 * @see #setEffectStrength(float)
	 */
	void setViewEffect(ViewEffect viewEffect) {
		// Ignored unless the effect type is 5.
		applyEffect(viewEffect, false);
	}

	protected boolean shouldReflect() {
		// A height factor of 0 disables the reflection even when it is enabled.
		return (reflectionEnabled && (reflectionHeightFactor > 0));
	}

}
