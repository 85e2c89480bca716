/*
 * An ImageView that loads its picture from a URL through the shared ImageDownloader and draws its
 * content through a rounded-corner mask. setImageUrl builds a Request tied to one shared callback,
 * which shows the placeholder on start, the bitmap on success and the error drawable on failure.
 * currentRequest holds the pending request, which is cancelled when a new URL or drawable is set
 * or the view is detached. Corner radii are read from XML attributes at construction and can be
 * changed later through setCornerRadius.
 */
package com.bralavo.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bralavo.cache.UrlImageCache;
import com.bralavo.pro.CornerAttributes;
import com.bralavo.pro.EventTracker;
import com.bralavo.pro.ImageDownloader;
import com.bralavo.pro.ImageDownloader.Callback;
import com.bralavo.pro.ImageDownloader.Request;
import com.bralavo.pro.InstanceCache;
import com.bralavo.pro.LibraryManager;
import com.bralavo.pro.RoundedMask;

public class UrlImageView extends ImageView {

    private final RoundedMask cornerClipper;
    private final EventTracker fadeAnimator = LibraryManager.getServices();

    private final Callback loadCallback = new Callback() {
        @Override
        public void onStart(Request r) {
            // Past the overridden setImageDrawable, which would cancel the request just started.
            UrlImageView.super.setImageDrawable(placeholder);
        }

        @Override
        public void onLoaded(Request r, Bitmap bitmap) {
            // currentRequest is cleared before the image is set because ImageView.setImageBitmap
            // passes through the overridden setImageDrawable, which would otherwise cancel the
            // request that just finished.
            currentRequest = null;
            setImageBitmap(bitmap);
            fadeAnimator.start();
        }

        @Override
        public void onError(Request r, Exception e) {
            // Cleared first for the same reason: setImageDrawable below calls cancelRequest, which
            // is then a no-op.
            currentRequest = null;
            setImageDrawable(errorImage);
        }
    };

    private Drawable placeholder;
    private Drawable errorImage;

    private Request currentRequest;
    private UrlImageCache imageCache;

    public UrlImageView(Context context) { this(context, null); }

    public UrlImageView(Context context, AttributeSet attrs) { this(context, attrs, 0); }

    /**
     * The mask is built before initAttributes because setCornerRadius writes into it. imageCache
     * starts as UrlImageCache.Default until setImageCache replaces it.
     */
    public UrlImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        imageCache = new UrlImageCache.Default();
        cornerClipper = new RoundedMask();

        initAttributes(context, attrs, defStyle);
    }

    /**
     * Clearing the field after cancelling makes a second call do nothing.
     */
    private void cancelRequest() {
        if (currentRequest != null) {
            ImageDownloader.getInstance().cancel(currentRequest);
            currentRequest = null;
        }
    }

    private void initAttributes(Context context, AttributeSet attrs, int defStyle) {
        final CornerAttributes attributes = InstanceCache.getInstance(CornerAttributes.class);
        // The TypedArray is recycled once the radius is read, returning it to the framework for
        // reuse.
        TypedArray a = context.obtainStyledAttributes(attrs, attributes.getIndices());
        setCornerRadius(attributes.getRadius(a));
        a.recycle();
    }

    public UrlImageCache getImageCache() { return imageCache; }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Dropping the request here stops a later result from calling back into a detached view.
        cancelRequest();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The superclass draws into the canvas returned by beginLayer. endLayer closes that layer
        // after the drawing and the start() call, on every frame.
        super.onDraw(cornerClipper.beginLayer(this, canvas));
        fadeAnimator.start();
        cornerClipper.endLayer(this);
    }

    /**
     * Sets a uniform radius to rounded corners.
     *
     * @param radius the corner radius
     */
    public void setCornerRadius(float radius) { cornerClipper.setCornerRadius(radius); }

    /**
     * Sets an individual radius to each rounded corner.
     *
     * @param topLeftRadius the top-left corner radius
     * @param topRightRadius the top-right corner radius
     * @param bottomLeftRadius the bottom-left radius
     * @param bottomRightRadius the bottom-right radius
     */
    public void setCornerRadius(float topLeftRadius, float topRightRadius,
                                   float bottomLeftRadius, float bottomRightRadius) {
        cornerClipper.setCornerRadii(topLeftRadius, topRightRadius,
                                     bottomLeftRadius, bottomRightRadius);
    }

    /**
     * The field is read when setImageUrl starts a load, so a new cache applies to loads started
     * after this call.
     */
    public void setImageCache(UrlImageCache imageCache) {
        this.imageCache = imageCache;
    }

    /**
     * Sets a drawable as the content of this ImageView, cancelling any pending URL request.
     *
     * @param drawable The drawable to set
     */
    @Override
    public void setImageDrawable(Drawable drawable) {
        cancelRequest();
        super.setImageDrawable(drawable);
    }

    public void setImageUrl(String url,
                            int placeholderDrawable, int errorDrawable) {
        // Both resource IDs are resolved to drawables at once, before any request starts.
        setImageUrl(url,
                getContext().getResources().getDrawable(placeholderDrawable),
                getContext().getResources().getDrawable(errorDrawable));
    }

    public void setImageUrl(String url, Drawable placeholder, Drawable errorImage) {
        // The old request is cancelled but not nulled, since currentRequest is overwritten a few
        // lines below.
        if (currentRequest != null) {
            ImageDownloader.getInstance().cancel(currentRequest);
        }

        // Stored before the load starts because the callback reads placeholder in onStart and
        // errorImage in onError from these fields.
        this.placeholder = placeholder;
        this.errorImage = errorImage;

        currentRequest = new Request(loadCallback, url);
        ImageDownloader.getInstance().load(currentRequest, imageCache);
    }

}
