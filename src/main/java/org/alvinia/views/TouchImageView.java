/*
 * Shows a bitmap through a matrix so the user can drag it within bounds and pinch-zoom it between
 * minScale and maxScale, and draws a highlight or underline with an optional pointer on a copy of
 * the bitmap. setImageBitmap(bm, width, height) records the view size and hands the bitmap to
 * setImageBitmap(bm), which keeps it as the original, rebuilds the fit in setImageVariables and
 * resets the scale. The touch listener feeds pinches to ScaleListener and drags to moveImage, and
 * scaleImage clamps the scale and translation. HighLight redraws the original onto a second bitmap
 * before drawing. Once a bitmap is in place, any prepared listener is called two seconds later.
 */
package org.alvinia.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

import com.splunk.mint.Mint;

import org.alvinia.R;
import org.alvinia.common.entitys.HighlightMode;
import org.alvinia.common.entitys.HightLightData;
import org.alvinia.common.singeltons.App;
import org.alvinia.common.singeltons.data.NetDataProvider;
import org.alvinia.common.utils.Logger;

public class TouchImageView extends ImageView {

  /**
   * Single matrix shared by touch handling, scaling and setImageVariables, and pushed to the view
   * with setImageMatrix after each change.
   */
  Matrix mMatrix;

  // We can be in one of these 3 states
  static final int NONE = 0;
  /**
   * mode is DRAG between ACTION_DOWN and the next ACTION_UP or ACTION_POINTER_UP, and ZOOM once a
   * pinch begins, so ACTION_MOVE pans only while in DRAG.
   */
  static final int DRAG = 1;
  static final int ZOOM = 2;

  /**
   * Tap tolerance in pixels: an ACTION_UP less than 3 px from the ACTION_DOWN point on both axes
   * counts as a click.
   */
  static final int CLICK = 3;

  int mode = NONE;
  // Remember some things for zooming
  PointF last = new PointF();
  PointF start = new PointF();
  /**
   * minScale is recomputed in setImageVariables from the view width; the value 3 here is only its
   * starting value.
   */
  float minScale = 3f;
  float WidthMinScale = 3f;
  float maxScale = 8f;
  /**
   * Reused buffer for Matrix.getValues, read through the Matrix.MTRANS_* and MSCALE_* indexes.
   */
  float[] mMatrixAr = new float[9];
  float mRedundantXSpace, mRedundantYSpace;
  float mWidth, mHeight;
  float mSaveScale = 1f;
  /**
   * mRight and mBottom hold how far the image may move left and up: translation is kept between
   * -mRight and 0 horizontally and between -mBottom and 0 vertically.
   */
  float mRight, mBottom, mOrigWidth, mOrigHeight, mOriginalWidth,
      mOriginalHeight;

  /**
   * Factor applied by the next scaleImage call; it is set to 1 before a reset so that scaleImage
   * only re-applies bounds without zooming.
   */
  float mScaleFactor = 3f;

  Bitmap mOrigImage;
  Context context;
  ScaleGestureDetector mScaleDetector;

  boolean changepic = false;
  
  
	/**
	 * Drawing target for HighLight; it is replaced whenever its size differs from mOrigImage.
	 */
	Bitmap					mOnScreenBitmap					= null;
	Canvas					mCanvas							= null;

	private HighlightMode			mHighlighMode;

	private int				mHighlighColor;
	private int				mBackgroundColor;

	/**
	 * While true, HighLight skips drawing, so no highlight is drawn while setImageBitmap(Bitmap)
	 * rebuilds the image variables.
	 */
	private boolean			mBlockHighlight					= true;

	/**
	 * Fired once after a bitmap is set, then cleared.
	 */
	private volatile MediaPlayer.OnPreparedListener mOnPreparedListener;
  
