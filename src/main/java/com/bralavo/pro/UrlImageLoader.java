/*
 * Builds adapter views and starts their image downloads through one ImageLoader, which can cancel
 * all requests or those for one view.
 */
package com.bralavo.pro;

import android.view.View;
import android.view.ViewGroup;

import com.bralavo.widget.adapters.UrlImageAdapter;

public class UrlImageLoader {
    private final ImageLoader imageLoader;

    public UrlImageLoader(ImageLoader.ImageListener imageListener) {
        imageLoader = new ImageLoader(imageListener);
    }

    public View getImageView(UrlImageAdapter adapter, int pos, View convertView, ViewGroup parent) {
        View view = adapter.getView(pos, convertView, parent);
        // Negative positions get the view but no downloads; otherwise the adapter adds its URLs to
        // a request tied to position and view, which runs only if one is pending.
        if (pos >= 0) {
            ImageLoader.RequestBuilder requestBuilder = imageLoader.newRequest(pos, view);
            adapter.downloadUrlImages(pos, view, requestBuilder);
            if (requestBuilder.pendingCount() > 0) {
                requestBuilder.execute();
            }
        }
        return view;
    }

    public void cancelAll() {
        imageLoader.cancelAll();
    }

    public void cancelView(View view) {
        imageLoader.cancelFor(view);
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }
}
