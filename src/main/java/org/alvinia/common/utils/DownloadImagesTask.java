/*
 * Loads one bitmap into an ImageView off the main thread, taking the source from the view's tag: a
 * local file path, or a URL when the tag contains "http" in any letter case. Whichever bitmap
 * loads is also written as a PNG to the app's private file "dafAppImage.png", replacing the
 * previous one. onPostExecute then sets the bitmap on the view, even a null one, and calls the
 * listener given through setListner.
 */
package org.alvinia.common.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import org.alvinia.common.singeltons.data.CacheManager;
import org.alvinia.interfaces.IImageLoaded;

public class DownloadImagesTask extends AsyncTask<ImageView, Void, Bitmap> {

    ImageView imageView = null;
    Bitmap mResult;

    IImageLoaded listener;

    @Override
    protected Bitmap doInBackground(ImageView... imageViews) {
        this.imageView = imageViews[0];
        // The tag must be a String, and only the first view passed to execute is used.
        String pathOrUrl = (String) this.imageView.getTag();
        Bitmap bitmap;
        CacheManager.getInstance();
        if (!pathOrUrl.toLowerCase().contains("http")) {
            bitmap = BitmapFactory.decodeFile(pathOrUrl);
            // A path that fails to decode falls through to download_Image, which returns null when
            // the path is not a valid URL.
            if (bitmap != null) {
                try {
                    FileOutputStream fOut = imageView.getContext().openFileOutput("dafAppImage.png", Context.MODE_PRIVATE);
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return bitmap;
            }
        }
        bitmap = download_Image(pathOrUrl);
        return bitmap;
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        mResult = result;
        this.imageView.setImageBitmap(result);
        if (listener != null)
            listener.imageLoaded();


    }

    private android.graphics.Bitmap download_Image(String url) {

        android.graphics.Bitmap bmp = null;
        try {
            Logger.d("Image download url id: " + url);
            URL imageUrl = new URL(url);

            URLConnection con = imageUrl.openConnection();
            con.connect();
            InputStream is = con.getInputStream();
            BufferedInputStream bis = new BufferedInputStream(is);

            //Decoding bmp
            BitmapFactory.Options options = new BitmapFactory.Options();
            bmp = BitmapFactory.decodeStream(bis, null, options);

            bis.close();
            is.close();
            try {
                FileOutputStream fOut = imageView.getContext().openFileOutput("dafAppImage.png", Context.MODE_PRIVATE);
                bmp.compress(Bitmap.CompressFormat.PNG, 100, fOut);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (IOException e) {

        }
        // Null on an IOException or when the stream cannot be decoded.
        return bmp;
    }

    public void setListner(IImageLoaded listner) {
        listener = listner;
    }
}
