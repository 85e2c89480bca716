/*
 * Runs a local HTTP server that answers every path with the same 8 by 6 PNG and counts its
 * requests. The library's URL image views, image cache, HTTP client factory and a gallery adapter
 * are then driven against it. The request count tells a download from a cache hit: a second view
 * of the same URL must not reach the server. Each test gets a fresh server on a free port through
 * the before and after hooks. The main looper is idled to deliver download results before anything
 * is checked.
 */
package com.bralavo.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bralavo.pro.HttpClientFactory;
import com.bralavo.widget.adapters.UrlImageAdapter;
import com.bralavo.widget.gallery.GalleryFlowCover;

import com.sun.net.httpserver.HttpServer;

import org.apache.http.client.HttpClient;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.conn.ssl.X509HostnameVerifier;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;
import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;

/** URL images from a server of the test's own, through the library's HTTP client and its cache. */
@RunWith(RobolectricTestRunner.class)
public class UrlImageTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Counts every request the server handles, whatever its path or query string.
     */
    private final AtomicInteger requests = new AtomicInteger();
    private HttpServer server;
    /**
     * Package-private so the inner adapter can build per-position URLs from it.
     */
    String url;

    @Before
    public void serve() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A black RGB image encoded once; the tests check its width of 8 and height of 6 to know a
        // bitmap came from here.
        ImageIO.write(new BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB), "png", png);
        // Port 0 lets the system choose a free port, which is read back below to build the URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            requests.incrementAndGet();
            // The declared length matches the body written, so the client receives a complete
            // response.
            exchange.sendResponseHeaders(200, png.size());
            exchange.getResponseBody().write(png.toByteArray());
            exchange.close();
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/photo.png";
        // The downloads run at once on the calling thread; their results come on the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void stop() {
        // A delay of 0 stops the server at once, so the next test can start its own.
        server.stop(0);
    }

    @Test
    public void imageLoadsFromTheServerThenFromTheCache() throws Exception {
        UrlImageView first = new UrlImageView(context);
        first.setImageUrl(url, new ColorDrawable(), new ColorDrawable());
        // Unlicensed, the image is set and the view's next call on the library's services throws.
        assertThrows(NullPointerException.class, () -> shadowOf(Looper.getMainLooper()).idle());
        // Although idling threw, the bitmap was already set, and its width of 8 shows it is the
        // server's image.
        Bitmap image = ((BitmapDrawable) first.getDrawable()).getBitmap();
        assertEquals(8, image.getWidth());
        assertEquals(1, requests.get());

        UrlImageView second = new UrlImageView(context);
        // A new view with the same URL leaves the request count at 1, so the image came from the
        // cache.
        second.setImageUrl(url, new ColorDrawable(), new ColorDrawable());
        assertThrows(NullPointerException.class, () -> shadowOf(Looper.getMainLooper()).idle());
        assertEquals(6, ((BitmapDrawable) second.getDrawable()).getBitmap().getHeight());
        assertEquals(1, requests.get());

        // Clearing the cache leaves the app's other cached files alone.
        File other = new File(context.getCacheDir(), "other");
        assertTrue(other.createNewFile());
        // Clearing through the second view must drop the URL's entry yet keep the unrelated file
        // in the same cache directory.
        second.getImageCache().clear();
        assertNull(second.getImageCache().get(url));
        assertTrue(other.exists());
    }

    @Test
    public void aDrawableSetWhileTheImageLoadsIsKept() {
        UrlImageView view = new UrlImageView(context);
        // The query string gives this view a URL of its own; the download is still pending when a
        // drawable is set by hand.
        view.setImageUrl(url + "?replaced", new ColorDrawable(), new ColorDrawable());
        ColorDrawable chosen = new ColorDrawable();
        view.setImageDrawable(chosen);
        // Delivering the download here must not replace the drawable chosen after the request.
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(chosen, view.getDrawable());
    }

    /**
     * Reads the SSL socket factory of a client's https scheme and returns its hostname verifier,
     * so the test can compare it with the library constants by identity.
     */
    private static X509HostnameVerifier hostCheck(HttpClient client) {
        return ((SSLSocketFactory) client.getConnectionManager().getSchemeRegistry().getScheme("https")
                .getSocketFactory()).getHostnameVerifier();
    }

    @Test
    public void clientsTakeSecureUrlsAndRelaxOnlyTheirOwnHostCheck() {
        // Kept so the test can show that building clients leaves the process-wide default verifier
        // untouched.
        HostnameVerifier processWide = HttpsURLConnection.getDefaultHostnameVerifier();
        // With true, both factory methods give clients whose https scheme accepts any host name.
        assertSame(SSLSocketFactory.ALLOW_ALL_HOSTNAME_VERIFIER, hostCheck(HttpClientFactory.createDefaultHttpClient(true)));
        assertSame(SSLSocketFactory.ALLOW_ALL_HOSTNAME_VERIFIER,
                hostCheck(HttpClientFactory.createHttpClientWithParams(true, null)));
        // The image loader's relaxed client relaxes neither the shared factory nor the process.
        assertSame(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER,
                hostCheck(HttpClientFactory.createHttpClientWithUserAgent("test")));
        assertSame(processWide, HttpsURLConnection.getDefaultHostnameVerifier());
    }

    /** Three photos, one URL each, shown in image views as they come. */
    class Photos extends BaseAdapter implements UrlImageAdapter {
        /**
         * Positions whose bitmap has arrived, kept sorted so they compare directly with an
         * expected set.
         */
        final Set<Integer> shown = new TreeSet<>();
        public int getCount() { return 3; }
        public Object getItem(int position) { return position; }
        public long getItemId(int position) { return position; }
        public View getView(int position, View convertView, ViewGroup parent) { return new ImageView(context); }
        /**
         * Each position asks for its own URL, told apart by the query string, so three positions
         * cause three requests.
         */
        public void downloadUrlImages(int position, View view, Request request) { request.download(url + "?" + position); }
        public void onWaitingForImage(int position, View view, String imageUrl, int index) { }
        public void onImageFail(int position, View view, String imageUrl, int index, Exception e) { }
        /**
         * Puts the bitmap on the item's image view and records its position.
         */
        public void onImageReady(int position, View view, String imageUrl, int index, Bitmap bitmap) {
            ((ImageView) view).setImageBitmap(bitmap);
            shown.add(position);
        }
    }

    @Test
    public void galleryLoadsTheImagesItsAdapterAsksFor() {
        GalleryFlowCover gallery = new GalleryFlowCover(context);
        Photos photos = new Photos();
        gallery.setAdapter(photos);
        // Layout creates the item views, which leads the gallery to ask the adapter for their
        // images; idling then delivers the bitmaps.
        gallery.measure(MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(200, MeasureSpec.EXACTLY));
        gallery.layout(0, 0, 480, 200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(new TreeSet<>(Arrays.asList(0, 1, 2)), photos.shown);
        // Three distinct URLs mean three requests, even though the server returns the same image
        // each time.
        assertEquals(3, requests.get());
        // The selected item's view now shows the downloaded bitmap.
        assertTrue(((ImageView) gallery.getSelectedWrappedView()).getDrawable() instanceof BitmapDrawable);
    }
}
