package com.bralavo.pro;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.bralavo.cache.UrlImageCache;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpException;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.params.HttpParams;

/**
 * Process-wide image downloader. Concurrent requests for one URL share a single DownloadTask, and
 * the outcome goes to every waiting request. The maps are unsynchronized HashMaps, so load, cancel
 * and onPostExecute must all run on one thread.
 */
public class ImageDownloader {

	private static final ImageDownloader INSTANCE = new ImageDownloader();


	/**
	 * BitmapFactory.decodeStream reads through this wrapper, so a network stream that skips fewer
	 * bytes than asked is not taken as end of data.
	 */
	static class SkipFullyInputStream extends FilterInputStream {

		public SkipFullyInputStream(InputStream in) {
			super(in);
		}

		@Override
		public long skip(long ntotal) throws IOException {
			long n = 0;
			while (n < ntotal) {
				long m = in.skip(ntotal-n);
				// When skip makes no progress, one byte is read to tell a stalled stream from its
				// end. A result of -1 returns the count skipped so far.
				if (m == 0) {
					int temp = read();
					if (temp < 0) {
						return n;
					} else {
						m = 1;
					}
				}
				n += m;
			}
			return n;
		}

	}

	private final HashMap<String, DownloadTask> tasks; // this prevents downloading the same url simultaneously
	private final HashMap<String, List<Request>> waiters; // this notifies all pending requests when an operation is finished.

	private ImageDownloader() {
		tasks = new HashMap<String, ImageDownloader.DownloadTask>();
		waiters = new HashMap<String, List<Request>>();
	}

	public synchronized static ImageDownloader getInstance() {
		return INSTANCE;
	}

	public interface Callback {
		void onStart(Request request);
		void onLoaded(Request request, Bitmap bitmap);
		void onError(Request request, Exception exception);
	}

	public static class Request {

		private final String url;
		private final int variant;
		private final String cookie;
		private final Callback listener;

		public Request(Callback listener, String url) {
			this(listener, url, 0);
		}

		public Request(Callback listener, String url, int variant) {
			this(listener, url, variant, null);
		}

		public Request(Callback listener, String url, int variant, String cookie) {
			this.url = url;
			this.variant = variant;
			this.cookie = cookie;
			this.listener = listener;
		}

		public String getUrl() {
			return url;
		}

		public int getVariant() {
			return variant;
		}

	}

	/**
	 * Runs from onPostExecute. Only the task still registered for its URL clears that URL's task
	 * and waiter entries.
	 */
	private void onTaskFinished(DownloadTask task) {

		if (task == null) {
			return;
		}

		Request request = task.request;
		if (request == null) {
			return;
		}

		final String key = request.url;

		final HashMap<String, DownloadTask> tasks = this.tasks;

		final List<Request> waiting = waiters.get(key);
		final DownloadTask registeredTask = tasks.get(key);

		if (registeredTask == task) {
			tasks.remove(key);
			waiters.remove(key);
		}
		// A cancelled task delivers nothing to the waiters.
		if (task.isCancelled()) {
			if (registeredTask != task) { // safety check
				for (Request waiter : waiting) {
					if (waiter.url == task.request.url) {
						waiting.remove(waiter);
					}
				}
			}
			return;
		}
		if (waiting == null || waiting.size() == 0) {
			return;
		}

		// Each request that joined while the task ran gets the same bitmap or error, including the
		// request that started it.
		for (Request waiter : waiting) {
			deliver(waiter, task.result, task.error);
		}
	}

	/**
	 * A non-null bitmap always goes to onLoaded. Otherwise onError is called, and its exception
	 * may be null, as with a 200 response that has no entity.
	 */
	private void deliver(Request request, Bitmap bitmap, Exception error) {
		final Callback callback = request.listener;
		if (callback == null) {
			return;
		}

		if (bitmap != null) {
			request.listener.onLoaded(request, bitmap);
		} else {
			request.listener.onError(request, error);
		}
	}

	/**
	 * Cancelling stops the shared download for the URL, which affects every waiter on it, but
	 * removes only this request from the waiting list.
	 */
	public void cancel(Request req) {
		if (req == null) {
			return;
		}
		if (TextUtils.isEmpty(req.url)) {
			return;
		}
		DownloadTask task = tasks.get(req.url);
		if (task != null) {
			tasks.remove(req.url);
			task.cancel(true);
		}
		List<Request> waiting = waiters.get(req.url);
		if (waiting != null) {
			waiting.remove(req);
		}
	}

