package com.bralavo.widget.adapters;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.Adapter;

import org.apache.http.params.HttpParams;

/**
 * The Interface UrlImageAdapter.
 */
public interface UrlImageAdapter extends Adapter {

    /**
     * The Interface Request.
     */
    interface Request {

        /**
         * Download.
         * 
         * @param uri
         *            the uri
         */
        void download(String uri);

        /**
         * Download.
         * 
         * @param uri
         *            the uri
         * @param timeout
         *            the timeout
         */
        void download(String uri, int timeout);

        /**
         * Sets the http params.
         * 
         * @param params
         *            the new http params
         */
        void setHttpParams(HttpParams params);
    }

    /**
     * Download url images.
     * 
     * @param position
     *            the position
     * @param view
     *            the view
     * @param request
     *            the request
     */
    void downloadUrlImages(int position, View view, Request request);

    /**
     * On fail.
     * 
     * @param position
     *            the position
     * @param view
     *            the view
     * @param imageUrl
     *            the image url
     * @param index
     *            the index
     * @param e
     *            the e
     */
    void onImageFail(int position, View view, String imageUrl, int index, Exception e);

    /**
     * On image ready.
     * 
     * @param position
     *            the position
     * @param view
     *            the view
     * @param imageUrl
     *            the image url
     * @param index
     *            the index
     * @param bitmap
     *            the bitmap
     */
    void onImageReady(int position, View view, String imageUrl, int index, Bitmap bitmap);

    /**
     * On waiting for image.
     * 
     * @param position
     *            the position
     * @param view
     *            the view
     * @param imageUrl
     *            the image url
     * @param index
     *            the index
     */
    void onWaitingForImage(int position, View view, String imageUrl, int index);
}
