package com.bralavo.widget.layouts;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DrawFilter;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.bralavo.interfaces.WrapperViewInterface;
import com.bralavo.pro.ColorUtils;
import com.bralavo.pro.EventTracker;
import com.bralavo.pro.GraphicCache;
import com.bralavo.pro.GraphicCacheProvider;
import com.bralavo.pro.InstanceCache;
import com.bralavo.pro.LibraryManager;
import com.bralavo.pro.MathUtils;
import com.bralavo.pro.PackedStringCodec;
import com.bralavo.pro.TouchAttributes;
import com.bralavo.pro.ViewHelper;

/**
 * <p>A layout that displays a reflection of its content below itself.</p>
 * <div class = notice><strong>This layout only supports one child</strong></div>
 * 
 * <p><strong>Notice:</strong> a reflection will not be displayed if:</p>
 * <ul>
 * 	 <li>The <a href = "#getReflectionHeightFactor">reflection height factor</a>
 *       is less than or equal to zero</li>
 *   <li>The <a href = "#isReflected">reflected</a> property is false</li>
 * </ul>
 * 
 * <p>To disable a reflection at runtime, set the <a href = "#isReflected">reflected</a>
 *    property to <code>false</code> or the
 *    <a href = "#getReflectionHeightFactor">reflection height factor</a> to zero.</p>
 */
public class ReflectionLayout extends FrameLayout implements WrapperViewInterface, GraphicCache.CacheListener {
	private final EventTracker renderTracker = LibraryManager.getServices();
	/**
	 * Shared by every instance; generateDefaultLayoutParams returns a copy of it, so a child added
	 * without params gets params of its own.
	 */
	private static final LayoutParams defaultLayoutParams = 
			new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	/**
	 * Clears and then sets ANTI_ALIAS_FLAG, which forces anti-aliasing on every paint drawn
	 * through the canvas. It is installed only on the path that draws without a reflection.
	 */
	private static final DrawFilter drawFilter = new PaintFlagsDrawFilter(Paint.ANTI_ALIAS_FLAG, Paint.ANTI_ALIAS_FLAG);
	/**
	 * Scratch objects reused on every frame.
	 */
	private final Matrix reflectionMatrix = new Matrix();
	private final Rect clipBounds = new Rect();
	private final Rect reflectionBounds = new Rect();
	private final Rect reflectionClip = new Rect();
	private final Rect drawClip = new Rect();
	private final Rect globalBounds = new Rect();
	private final Rect visibleBounds = new Rect();
	private final Point offset = new Point();
	private final String childLimitMessage = PackedStringCodec.decode(new long[]{8726968636777357741L, 759856127696758603L, 1455532351917816155L,
			6434985255528736015L, 4800367521785676291L, -8720339497346367779L, 1329970973588621157L});
	private final Paint effectPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	private final Paint reflectionPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	private GraphicCache graphicCache;
	private int floorGap;
	private int reflectionPadding;
	private LinearGradient fadeGradient;
	private float reflectionStrength;
	private float reflectionHeightFactor;
	private float effectStrength;
	private int effectType;
	private boolean reflected;
	private boolean needsInvalidate;
	private boolean lastChildDrawn;

	public ReflectionLayout(Context context) {
		this(context, null);
	}

