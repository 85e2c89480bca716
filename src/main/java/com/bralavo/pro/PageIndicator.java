package com.bralavo.pro;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;

/**
 * Page position indicator drawn either as a bar (indicatorStyle 0) or as a row of drawables or
 * circles (indicatorStyle 1); any other style draws nothing and measures to the offered height.
 */
class PageIndicator extends View {
    
    private static final float density = DisplayUtils.getDensity();
    private static final int dotHeight = DisplayUtils.dpToPx(4);
    private static final int defaultHeight = DisplayUtils.dpToPx(10);
    /**
     * One rectangle shared by every instance and refilled on each drawBar call, so drawing has to
     * stay on the UI thread.
     */
    private static final RectF bounds = new RectF();
    private static final String drawableErrorMessage = PackedStringCodec.decode(new long[]{
        -1411046555642839312L, 7339404091343718376L, -3730532988624676344L,
        -2831597077998055394L, 6842946015590029619L, 5830599051213701162L,
        -6025271323873646788L, 6938871417267477060L, 7109077865489563501L,
        8673670326475359862L, -2773644488055915976L, 8219152626169556962L,
        -5863408071475837736L, -2733963811333267205L, -6163535373485909027L,
        -976363863683089311L
    });
    
    private static final String indexErrorMessage = PackedStringCodec.decode(new long[]{
        164614377706241474L, -7066810095879028543L, 3778523069569979298L,
        4516611630479053505L, 2040900223837449481L, 5290158623787066482L
    });

    private int pageCount;
    private int currentPage;
    private int scrollOffset;
    private Paint fillPaint;
    private Paint highlightPaint;    
    private int startDelay;    
    private int animationDuration;    
    private Animation fadeAnimation;    
    private int indicatorStyle;    
    private int dotSpacing;
    private TransitionDrawable indicatorDrawable;
    private boolean animationEnabled = true;
    