  private static final float HIGHLIGHT_UNDERLINE_HEIGHT = 6;
  /**
   * The highlight line height is this percentage of the canvas height.
   */
  private static final float LINE_HEIGHT_PERCENTAGE = 1.85f;
  private static final float LINE_TOP_PADDING_PERCENTAGE = 0.f;

  Bitmap pen = null;
  
  float mImageWidth, mImageHeight;
  RectF mImageRect, mViewFitRect;
  
  Paint                                                   mPaint                                         = new Paint();
  private static final String LOG_TAG = "HIGHLIGHT_DATA";
  boolean mFirstHiglightInPage = true;
  public TouchImageView(Context context, AttributeSet attrs) {
    super(context, attrs);

    super.setClickable(true);
    this.context = context;
    mScaleDetector = new ScaleGestureDetector(context, new ScaleListener());
    mMatrix = new Matrix();
    // A translation of 1 px on each axis makes moveImage's clamp apply from the first drag.
    mMatrix.setTranslate(1f, 1f);

    setImageMatrix(mMatrix);
    setScaleType(ImageView.ScaleType.MATRIX);
    
    BitmapFactory.Options opts = new BitmapFactory.Options();
    NetDataProvider provider = App.getInstance().getDataProvider();
    
    int penResId = provider.getSelectedPointerResId(getContext());
    mHighlighMode = provider.getSelectedHighlightMode(getContext());
		mHighlighColor = provider.getSelectedHighlightColor(getContext());
		mBackgroundColor = provider.getSelectedBackgroundColor(getContext());
    
		setBackgroundColor(mBackgroundColor);
    // A resource id of 0 or the "none" pointer leaves pen null, and HighLight then draws no
    // pointer.
    if (penResId != 0 && penResId != R.drawable.pointer_none) {
      // Pointer image drawn at the end of the highlight.
      pen = BitmapFactory.decodeResource(getResources(), penResId, opts);
    }

    setOnTouchListener(new View.OnTouchListener() {

      @Override
      public boolean onTouch(View v, MotionEvent rawEvent) {
        // The scale detector sees every event first, so a pinch switches mode to ZOOM and the
        // ACTION_MOVE branch below stops panning.
        mScaleDetector.onTouchEvent(rawEvent);
        mMatrix.getValues(mMatrixAr);
        float x = mMatrixAr[Matrix.MTRANS_X];
        float y = mMatrixAr[Matrix.MTRANS_Y];
        PointF curr = new PointF(rawEvent.getX(), rawEvent.getY());

        switch (rawEvent.getAction()) {
        case MotionEvent.ACTION_DOWN:
          last.set(rawEvent.getX(), rawEvent.getY());
          start.set(last);
          mode = DRAG;
          break;

        case MotionEvent.ACTION_MOVE:
          if (mode == DRAG) {
            moveImage(x, y, curr);
          }
          break;

        case MotionEvent.ACTION_UP:
          mode = NONE;
          // A tap counts only under 3 px on both axes: moving 2 px right and 5 px down is treated
          // as a drag, not a click.
          int xDiffAbsolute = (int) Math.abs(curr.x - start.x);
          int yDiffAbsolute = (int) Math.abs(curr.y - start.y);
          if (xDiffAbsolute < CLICK && yDiffAbsolute < CLICK) {
            performClick();
          }
          break;

        // This case matches only when getAction equals ACTION_POINTER_UP; it ends dragging so the
        // remaining finger doesn't pan until a new ACTION_DOWN.
        case MotionEvent.ACTION_POINTER_UP:
          mode = NONE;
          break;
        }

        setImageMatrix(mMatrix);
        invalidate();
        return true; // indicate event was handled
      }

    });
  }

