/*
 * Keeps the color as separate hue, saturation, value and alpha fields, and rebuilds the packed
 * color whenever it is read or reported. onLayout computes the rectangles that both onDraw and
 * onTouchEvent use, so drawing and hit testing always agree. A touch chooses one rectangle, and
 * trackTo turns the finger's position inside it into the matching component. Only the color fields
 * and the initial color go through SavedState; the listeners and the two visibility flags are not
 * saved.
 */
package com.bralavo.widget.color;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.bralavo.interfaces.ColorPickerInterfaces.Listeners.OnColorChangedListener;
import com.bralavo.interfaces.ColorPickerInterfaces.Listeners.OnColorSelectedListener;
import com.bralavo.pro.CheckerboardDrawable;
import com.bralavo.pro.DisplayUtils;
import com.bralavo.pro.EventTracker;
import com.bralavo.pro.LibraryManager;
import com.bralavo.pro.MathUtils;

/**
 * Picks a color by hue, saturation and value, and alpha: a saturation/value square with the hue
 * bar at its right, the alpha bar below, and the selection panel under them, the initial color
 * beside the new one. Dragging on a bar or the square reports each change; tapping the new color
 * reports it as selected. setColor sets both the initial and the new color.
 */
public class ColorPickerPanel extends View {
	/**
	 * onDraw calls track() on this services object at the start of every frame.
	 */
	private final EventTracker renderHelper = LibraryManager.getServices();
	private final float density = DisplayUtils.getDensity();
	/**
	 * Sizes are in pixels, scaled from dp; at density 2, spacing is 20px and the hue bar is 60px
	 * wide.
	 */
	private final float spacing = 10 * density, hueWidth = 30 * density,
			alphaHeight = 20 * density, selectionHeight = 40 * density;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF svRect = new RectF(), hueRect = new RectF(), alphaRect = new RectF(),
			initialRect = new RectF(), newRect = new RectF();
	private final CheckerboardDrawable checkerboard = new CheckerboardDrawable((int) (5 * density));
	/**
	 * Scratch array shared by getColor and setColor; each call writes all three entries before
	 * reading them.
	 */
	private final float[] hsv = new float[3];

	/**
	 * Hue is in degrees from 0 to 360 and sat and val run from 0 to 1, the ranges trackTo writes;
	 * alpha runs from 0 to 255.
	 */
	private float hue, sat, val;
	private int alpha = 0xff;
	/**
	 * Fills the left swatch; only setColor and a state restore change it.
	 */
	private int initialColor = Color.BLACK;
	private boolean alphaShown = true, selectionShown = true;
	/** The part a touch began on; it follows the finger until the touch ends. */
	private RectF tracking;

	private OnColorChangedListener colorChangedListener;
	private OnColorSelectedListener colorSelectedListener;

	public ColorPickerPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public int getColor() {
		hsv[0] = hue;
		hsv[1] = sat;
		hsv[2] = val;
		return Color.HSVToColor(alpha, hsv);
	}

	/**
	 * Alpha is taken apart because colorToHSV ignores it; 0x80FF0000 gives alpha 128, hue 0, sat 1
	 * and val 1. No listener is called here.
	 */
	public void setColor(int color) {
		initialColor = color;
		alpha = Color.alpha(color);
		Color.colorToHSV(color, hsv);
		hue = hsv[0];
		sat = hsv[1];
		val = hsv[2];
		invalidate();
	}

	public void setOnColorChangedListener(OnColorChangedListener listener) {
		colorChangedListener = listener;
	}

	public void setOnColorSelectedListener(OnColorSelectedListener listener) {
		colorSelectedListener = listener;
	}

	public void showAlphaPanel(boolean isVisible) {
		alphaShown = isVisible;
		requestLayout();
	}

	public void showSelectionPanel(boolean isVisible) {
		selectionShown = isVisible;
		requestLayout();
	}

	/**
	 * Height below the square; at density 1 with both panels shown it is 10+20+10+40 = 80.
	 */
	private float extraHeight() {
		return (alphaShown ? spacing + alphaHeight : 0)
				+ (selectionShown ? spacing + selectionHeight : 0);
	}

