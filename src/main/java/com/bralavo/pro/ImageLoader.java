/*
 * Queues image downloads for each adapter view and passes their progress to one listener. An
 * adapter gets a RequestBuilder from newRequest(position, view) and calls download() once per
 * image. It may then call setHttpParams(), and finally execute(). execute() wraps each URL in a
 * Load callback and hands it to the ImageDownloader singleton along with the loader's cache. Each
 * started Load stays in the loader-wide loads list until the downloader reports it loaded or
 * failed, or until cancelFor/cancelAll removes it. So the cancel methods reach only downloads
 * still in flight.
 */
package com.bralavo.pro;

import android.graphics.Bitmap;
import android.view.View;

import com.bralavo.cache.UrlImageCache;
import com.bralavo.widget.adapters.UrlImageAdapter;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Loads the images that an adapter asks for one of its views, through ImageDownloader and the cache,
 * and tells the listener by the view's position (reply) and the image's place in the request
 * (token).
 */
public class ImageLoader {

    public interface ImageListener {
        void loading(int reply, View view, String url, int token);

        void ready(int reply, View view, String url, int token, Bitmap image);

        void error(int reply, View view, String url, int token, Exception error);
    }

    /**
     * The downloads that an adapter queues for one view; execute() starts them.
     */
    public class RequestBuilder implements UrlImageAdapter.Request {
        /**
         * Passed unchanged to the listener as reply; the loader itself never branches on it.
         */
        private final int position;
        private final View view;
        /**
         * urls and timeouts are parallel lists: index i of each describes the same image, and i
         * becomes that image's token, so the first download() call is token 0.
         */
        private final List<String> urls = new ArrayList<String>();
        private final List<Integer> timeouts = new ArrayList<Integer>();
        private HttpParams params;

        RequestBuilder(int position, View view) {
            this.position = position;
            this.view = view;
        }

        @Override
        public void download(String uri) {
            // A timeout of 0 makes paramsFor return the shared params unchanged.
            download(uri, 0);
        }

        @Override
        public void download(String uri, int timeout) {
            urls.add(uri);
            timeouts.add(timeout);
        }

        @Override
        public void setHttpParams(HttpParams params) {
            this.params = params;
        }

        public int pendingCount() {
            return urls.size();
        }

        public void execute() {
            for (int i = 0; i < urls.size(); i++) {
                final Load load = new Load(i);
                // Registered here so cancelFor and cancelAll can reach this load from now on.
                loads.add(load);
                // The cache field is read at this point, so setCache only affects requests
                // executed afterwards.
                ImageDownloader.getInstance().loadWithParams(load.request, cache, paramsFor(timeouts.get(i)));
            }
        }

        private HttpParams paramsFor(int timeout) {
            // Zero or negative means no per-image timeout; the builder's params are returned as
            // they are, which is null if setHttpParams was never called.
            if (timeout <= 0)
                return params;
            // Copied so one image's timeout does not leak into the shared params or into other
            // images; e.g. download(url, 5000) yields a copy with both the connection and the
            // socket timeout set to 5000 ms.
            final HttpParams p = params != null ? params.copy() : new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(p, timeout);
            HttpConnectionParams.setSoTimeout(p, timeout);
            return p;
        }

        /**
         * One image of the request, reported to the listener under its token.
         */
        class Load implements ImageDownloader.Callback {
            /**
             * Index into urls; the listener uses it to tell apart several images of one view.
             */
            private final int token;
            final ImageDownloader.Request request;

            Load(int token) {
                this.token = token;
                request = new ImageDownloader.Request(this, urls.get(token));
            }

            View getView() {
                return view;
            }

            @Override
            public void onStart(ImageDownloader.Request r) {
                listener.loading(position, view, request.getUrl(), token);
            }

            @Override
            public void onLoaded(ImageDownloader.Request r, Bitmap bitmap) {
                // Removed before the listener runs, so a cancelFor call made from inside the
                // listener no longer sees this finished load.
                loads.remove(this);
                listener.ready(position, view, request.getUrl(), token, bitmap);
            }

            @Override
            public void onError(ImageDownloader.Request r, Exception exception) {
                loads.remove(this);
                listener.error(position, view, request.getUrl(), token, exception);
            }
        }
    }

    private final ImageListener listener;
    private final List<RequestBuilder.Load> loads = new ArrayList<RequestBuilder.Load>();
    /**
     * Shared by every request of this loader unless replaced.
     */
    private UrlImageCache cache = new UrlImageCache.Default();

    public ImageLoader(ImageListener listener) {
        this.listener = listener;
    }

    public RequestBuilder newRequest(int position, View view) {
        return new RequestBuilder(position, view);
    }

    /**
     * Cancels the loads still pending for the view.
     */
    public void cancelFor(View view) {
        // Iterates over a snapshot because loads is changed inside the loop; removing from the
        // list being iterated would throw ConcurrentModificationException. Views are matched by
        // identity.
        for (RequestBuilder.Load load : new ArrayList<RequestBuilder.Load>(loads)) {
            if (load.getView() == view) {
                loads.remove(load);
                ImageDownloader.getInstance().cancel(load.request);
            }
        }
    }

    public void cancelAll() {
        for (RequestBuilder.Load load : loads)
            ImageDownloader.getInstance().cancel(load.request);
        // Cleared after the loop rather than inside it, so the list is not modified while it is
        // being iterated.
        loads.clear();
    }

    public UrlImageCache getCache() {
        return cache;
    }

    public void setCache(UrlImageCache cache) {
        this.cache = cache;
    }
}