    public PageIndicator(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    public PageIndicator(final Context context, final AttributeSet attrs, final int style) {
        super(context, attrs, style);
        readAttributes(context, attrs, style);
    }
    
    private void readAttributes(final Context context, final AttributeSet attrs, 
            final int style) {

        final IndicatorAttributes att = InstanceCache.getInstance(IndicatorAttributes.class);
        final TypedArray a = context.obtainStyledAttributes(attrs, 
                att.getIndices(), style, 0);
        
        final int delay = att.getDuration(a);        
        final int duration = att.getDelay(a);

        // Fades once from fully opaque to fully transparent, and fill-after keeps it transparent
        // at the end instead of snapping back to visible.
        final Animation animation = new AlphaAnimation(1.0f, 0.0f);
        animation.setDuration(duration);
        animation.setRepeatCount(0);
        animation.setInterpolator(new LinearInterpolator());
        animation.setFillEnabled(true);
        animation.setFillAfter(true);
        
        this.startDelay = delay;
        this.animationDuration = duration;
        this.fadeAnimation = animation;
                
        final int strokeColor = att.getStrokeColor(a);
        this.fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.fillPaint.setColor(strokeColor);
        
        final int fillColor = att.getFillColor(a);
        this.highlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.highlightPaint.setColor(fillColor);
        
        this.indicatorStyle = att.getRepeatCount(a);
        
        final int strokeWidth = att.getStrokeWidth(a); 
        // The stroke width becomes top and bottom padding, which shrinks the circle radius in
        // drawCircles and adds to the measured height.
        setPadding(0, strokeWidth, 0, strokeWidth);
        
        setIndicatorDrawable(att.getImage(a));
        
        this.dotSpacing = att.getPadding(a); 
        a.recycle();
    }
    
    private void drawBar(final Canvas canvas) { 

        final int width = getWidth();
        final int height = getHeight();
        final int offset = scrollOffset;

        bounds.set(0, 0, width, height);
        canvas.drawRect(bounds, fillPaint);    
        
        // The highlight covers one page's share of the width: 300px across 3 pages gives a 100px
        // segment starting at scrollOffset.
        bounds.set(offset, 0, offset + width / pageCount, height);
        canvas.drawRect(bounds, highlightPaint);
    }    

    private void setIndicatorDrawable(final Drawable indicatorDrawable) {

        // A null drawable is accepted and clears the field, so style 1 falls back to drawing
        // circles.
        if(indicatorDrawable != null) {
            final boolean valid = ((indicatorDrawable instanceof TransitionDrawable) 
                    && (((TransitionDrawable) indicatorDrawable).getNumberOfLayers() >= 2)) 
                    && (indicatorDrawable.getIntrinsicHeight() >= 0);

            if(!valid) {
                throw new IllegalArgumentException(drawableErrorMessage);
            }
        }

        this.indicatorDrawable = (TransitionDrawable) indicatorDrawable;
    }
    
    private void startAnimation() {
        
        // Only runs when fading is enabled and the duration is positive; clearing first restarts
        // the fade, so each change shows the indicator again and fades it after startDelay.
        if(animationEnabled && !(animationDuration <= 0)) {
            clearAnimation();
            fadeAnimation.setStartTime(AnimationUtils.currentAnimationTimeMillis() 
                    + startDelay);
            setAnimation(fadeAnimation);
        }
    }
    
    private void drawDrawableIndicators(final Canvas canvas) { 

        final TransitionDrawable drawable = indicatorDrawable;
        if(drawable == null) {
            drawCircles(canvas);
            
        } else {
            final int width = getWidth();
            final int height = getHeight();        
            final int count = pageCount;        
            final boolean isOdd = (count % 2 != 0);          
            final int drawableWidth = drawable.getIntrinsicWidth();
            final int drawableHeight = drawable.getIntrinsicHeight();  
            final int drawableXExtent = drawableWidth / 2;
            final int drawableYExtent = drawableHeight / 2;            
            
            final int middle = width / 2;
            final int center = height / 2; 
            final int step = drawableWidth + dotSpacing;    
            // start is the center of the first item: 5 items with a step of 20 give start = middle
            // - 40, and the last item lands at middle + 40.
            final int start = (int) (middle - step * (isOdd ? count / 2 : (count - 1) / 2f));
            // Layer 0 is drawn for unselected pages and layer 1 for the page under the offset.
            final Drawable highlight = drawable.getDrawable(0);
            final Drawable focus = drawable.getDrawable(1);

            final int itemWidth = width / count;
            // Clamping keeps an overscrolled offset from moving the selection past either end.
            final int clippedOffset = MathUtils.clampInt(scrollOffset, 0, width);
            final int itemXExtent = itemWidth / 2;
            
            for(int index = 0, position = start; index < count; index += 1, position += step) {
                
                // An item is selected when the offset is within half a slot of it: 300px with 3
                // pages gives 100px slots, and an offset of 140 selects index 1 because |140 -
                // 100| < 50.
                final Drawable item = (Math.abs(clippedOffset - (itemWidth * index)) 
                        < itemXExtent) ? focus : highlight;
                
                item.setBounds(position - drawableXExtent, center - drawableYExtent, 
                        position + drawableWidth - drawableXExtent, 
                        center + drawableHeight - drawableYExtent);
                item.draw(canvas);
            }
        }
    }
        
    private void drawCircles(final Canvas canvas) { 

        final int width = getWidth();
        final int height = getHeight();        
        final int middle = width / 2;
        final int center = height / 2; 
        final int count = pageCount;
        
        // The radius fills the height inside the padding: height 20 with 3px of padding on each
        // side gives radius 7.
        final float radius = (height - getPaddingTop() - getPaddingBottom()) / 2f;
        final float selectedRadius = radius / 1f;
        
        final boolean isOdd = (count % 2 != 0);        
        final float step = radius * 2 + dotSpacing;
        final float start = middle - step * (isOdd ? count / 2 : (count - 1) / 2f);
        final int itemWidth = width / count;
        final int clippedOffset = MathUtils.clampInt(scrollOffset, 0, width);
        final float itemXExtent = itemWidth / 2f;

        for(int index = 0; index < count; ++index) {
            final float x = start + index * step;
            final boolean selected = Math.abs(clippedOffset - itemWidth * index) < itemXExtent;
            canvas.drawCircle(x, center, selected ? radius : selectedRadius, 
                    (selected ? this.highlightPaint : this.fillPaint));
        }
    }
    
    private int measureHeight(final int measureSpec) {
        
        final int mode = MeasureSpec.getMode(measureSpec);
        int size = MeasureSpec.getSize(measureSpec);
        
        // An EXACTLY spec is returned unchanged; otherwise the natural height is used, capped by
        // the spec size under AT_MOST.
        if (mode != MeasureSpec.EXACTLY) {
            int height;
            switch(indicatorStyle) {
                case 0: // bar
                    height = dotHeight + getPaddingTop() + getPaddingBottom();
                    break;
                case 1: // drawables, or circles when no drawable is set
                    TransitionDrawable drawable = this.indicatorDrawable;
   
                    if(drawable == null) {
                        // Returned without padding and without the AT_MOST cap.
                        return defaultHeight;
                    }
   
                    height = drawable.getIntrinsicHeight();
                    if(height < 0) {
                        height = defaultHeight;
                    }
                    
                    height += getPaddingTop() + getPaddingBottom();
                    break;                    
                default:
                    height = size;
                    break;       
            }
            
            size = (mode == MeasureSpec.AT_MOST) ? Math.min(height, size) : height;
        }
        
        return size;
    }
    
    public int getPageWidth() {
        // Throws ArithmeticException while the page count is zero.
        return getWidth() / pageCount;
    }

    public void setPageCount(final int count) {
        pageCount = count;

        invalidate();
        startAnimation();
    }
    
    void setAnimationEnabled(final boolean enable) {
        animationEnabled = enable;
        invalidate();
        startAnimation();
    }
    
    public void setCurrentPage(final int page) {
        
        final int count = pageCount;
        // With no pages, any index is ignored rather than rejected.
        if(count == 0) {
            return;
        }
        
        if((page < 0) || (page >= count)) {
            throw new IllegalArgumentException(indexErrorMessage);
        }
    
        if(currentPage != page) {
            currentPage = page;            
            // The offset is in indicator pixels: page 2 of 3 on a 300px view gives 200.
            scrollOffset = page * getPageWidth();
            invalidate();
            startAnimation();
        }
    }
    
    public void setScrollOffset(final int offset) {
        if(scrollOffset != offset) {
            scrollOffset = offset;
            invalidate();
            startAnimation();
        }
    }

    @Override
    protected void onDraw(final Canvas canvas) {

        // Nothing is drawn without pages, which also keeps the divisions by pageCount below from
        // running with zero.
        if(pageCount == 0) {
            return;
        }
        
        switch(indicatorStyle) {
            case 0: // bar
                drawBar(canvas);
                break;            
            case 1: // drawables, or circles when no drawable is set
                drawDrawableIndicators(canvas);
                break;
        }
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(getMeasuredWidth(), measureHeight(heightMeasureSpec));
    }
}