	/**
	 * The square takes the width left of the hue bar, or less where the height is bounded.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Example at density 1 with no padding: width 300 gives side 260 and height 340. If the
		// height spec allows only 300, the side drops to 220 and the width to 260.
		final int padX = getPaddingLeft() + getPaddingRight(), padY = getPaddingTop() + getPaddingBottom();
		int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
				? (int) (250 * density) + padX : MeasureSpec.getSize(widthMeasureSpec);
		float side = width - padX - spacing - hueWidth;
		int height = (int) (side + extraHeight()) + padY;
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED
				&& height > MeasureSpec.getSize(heightMeasureSpec)) {
			height = MeasureSpec.getSize(heightMeasureSpec);
			side = height - padY - extraHeight();
			width = (int) (side + spacing + hueWidth) + padX;
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		final float l = getPaddingLeft(), t = getPaddingTop();
		// Taking the smaller bound keeps the square square, even when the parent gives a size
		// other than the measured one.
		final float side = Math.min(right - left - getPaddingRight() - l - spacing - hueWidth,
				bottom - top - getPaddingBottom() - t - extraHeight());
		final float r = l + side + spacing + hueWidth;
		svRect.set(l, t, l + side, t + side);
		hueRect.set(r - hueWidth, t, r, t + side);
		float y = svRect.bottom;
		// Hidden panels are emptied so that contains() never matches them in onTouchEvent.
		alphaRect.setEmpty();
		if (alphaShown) {
			alphaRect.set(l, y + spacing, r, y + spacing + alphaHeight);
			y = alphaRect.bottom;
		}
		initialRect.setEmpty();
		newRect.setEmpty();
		if (selectionShown) {
			final float middle = (l + r) / 2;
			initialRect.set(l, y + spacing, middle - spacing / 2, y + spacing + selectionHeight);
			newRect.set(middle + spacing / 2, initialRect.top, r, initialRect.bottom);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		renderHelper.track();
		final Paint p = paint;
		// The alpha bar fades from this color's fully transparent RGB to the same RGB fully
		// opaque.
		final int color = getColor(), opaque = color | 0xff000000;

		// The square: white to the pure hue across, then transparent to black downwards.
		p.setStyle(Paint.Style.FILL);
		p.setShader(new LinearGradient(svRect.left, 0, svRect.right, 0, Color.WHITE,
				Color.HSVToColor(new float[] { hue, 1, 1 }), Shader.TileMode.CLAMP));
		canvas.drawRect(svRect, p);
		// A second pass runs from transparent black (0) to opaque black, darkening the square
		// downward as val falls.
		p.setShader(new LinearGradient(0, svRect.top, 0, svRect.bottom, 0, Color.BLACK,
				Shader.TileMode.CLAMP));
		canvas.drawRect(svRect, p);

		// Seven stops at 0, 60, …, 360 degrees, so the bar starts and ends red, matching trackTo's
		// down × 360 mapping.
		final int[] hues = new int[7];
		for (int i = 0; i < hues.length; i++)
			hues[i] = Color.HSVToColor(new float[] { i * 60, 1, 1 });
		p.setShader(new LinearGradient(0, hueRect.top, 0, hueRect.bottom, hues, null,
				Shader.TileMode.CLAMP));
		canvas.drawRect(hueRect, p);

		if (alphaShown) {
			drawChecked(canvas, alphaRect);
			p.setShader(new LinearGradient(alphaRect.left, 0, alphaRect.right, 0,
					opaque & 0x00ffffff, opaque, Shader.TileMode.CLAMP));
			canvas.drawRect(alphaRect, p);
		}
		// The shader is cleared so that the swatches and markers are painted with plain colors.
		p.setShader(null);

		if (selectionShown) {
			drawChecked(canvas, initialRect);
			p.setColor(initialColor);
			canvas.drawRect(initialRect, p);
			drawChecked(canvas, newRect);
			p.setColor(color);
			canvas.drawRect(newRect, p);
		}

		// The markers: a ring on the square, a line across each bar.
		p.setStyle(Paint.Style.STROKE);
		p.setStrokeWidth(2 * density);
		p.setColor(Color.WHITE);
		// Saturation runs left to right; value is inverted, so val 1 sits at the top edge.
		canvas.drawCircle(svRect.left + sat * svRect.width(), svRect.top + (1 - val) * svRect.height(),
				5 * density, p);
		final float hueY = hueRect.top + hue / 360 * hueRect.height();
		canvas.drawLine(hueRect.left, hueY, hueRect.right, hueY, p);
		if (alphaShown) {
			final float alphaX = alphaRect.left + alpha / 255f * alphaRect.width();
			canvas.drawLine(alphaX, alphaRect.top, alphaX, alphaRect.bottom, p);
		}
	}

	private void drawChecked(Canvas canvas, RectF rect) {
		checkerboard.setBounds(Math.round(rect.left), Math.round(rect.top),
				Math.round(rect.right), Math.round(rect.bottom));
		checkerboard.draw(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		final float x = event.getX(), y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			tracking = null;
			// The loop does not stop at the first match, so a later part would win an overlap.
			// newRect is included only so that a tap on it can be reported on release; trackTo
			// ignores it.
			for (RectF part : new RectF[] { svRect, hueRect, alphaRect, newRect })
				if (part.contains(x, y))
					tracking = part;
			if (tracking == null)
				return false;
			// The first touch moves the marker as a drag does.
		case MotionEvent.ACTION_MOVE:
			trackTo(x, y);
			return true;
		case MotionEvent.ACTION_UP:
			// Selection is reported only when the touch both began and ended on the new swatch.
			// The case then falls through to clear tracking.
			if (tracking == newRect && newRect.contains(x, y) && colorSelectedListener != null)
				colorSelectedListener.onColorSelected(this, getColor());
		case MotionEvent.ACTION_CANCEL:
			tracking = null;
			return true;
		}
		return false;
	}

	private void trackTo(float x, float y) {
		final RectF part = tracking;
		// Clamping pins a drag past an edge to that edge; on a 200px hue bar, a point 50px below
		// the top gives down 0.25, which is hue 90.
		final float across = part == null ? 0 : MathUtils.clampFloat((x - part.left) / part.width(), 0, 1);
		final float down = part == null ? 0 : MathUtils.clampFloat((y - part.top) / part.height(), 0, 1);
		if (part == svRect) {
			sat = across;
			val = 1 - down;
		} else if (part == hueRect) {
			hue = down * 360;
		} else if (part == alphaRect) {
			// Half way across gives 127.5, which rounds to 128.
			alpha = Math.round(across * 255);
		} else return;

		invalidate();
		if (colorChangedListener != null)
			colorChangedListener.onColorChanged(this, getColor());
	}

	@Override
	protected Parcelable onSaveInstanceState() {
		final SavedState ss = new SavedState(super.onSaveInstanceState());
		ss.initialColor = initialColor;
		ss.alpha = alpha;
		ss.hue = hue;
		ss.sat = sat;
		ss.val = val;
		return ss;
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		// The cast requires state to be the SavedState that onSaveInstanceState returned.
		final SavedState ss = (SavedState) state;
		super.onRestoreInstanceState(ss.getSuperState());
		initialColor = ss.initialColor;
		alpha = ss.alpha;
		hue = ss.hue;
		sat = ss.sat;
		val = ss.val;
		invalidate();
	}

	/**
	 * Holds a ColorPickerPanel's initial color, alpha and hue, saturation and value across a view
	 * state save.
	 */
	public static class SavedState extends View.BaseSavedState {
		/**
		 * Parcelable unmarshalling looks up this public static CREATOR field.
		 */
		public static final Creator<SavedState> CREATOR = new Creator() {
			// The Parcel constructor reads the fields in the order writeToParcel wrote them.
			public SavedState createFromParcel(Parcel in) {
				return createFromParcelCompat(in);
			}

			public Object[] newArray(int size) {
				return createArray(size);
			}

			private SavedState createFromParcelCompat(Parcel in)
			{
				return new SavedState(in);
			}

			private SavedState [] createArray (int size)
			{
				return new SavedState[size];
			}
		};

		public int alpha;
		public float hue;
		public int initialColor;
		public float sat;
		public float val;

		private SavedState(Parcel in) {
			// The read order must match writeToParcel exactly: initialColor, alpha, hue, sat, val.
			super(in);
			this.initialColor = in.readInt();
			this.alpha = in.readInt();
			this.hue = in.readFloat();
			this.sat = in.readFloat();
			this.val = in.readFloat();
		}

		/**
		 * Used when saving; onSaveInstanceState fills the fields after construction.
		 */
		public SavedState(Parcelable superState) {
			super(superState);
		}

		/**
		 * The superclass state is written first, so the Parcel constructor's super(in) consumes it
		 * before the five fields.
		 */
		public void writeToParcel(Parcel out, int flags) {
			super.writeToParcel(out, flags);
			out.writeInt(this.initialColor);
			out.writeInt(this.alpha);
			out.writeFloat(this.hue);
			out.writeFloat(this.sat);
			out.writeFloat(this.val);
		}
	}
}