	public void load(Request request, UrlImageCache cache) {
		this.loadWithParams(request, cache, null);
	}

	public void loadWithParams(Request request, UrlImageCache cache, HttpParams p) {

		if (request == null) {
			return;
		}

		if (TextUtils.isEmpty(request.url)) {
			return;
		}

		final Callback callback = request.listener;
		if (callback == null) {
			return;
		}

		// A fast-cache hit is delivered at once, before onStart and without joining the waiting
		// list.
		if (cache != null) {
			Bitmap b = cache.getFast(request.url);
			if (b != null) {
				deliver(request, b, null);
				return;
			}
		}

		request.listener.onStart(request);

		List<Request> waiting = waiters.get(request.url);

		if (waiting == null) {
			waiting = new ArrayList<ImageDownloader.Request>();
			waiters.put(request.url, waiting);
		}

		// The request joins the list before the task check, so it is notified even when it rides
		// on a download already running.
		waiting.add(request); // add to the waiting list.

		DownloadTask running = tasks.get(request.url);
		if (running != null && running.request != null) {

			// Tasks are keyed by URL, so a found task normally has the same URL; that task is
			// reused rather than restarted.
			if (running.request.url == request.url || (!TextUtils.isEmpty(running.request.url) && running.request.url.equals(request.url))) {
				// do nothing, we are awaiting for the same already.
				return;
			}

			cancel(request);
		}

		DownloadTask task = new DownloadTask(request, cache);
		tasks.put(request.url, task);
		task.execute(p);
	}

	/**
	 * Background job for one URL. It checks the full cache, then does an HTTP GET, and leaves the
	 * outcome in result or error for onTaskFinished.
	 */
	class DownloadTask extends AsyncTask<HttpParams, Void, Void> {

		private Request request;
		private Exception error = null;
		private Bitmap result = null;
		private UrlImageCache cache;

		public DownloadTask(Request request, UrlImageCache cache) {
			this.request = request;
			this.cache = cache;
		}

		protected Void fetch(HttpParams... p) {

			// cache.get runs on the worker thread under the cache's own lock, unlike getFast,
			// which runs in the caller's thread.
			if (cache != null) {
				synchronized (cache) {
					result = cache.get(request.url);
				}
			}

			if (result != null) {
				return null;
			}

			// p[0] is the argument given to execute; it is null when load was used.
			HttpClient client = HttpClientFactory.createHttpClientWithParams(true, p[0]);
			HttpGet method = new HttpGet(request.url);

			if (request.cookie != null) {
				method.setHeader("cookie", request.cookie);
			}

			try {

				HttpResponse response = client.execute(method);
				int status = response.getStatusLine().getStatusCode();

				if (status == HttpStatus.SC_OK) {

					HttpEntity entity = response.getEntity();
					if (entity == null) {
						return null;
					}

					InputStream content = null;

					try {
						content = entity.getContent();
						// decodeStream returns null for data it cannot decode, and callers then
						// receive onError.
						result = BitmapFactory.decodeStream(new SkipFullyInputStream(content));
						if (cache != null) {
							synchronized (cache) {
								cache.put(request.url, result);
							}
						}
					} finally {
						if (content != null) {
							content.close();
						}
						// ensure the connection gets released to the manager
						entity.consumeContent();
					}
				} else {
					// Any status other than 200 becomes an error that carries the code.
					error = new HttpException("Http error: " + status);
				}

			} catch (IOException e) {
				// Aborting releases the connection after a failure partway through the request.
				method.abort();
				error = e;
			} catch (IllegalStateException e) {
				method.abort();
				error = e;
			} catch (Exception e) {
				method.abort();
				error = e;
			} finally {
				// Each task builds its own client, so its connection manager is shut down on
				// success and on failure.
				if (client != null) {
					client.getConnectionManager().shutdown();
				}
			}
			return null;
		}

		protected void onFinished(Void v) {
			ImageDownloader.this.onTaskFinished(this);
		}

		@Override
		protected Void doInBackground(HttpParams... params) {
			return fetch(params);
		}

		@Override
		protected void onPostExecute(Void result) {
			this.onFinished(result);
		}

	}
}