  public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
		this.mOnPreparedListener = listener;
	}

  /**
   * ax and ay are the current matrix translations. Each delta is cut so the translation stays in
   * range: with ay = -50 and yDiff = 80, the sum 30 is above 0, so yDiff becomes 50 and the top
   * edge lands at 0.
   */
  private void moveImage(float ax, float ay, PointF curr) {
    float xDiff;
    float yDiff;
    xDiff = curr.x - last.x;
    yDiff = curr.y - last.y;
    // Scaled image size; a side narrower than the view is pinned on that axis, so only the other
    // axis can move.
    float fixTransX = Math.round(mOrigWidth * mSaveScale);
    float fixTransY = Math.round(mOrigHeight * mSaveScale);
    if ( fixTransX < mWidth) {
      if (ay + yDiff > 0)
        yDiff = -ay;
      else if (ay + yDiff < -mBottom)
        yDiff = -(ay + mBottom);

      xDiff = 0;
    } else if ( fixTransY < mHeight) {
      if (ax + xDiff > 0)
        xDiff = -ax;
      else if (ax + xDiff < -mRight)
        xDiff = -(ax + mRight);
      yDiff = 0;
    } else {
      if (ax + xDiff > 0)
        xDiff = -ax;
      else if (ax + xDiff < -mRight)
        xDiff = -(ax + mRight);
      if (ay + yDiff > 0)
        yDiff = -ay;
      else if (ay + yDiff < -mBottom)
        yDiff = -(ay + mBottom);
    }

    // last is updated only after the move, so the next ACTION_MOVE delta is measured from this
    // point.
    mMatrix.postTranslate(xDiff, yDiff);
    last.set(curr.x, curr.y);
  }

  /**
   * The size is stored before delegating because setImageVariables uses the stored width as the
   * view size when it is non-zero, instead of asking the view.
   */
  public void setImageBitmap(Bitmap bm, float width, float height) {
    mWidth = width;
    mOriginalWidth = mWidth;
    mHeight = height;
    mOriginalHeight = mHeight;
    
    try{
    	this.setImageBitmap(bm);
    }
    catch(OutOfMemoryError oom)
    {
    	Logger.v("Not enogh memory, trying again with small values");
    	// Each OutOfMemoryError retries with the bitmap at half the previous size.
    	this.setImageBitmap(Bitmap.createScaledBitmap(bm, bm.getWidth()/2, bm.getHeight()/2, true), width, height);
    }

    // Re-applies bounds around the view centre, then a move pass with curr at the origin clamps
    // the translation and resets last.
    scaleImage(mWidth / 2, (mHeight) / 2);
    moveImage(1f, 1f, new PointF(0, 0));
  }
  
  
  /**
   * Recycles the previous original bitmap before keeping the new one, so a caller must not draw
   * the old bitmap afterwards. A failure while rebuilding the image variables is only printed, and
   * the highlight block is lifted either way.
   */
  @Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		mBlockHighlight = true;
		if (mOrigImage != null)
			mOrigImage.recycle();
		mOrigImage = bm;
		
		try{
			mImageWidth = bm.getWidth();
			mImageHeight = bm.getHeight();

			mImageRect = null;
			setImageVariables();
			mSaveScale = minScale;
			// With mSaveScale already at minScale and a factor of 1, scaleImage zooms nothing and
			// only recomputes bounds and translation.
			mScaleFactor = 1f;
			scaleImage(minScale, minScale);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		mBlockHighlight = false;
		
		invokePreparedListner();
	}

	/**
	 * Posts the callback on the view's message queue with a 2000 ms delay. It passes null as the
	 * player and clears the field afterwards, so a listener fires at most once per
	 * setOnPreparedListener. Exceptions are reported to Mint instead of being thrown.
	 */
	private void invokePreparedListner() 
	{	
		if(null != mOnPreparedListener)
		{
			synchronized (mOnPreparedListener)
			{
				postDelayed(new Runnable() 
				{
					public void run() 
					{
						try
						{
							mOnPreparedListener.onPrepared(null);
							mOnPreparedListener = null;
						}
						
						catch(Exception ex)
						{
							Mint.logExceptionMessage("Cause on screen rotation", "The user don't notice this crash", ex);
						}
					}
				}, 2000);
			}
		}
	}
  public void setMaxZoom(float maxZoom) {
    maxScale = maxZoom;
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
  }

  private class ScaleListener extends
      ScaleGestureDetector.SimpleOnScaleGestureListener {
    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
      mode = ZOOM;
      return true;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
      mScaleFactor = detector.getScaleFactor();
      // Each gesture step changes the zoom by at most 5 percent: a detector factor of 1.2 becomes
      // 1.05, and 0.8 becomes 0.95.
      mScaleFactor = Math.max(0.95f, mScaleFactor);
      mScaleFactor = Math.min(mScaleFactor, 1.05f);
      scaleImage(detector.getFocusX(), detector.getFocusY());
      return true;
    }
    
    @Override
	  public void onScaleEnd(ScaleGestureDetector detector) {
	  }
  }



  /**
   * When mWidth is 0, the size is read from the view. Otherwise it falls back to the size stored
   * by setImageBitmap or RotateScreen.
   */
  private void setImageVariables() {
		if(mWidth == 0)
		{
			mWidth = getWidth();
			mOriginalWidth = mWidth;
			mHeight = getHeight();
			mOriginalHeight = mHeight;
		}
		else
		{
			mWidth = mOriginalWidth;
			mHeight = mOriginalHeight;
		}
		
		mImageRect = new RectF(0,0,mImageWidth,mImageHeight);
		mViewFitRect	= new RectF(0,0,mWidth,mImageHeight);
		mMatrix.reset();
		// The target rect has the view width but the image's own height, so with START the uniform
		// scale is min(viewWidth / imageWidth, 1). A 720 px view and a 1440 px image give 0.5.
		mMatrix.setRectToRect(mImageRect, mViewFitRect, Matrix.ScaleToFit.START);
		mMatrix.getValues(mMatrixAr);
		minScale = Math.min(mMatrixAr[Matrix.MSCALE_X], mMatrixAr[Matrix.MSCALE_Y]);
		mSaveScale = minScale;
		// Below 1, the working view size shrinks by the same factor: with 0.5, a 720 x 1280 view
		// is treated as 360 x 640, and the redundant x space is (360 - 0.5 * 1440) / 2 = 0.
		if (minScale < 1) {
			mWidth = mWidth * minScale;
			mHeight = mHeight * minScale;
		}

		mRedundantYSpace = mHeight - (mSaveScale * mImageHeight);
		mRedundantXSpace = mWidth - (mSaveScale * mImageWidth);
		mRedundantYSpace /= (float) 2;
		mRedundantXSpace /= (float) 2;

		mRedundantYSpace /= (float) 1;
		mRedundantXSpace /= (float) 1;

		mOrigWidth = mWidth - 2 * mRedundantXSpace;
		mOrigHeight = mHeight - 2 * mRedundantYSpace;
		mRight = 0;
		// Initial vertical limit: the unscaled image height minus the view height.
		mBottom = mImageHeight - getHeight();
		setImageMatrix(mMatrix);
	}

  