	public ReflectionLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ReflectionLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.reflectionPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		readAttributes(context, attrs, defStyle);
		if (ViewHelper.isHoneycombOrLater()) {
			ViewHelper.setViewLayerType(this, View.LAYER_TYPE_NONE, null);
		}
	}

	/**
	 * <p>Draws the reflection into the snapshot and then draws the snapshot onto
	 * the given canvas, using the effect paint.</p>
	 * 
	 * @param canvas
	 * 		the canvas to operate with
	 * 
	 * @param snapshot
	 * 		a cache snapshot to paint into and use as the reflection's source
	 * 
	 * @param focusedView
	 * 		the child being drawn
	 */
	private void drawReflection(Canvas canvas, GraphicCache.CacheSnapshot snapshot, View focusedView) {
		// drawClip is the snapshot canvas clip, clipBounds the target canvas clip.
		final Rect drawClip = this.drawClip;
		final Rect clipBounds = this.clipBounds;
		// make sure that the reflection bounds are actually in parent view bounds
		synchronized (clipBounds) {
			if (!canvas.getClipBounds(clipBounds)) {
				return;
			}
		}
		// make sure that there is some non-zero content to draw
		final Canvas snapshotCanvas = snapshot.canvas;
		snapshotCanvas.getClipBounds(drawClip);
		if (drawClip.isEmpty()) {
			return;
		}

		final int effectType = this.effectType;
		if (shouldReflect()) {
			// the y-offset of the reflected area: its top minus the canvas top
			final Rect reflectionBounds = this.reflectionBounds;
			// Snapshot rows above yOffset hold the content, and rows from yOffset on receive the
			// reflection. Example: canvas clip top 0 and reflection top 205 give yOffset 205.
			final int yOffset = (-clipBounds.top) + reflectionBounds.top;
			snapshotCanvas.save();			// save current canvas state (clip bounds)
			// restrict drawing to the reflection area
			snapshotCanvas.clipRect(
					0, 
					yOffset, 
					drawClip.width(), 
					yOffset + reflectionBounds.height());
			
			// draw the vertically flipped content
			final Matrix matrix = getReflectionMatrix();
			// Together with the flip this maps y to 2*yOffset - y, a mirror about row yOffset.
			// With yOffset 205, row 204 lands on 206 and row 105 on 305. The clip above keeps both
			// the flipped copy and the fade off the content.
			matrix.preTranslate(0f, -yOffset);
			matrix.postTranslate(0f, yOffset);
			snapshotCanvas.drawBitmap(snapshot.bitmap, matrix, null);
			// fade the reflection out with the gradient, scaled to the reflection height
			final Paint paint = this.reflectionPaint;
			// fadeGradient is never null here, because the constructor's setReflectionStrength
			// call always leaves one.
			final Shader shader = this.fadeGradient;
			// The reflection matrix is free again and is reused for the shader. The gradient spans
			// y 0..1, and scaling by the reflection height stretches it from the strength alpha at
			// the reflection top to 0 at its bottom. The DST_IN paint keeps the reflection only as
			// opaque as that gradient.
			matrix.reset();
			matrix.setScale(1f, reflectionBounds.height());
			shader.setLocalMatrix(matrix);
			// apply the vertical offset to the canvas *after* scaling the gradient
			// so that it is not scaled twice
			snapshotCanvas.translate(0f, yOffset);
			snapshotCanvas.drawRect(
					0f, 
					0f, 
					drawClip.width(),
					reflectionBounds.height(),
					paint);
			// revert to the snapshot canvas's previous state
			snapshotCanvas.restore();
		}
		// draw the snapshot content to the parent view canvas, while applying 
		// the effect filter
		final Paint effectPaint = getEffectPaint();
		final float effectStrength = this.effectStrength;
		// The paint was just reset, so an effect never carries over between frames. Type 1
		// multiplies by white darkened by the strength. Type 2 sets alpha to 255*(1-strength), so
		// 0.25 gives 191. Any other type draws unfiltered. The strength is clamped to 0..1 only
		// here.
		if (effectType == 1) {
			// darken the content by multiplying its pixels
			final float darkenStrength = MathUtils.clampFloat(effectStrength, 0f, 1f);
			final int reflectionColor = ColorUtils.darkenColor(
					Color.WHITE, 
					darkenStrength);
			effectPaint.setColorFilter(new PorterDuffColorFilter(
					reflectionColor, 
					PorterDuff.Mode.MULTIPLY));
		} else if (effectType == 2) {
			final float lightenStrength = MathUtils.clampFloat(1f - effectStrength, 0f, 1f);
			// alpha value needs to be inverted
			effectPaint.setAlpha((int) (255f * lightenStrength));
		}

		// clipBounds is the target canvas clip read at the top, not the reflection area.
		final int left = clipBounds.left;
		final int top = clipBounds.top;
		final int height = clipBounds.height();
		final int width = clipBounds.width();
		final int innerHeight = drawClip.height();
		final int innerWidth = drawClip.width();

		// draw the filtered snapshot onto the canvas
		if (innerHeight != height || innerWidth != width) {
			// Resizes the destination to the snapshot clip while keeping its top-left, so the
			// bitmap is drawn 1:1 instead of stretched. A 200-wide clip with a 202-wide snapshot
			// area gives a 202-wide destination.
			clipBounds.set(
					left, 
					top, 
					left + innerWidth, 
					top + innerHeight);
		}
		canvas.drawBitmap(
				snapshot.bitmap,
				drawClip, 
				clipBounds, 
				effectPaint);
	}
	
	/**
	 * <p>Gets the global visible rect of this view, offset back by the view's
	 * global position.</p>
	 * 
	 * @param outRect
	 * 		a {@link Rect} instance where to write the visible bounds
	 * 
	 * @return boolean - <code>true</code> if some part of the view is visible,
	 * 		<code>false</code> otherwise
	 */
	private boolean computeGlobalVisibleRect(Rect outRect) {
		final Point offset = this.offset;
		// getGlobalVisibleRect gives the rect in window coordinates and the view's global origin
		// in offset. Subtracting moves the rect into this view's coordinates: origin (100, 200)
		// turns visible (100, 250, 300, 400) into (0, 50, 200, 200).
		if (getGlobalVisibleRect(outRect, offset)) {
			outRect.offset(-offset.x, -offset.y);
			return true;
		}
		return false;
	}
	
	private Paint getEffectPaint() {
		// by default, use a paint that reset all its filters
		final Paint filter = this.effectPaint;
		// Every filter the effect branches can set is cleared, so the caller starts from a plain
		// paint.
		filter.setColorFilter(null);
		filter.setAlpha(255);
		filter.setMaskFilter(null);
		return filter;
	}
	
	private GraphicCache getGraphicCache() {
		// Created lazily and cleared on detach, so a view drawn after reattaching fetches the
		// cache from the provider again.
		if (this.graphicCache == null) {
			this.graphicCache = GraphicCacheProvider.getGraphicCache();
		}
		return this.graphicCache;
	}
	
	/**
	 * <p>Return a matrix that will help invert the vertical axis of the canvas
	 * (bottom becomes top, top becomes bottom).</p>
	 * 
	 * @return {@link Matrix}.
	 */
	private Matrix getReflectionMatrix() {
		final Matrix matrix = this.reflectionMatrix;
		matrix.reset();
		// change bitmap to a negative representation along the vertical axis
		// apply the negative scaling
		matrix.preScale(1f, -1f);
		return matrix;
	}
	
	/*package*/ void readAttributes(Context context, AttributeSet attrs, int defStyle) {
		// setReflectionStrength must run during construction, since it creates the fadeGradient
		// that drawReflection uses.
		final TouchAttributes touchAttrs = InstanceCache.getInstance(TouchAttributes.class);
		final TypedArray a = context.obtainStyledAttributes(attrs, 
				touchAttrs.getIndices(), 
				defStyle, 
				0);
		setReflected(touchAttrs.isClickable(a));
		// reflection floor
		setFloorGap(touchAttrs.getMinSize(a));
		// reflection gradient and height
		setReflectionStrength(touchAttrs.getRatio(a));
		setReflectionHeightFactor(touchAttrs.getMaxRatio(a));
		// darken or lighten effects
		setEffectType(touchAttrs.getBehavior(a));
		setEffectStrength(touchAttrs.getMinRatio(a));
		a.recycle();
	}
	
	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		if (getChildCount() >= 1) {
			throw new IllegalStateException(childLimitMessage);
		}
		super.addView(child, index, params);
	}
	
	@Override
	protected void dispatchDraw(Canvas canvas) {
		// if not drawing a reflection, draw as normal
		if (!shouldReflect()) {
			canvas.setDrawFilter(drawFilter);
			super.dispatchDraw(canvas);
			return;
		}

		final Rect clipBounds = this.clipBounds;
		// if the clipping area is empty at this point, then don't even bother
		// to compute the visible bounds
		if (!canvas.getClipBounds(clipBounds)) {
			return;
		}
		// apply this clipping scheme
		final int dx = getScrollX();
		final int dy = getScrollY();
		// Extends the clip upward by getTop() and keeps the scrolled width and height. Scroll (0,
		// 0), top 50 and size 200x310 give (0, -50, 200, 310).
		canvas.save();
		// clip drawing to the scrolled area of this view, extended upwards by its top
		canvas.clipRect(
				dx, 
				dy - getTop(),
				dx + getWidth(), 
				dy + getHeight());
		// make sure that there is remaining drawing area
		if (!canvas.getClipBounds(clipBounds)) {
			return;
		}

		// paintBounds starts from the field this.reflectionBounds, the reflection area.
		final Rect globalBounds = this.globalBounds;
		final Rect drawBounds = this.visibleBounds;
		final Rect paintBounds = this.reflectionClip;
		// grab the view's current global visible rect
		computeGlobalVisibleRect(globalBounds);

		// drawBounds: intersection of the visible rect with the clipping area
		drawBounds.set(globalBounds);
		final boolean isVisible = drawBounds.intersect(clipBounds);

		// paintBounds: intersection of the reflection area with the visible rect
		paintBounds.set(this.reflectionBounds);
		final boolean isMasked = paintBounds.intersect(globalBounds);

		final boolean maskVisible = (drawBounds.top <= paintBounds.top) 
				&& (drawBounds.bottom >= paintBounds.bottom);
		final boolean contained = globalBounds.contains(paintBounds);

		// Growing by one pixel on each side, e.g. (0, 0, 200, 310) to (-1, -1, 201, 311), keeps a
		// one-pixel difference from counting as clipped.
		drawBounds.inset(-1, -1);
		final boolean clipped = (!contained) 
				|| (!isVisible)
				|| (maskVisible && isMasked);
		// find out whether the local clipping area differs from the visible 
		// bounds of the view
		final boolean viewClipped = (!drawBounds.contains(globalBounds));
		// Equal top+bottom sums mean the two rects share the same vertical centre.
		final boolean clipsParent = (drawBounds.contains(clipBounds) 
				&& ((drawBounds.top + drawBounds.bottom) 
						== (globalBounds.top + globalBounds.bottom)));

		// redraw on the next frame while the view is clipped in this way
		this.needsInvalidate = !clipped && viewClipped && !clipsParent;

		// finally, draw the view content
		super.dispatchDraw(canvas);
		// invalidate() inside the draw pass schedules another frame, so redrawing repeats as long
		// as that clipping condition holds.
		if (this.needsInvalidate) {
			invalidate();
		}
		canvas.restore();
		this.renderTracker.track();
	}
	
	@Override
	protected void dispatchSetPressed(boolean pressed) {
		// the pressed state is not passed on to the child
	}

	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
		if (!shouldReflect()) {
			return super.drawChild(canvas, child, drawingTime);
		}

		// get the area where we should operate in our own canvas
		final Rect clipBounds = this.clipBounds;
		final Rect drawClip = this.drawClip;
		synchronized (clipBounds) {
			// stop now if there is no visible area to draw in
			if (!canvas.getClipBounds(clipBounds)) {
				// Returning false reports no running animation, so nothing more is scheduled for
				// this child.
				return false;
			}
		}
		// request a snapshot slightly wider than the visible area
		drawClip.set(clipBounds);
		// A clip of (0, 0, 200, 310) requests a snapshot of (-1, 0, 201, 310).
		drawClip.inset(-1, 0);
		final GraphicCache.CacheSnapshot cacheSnapshot = getGraphicCache().getSnapshot(
				this, 
				drawClip);
		// prepare to draw the child view into the snapshot's canvas
		final Canvas sourceCanvas = cacheSnapshot.canvas;
		// Overwrites the requested rect with the snapshot canvas clip. drawReflection reads that
		// same clip again.
		sourceCanvas.getClipBounds(drawClip);
		sourceCanvas.save();
		// Maps the canvas clip's top-left to the snapshot origin, so the snapshot holds just the
		// visible part of the child.
		sourceCanvas.translate(-clipBounds.left, -clipBounds.top);
		// draw the child view onto the canvas
		final boolean more = super.drawChild(sourceCanvas, child, drawingTime);
		// When the child switches from "more to come" to finished, the parent is invalidated once
		// so the final frame is repainted there too.
		if (this.lastChildDrawn && !more) {
			final ViewParent parent = getParent();
			if (parent instanceof ViewGroup) {
				((ViewGroup) parent).invalidate();
			}
		}
		this.lastChildDrawn = more;
		sourceCanvas.restore();

		// paint the snapshot and its reflection into the original canvas
		drawReflection(canvas, 
				cacheSnapshot,
				child);
		return more;
	}
	
	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams(defaultLayoutParams);
	}

	/**
	 * <p>Gets the current effect strength.</p>
	 * 
	 * @return the strength of the darken or lighten effect
	 */
	protected float getEffectStrength() {
		return this.effectStrength;
	}

	/**
	 * <p>Gets the gap between the content and the reflection.</p>
	 * 
	 * @return Returns the floorGap in pixels
	 */
	public int getFloorGap() {
		return this.floorGap;
	}

	/**
	 * <p>Gets the factor of reflected image height over the original. When set 
	 * to 0f, the reflection is not displayed.</p>
	 * 
	 * @return Returns the factor of reflection height over the original image height
	 */
	public float getReflectionHeightFactor() {
		return this.reflectionHeightFactor;
	}

	/**
	 * <p>Gets the strength of the reflection.</p>
	 * 
	 * @return Returns the strength of the reflection, as a ratio of the original opacity.
	 */
	public float getReflectionStrength() {
		return this.reflectionStrength;
	}

	/**
	 * <p>Gets the top position of the reflection area.</p>
	 * 
	 * @return Returns the top of the reflection area in pixels.
	 */
	public int getReflectionTop() {
		return this.reflectionBounds.top;
	}

	@Override
	public View getWrappedView() {
		// null when there is no child.
		return getChildAt(0);
	}

	/**
	 * <p>Tells you whether or not the reflection of this view is displayed <em>or
	 * could be displayed</em> (but see <a href="#getReflectionHeightFactor">
	 * getReflectionHeightFactor</a> for more details).</p>
	 * 
	 * @return Returns the state of the reflected flag, not if the view can reflect.
	 */
	public boolean isReflected() {
		return this.reflected;
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// release the graphic cache
		if (this.graphicCache != null) {
			this.graphicCache.removeListener(this);
			this.graphicCache = null;
		}
	}

	/**
	 * <p>Lays out the content above the reflection and computes the reflection area.</p>
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		final boolean shouldReflect = shouldReflect();
		final int floorGap = this.floorGap;
		final int padding = this.reflectionPadding;

		int actualBottom = b;
		if (shouldReflect) {
			// leave space for the reflection below the content
			actualBottom -= ((floorGap * 2) + padding);
			changed = true;
		}
		super.onLayout(changed, l, t, r, actualBottom);

		final int baseline = getHeight();
		// Take content 200, factor 0.5, floorGap 5 and no bottom padding, measured at 310 with
		// reflectionPadding 100. The child gets 0..200 and the reflection area 205..310, which is
		// padding + floorGap tall. Without a reflection the area is empty.
		final int actualLimit = (shouldReflect 
				? baseline - getPaddingBottom() - (padding + floorGap) 
				: baseline);
		this.reflectionBounds.set(0, actualLimit, getWidth(), getHeight() - getPaddingBottom());
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		final int height = getMeasuredHeight();
		final int width = getMeasuredWidth();
		final boolean needsLayout = (height != 0 && width != 0);

		if (needsLayout && shouldReflect()) {
			// add the reflection height and twice the floor gap to the content height
			final int embedHeight = (int) (this.reflectionHeightFactor * height);
			final int exposedHeight = (this.floorGap * 2);
			final int desiredHeight = height + embedHeight + exposedHeight;
			final int resolvedHeight = resolveSize(desiredHeight, heightMeasureSpec);
			final int resolvedWidth = resolveSize(width, widthMeasureSpec);
			setMeasuredDimension(resolvedWidth, resolvedHeight);

			final int measuredHeight = getMeasuredHeight();
			// reflectionPadding takes whatever resolveSize grants beyond content and gaps. Desired
			// 310 under an AT_MOST 250 leaves 40, and an EXACTLY size below content + 2*floorGap
			// makes it negative. It keeps its last value when this branch is skipped.
			this.reflectionPadding = (measuredHeight - height - exposedHeight);
		}
	}

	public void setEffectStrength(float strength) {
		// The sign is dropped, so -0.5 becomes 0.5. The 0..1 clamp happens when drawing.
		this.effectStrength = Math.abs(strength);
	}

	public void setEffectType(int type) {
		// 1 darkens, 2 lightens, and other values draw no effect.
		this.effectType = type;
	}

	public void setFloorGap(int floorGap) {
		this.floorGap = floorGap;
		// remeasure with the new gap
		requestLayout();
	}

	public void setReflected(boolean reflected) {
		// This and setReflectionHeightFactor remeasure and redraw, so the reserved height and the
		// reflection follow at once.
		this.reflected = reflected;
		requestLayout();
		invalidate();
	}

	/**
	 * <p>Factor of reflected image height over the original, clamped to 0..1.</p>
	 * 
	 * @param factor
	 * 		the factor to set as the reflectionHeightFactor property
	 */
	public void setReflectionHeightFactor(float factor) {
		this.reflectionHeightFactor = MathUtils.clampFloat(factor, 0f, 1f);
		requestLayout();
		invalidate();
	}
	
	public void setReflectionStrength(float strength) {
		strength = MathUtils.clampFloat(strength, 0f, 1f);
		// convert to the scale of fadeGradient alpha values (0..255)
		final int previousAlpha = (int) (this.reflectionStrength * 255f);
		// Strength 0.5 gives alpha 127. The gradient is rebuilt only when this integer alpha
		// changes, or when none exists yet.
		final int reflectionAlpha = (int) (strength * 255f);
		LinearGradient gradient = this.fadeGradient;
		if (previousAlpha != reflectionAlpha) {
			gradient = new LinearGradient(0f, 0f, 0f, 1f, 
					Color.argb(
							reflectionAlpha, 255, 255, 255),		// top color
					Color.argb(0, 255, 255, 255), 		// bottom color
					Shader.TileMode.CLAMP);
		} else if (gradient == null) {
			gradient = new LinearGradient(0f, 0f, 0f, 1f, 
					Color.argb(
							previousAlpha, 255, 255, 255),		// top color
					Color.argb(0, 255, 255, 255), 		// bottom color
					Shader.TileMode.CLAMP);
		}
		this.fadeGradient = gradient;
		this.reflectionPaint.setShader(gradient);
		this.reflectionStrength = strength;
	}

	/**
	 * <p>Returns TRUE if and only if the current view should draw a reflection.</p>
	 * 
	 * @return boolean.
	 */
	protected boolean shouldReflect() {
		return this.reflected 
				&& this.reflectionHeightFactor > 0f;
	}
}