/**
 * Scaled image height minus view height, the furthest the image may move up.
 */
private float calulateBottom() {
	return (mImageHeight * mSaveScale) - getHeight();
}

/**
 * Scaled image width minus view width, adjusted by the view's scroll offset.
 */
private float calulateRight() {
	return mImageWidth * mSaveScale - getWidth() + getScrollX();
}

/**
 * Does nothing without data or an image. Each call starts again from the clean original, so only
 * the latest highlight shows.
 */
public void HighLight(HightLightData highlightData)
	{
		
		if ((highlightData == null) || (mOrigImage == null)) {
			return;
		}

		changepic = true;

		if (!mBlockHighlight) {
			// The drawing bitmap is rebuilt only when missing or sized differently from the
			// original. Otherwise it is cleared with the background colour.
			if ( (mOnScreenBitmap == null) || (mOnScreenBitmap.getWidth() != mOrigImage.getWidth()) || (mOrigImage.getHeight() != mOnScreenBitmap.getHeight())) {
				if (mOrigImage != null)
					mOnScreenBitmap = Bitmap.createBitmap(mOrigImage.getWidth(), mOrigImage.getHeight(), mOrigImage.getConfig());

				mCanvas = new Canvas();
				mCanvas.setBitmap(mOnScreenBitmap);
				mCanvas.drawColor(mBackgroundColor);
			} else {
				// We want to remove previous calls.
				mCanvas.drawColor(mBackgroundColor);
			}

			mCanvas.drawBitmap(mOrigImage, 0f, 0f, null);

			// Let's draw a square where we have the drawing
			
			float fromXDraw = highlightData.getFromX(mOrigImage.getWidth());
			float toXDraw = highlightData.getToX(mOrigImage.getWidth());
			float atYDraw = highlightData.getAtY(mOrigImage.getHeight());

			Logger.d(LOG_TAG, "Highlighting fromX: " +fromXDraw + " toX: " + toXDraw + " atY: " + atYDraw);
			Logger.d(LOG_TAG, "Highlighting Orig Data: " + highlightData.toString());

			mPaint.setColor(mHighlighColor);
			mPaint.setAlpha(70);
			// Integer division happens first: a canvas 2050 px high gives 20, then 20 * 1.85 = 37
			// px.
			float lineHeight = mCanvas.getHeight()/100;
			lineHeight = lineHeight * LINE_HEIGHT_PERCENTAGE;
			mPaint.setStrokeWidth(lineHeight);
			
			// With LINE_TOP_PADDING_PERCENTAGE at 0, the offset is 0.
			float offset = mCanvas.getHeight()/100 * LINE_TOP_PADDING_PERCENTAGE;
			
			
			switch (mHighlighMode) {
			case HIGHLIGHT:
				mCanvas.drawRect(fromXDraw, atYDraw + offset, toXDraw,  atYDraw + lineHeight, mPaint);
				break;

			case UNDERLINE:
				// Underline mode fills only the bottom 6 px band of the line.
				mCanvas.drawRect(fromXDraw, atYDraw + offset + lineHeight - HIGHLIGHT_UNDERLINE_HEIGHT, toXDraw,  atYDraw + offset + lineHeight, mPaint);
				break;

			default:
				break;
			}
			
			// The pointer's top-left corner sits at the end of the line, half a line height down.
			if (pen != null)
				mCanvas.drawBitmap(pen, toXDraw, atYDraw+(lineHeight/2), null);
				}
				// The drawing bitmap goes through super.setImageBitmap so that mOrigImage and the
				// scale state stay untouched.
				super.setImageBitmap(mOnScreenBitmap);
			if(mFirstHiglightInPage)
				mFirstHiglightInPage = false;
	}
		
	/**
	 * Scale the image.
	 */
	private void scaleImage(float origX, float origY) {
		// The new scale is clamped to [minScale, maxScale], and mScaleFactor is rewritten to the
		// step actually taken. From 7.8 with 1.05, the result 8.19 exceeds 8, so mSaveScale
		// becomes 8 and the factor becomes 8 / 7.8, about 1.026.
		float origScale = mSaveScale;
		mSaveScale *= mScaleFactor;
		if (mSaveScale > maxScale) {
			mSaveScale = maxScale;
			mScaleFactor = maxScale / origScale;
		} else if (mSaveScale < minScale) {
			mSaveScale = minScale;
			mScaleFactor = minScale / origScale;
		}

		mRight = calulateRight();
		mBottom = calulateBottom();

		// If the scaled image doesn't exceed the view on either side, the zoom is centred on the
		// view rather than the gesture focus, and reboundX then realigns it horizontally.
		if ( ((mOrigWidth * mSaveScale) <= mWidth) || ((mOrigHeight * mSaveScale) <= mHeight)  ) {
			mMatrix.postScale(mScaleFactor, mScaleFactor, mWidth / 2, mHeight / 2);
			if (mScaleFactor < 1) {
				mMatrix.getValues(mMatrixAr);
				float x = mMatrixAr[Matrix.MTRANS_X];
				float y = mMatrixAr[Matrix.MTRANS_Y];
				if (mScaleFactor < 1) {
					if (Math.round(mOrigWidth * mSaveScale) < mWidth) {

						if (y < -mBottom) {
							
							mMatrix.postTranslate(0, -(y + mBottom));
							
						}
						else if (y > 0)
						{
							
							mMatrix.postTranslate(0, -y);
							
						}
					}
					else
					{
						if (x < -mRight)
						{
							
							mMatrix.postTranslate(-(x + mRight), 0);
							
						}
						else if (x > 0)
						{
							
							mMatrix.postTranslate(-x, 0);
							
						}
					}
				}
			}
			reboundX();
		} else {
			// A larger image zooms around the gesture focus. When zooming out, the translation is
			// pulled back inside [-mRight, 0] and [-mBottom, 0].
			mMatrix.postScale(mScaleFactor, mScaleFactor, origX, origY);
			mMatrix.getValues(mMatrixAr);
			float x = mMatrixAr[Matrix.MTRANS_X];
			float y = mMatrixAr[Matrix.MTRANS_Y];
			if (mScaleFactor < 1) {
				if (x < -mRight) {
					mMatrix.postTranslate(-(x + mRight), 0);
				} else if (x > 0) {
					mMatrix.postTranslate(-x, 0);
				}
				if (y < -mBottom) {
					mMatrix.postTranslate(0, -(y + mBottom));
				} else if (y > 0) {
					mMatrix.postTranslate(0, -y);
				}
			}
		}
		changepic = true;
	}

  
  /**
   * Maps the view rect through the matrix and compares it with the image rect placed at the view's
   * position. If the mapped width is larger, the edge that falls inside is aligned; otherwise the
   * left edges are locked. Only the horizontal shift is applied.
   */
  private void reboundX()
	{
		RectF viewRect = new RectF(0, 0, getWidth(), getHeight());
		mMatrix.mapRect(viewRect); // Transform the rect using the matrix
		// Find view and image bounds (in screen coordinates)
		RectF imageRect = new RectF(getLeft(), getTop(), mImageWidth + getLeft(), mImageHeight + getTop());
		PointF shift = new PointF(0, 0); // Default left/top lock
		if (viewRect.width() > imageRect.width())
		{
			// Fit at image bounds
			if(viewRect.left > imageRect.left )
			{
				shift.x = imageRect.left - viewRect.left;
			}
			
			if(viewRect.right < imageRect.right )
			{
				shift.x = imageRect.right - viewRect.right;
			}
		}
		else
		{
			// Locked by left (or visual left):
			shift.x = imageRect.left - viewRect.left;
		}
		if (viewRect.height() > imageRect.height())
		{
			if (viewRect.top > imageRect.top )
			{
				shift.y = imageRect.top - viewRect.top;
			}
			
			if (viewRect.bottom < imageRect.bottom )
			{
				shift.y = imageRect.bottom - viewRect.bottom;
			}
		}
		else
		{
			// Locked by top:
			shift.y = imageRect.top - viewRect.top;
		}
		mMatrix.postTranslate(shift.x, 0); // Migrate
	}

  /**
   * Takes the new size as the stored view size, rebuilds the fit and returns to minimum scale.
   */
  public void RotateScreen(int width, int height) {
		mWidth = width;
		mOriginalWidth = mWidth;
		mHeight = height;
		mOriginalHeight = mHeight;
	
		setImageVariables();
	
		mSaveScale = minScale;
		mScaleFactor = 1f;
		
		scaleImage(minScale, minScale);
	}
}
