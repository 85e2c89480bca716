/*
 * Caches bitmaps by URL in three tiers: a per-instance LRU map, a soft-reference map shared by
 * every Default instance, and PNG files on disk. get checks memory, then disk, and copies disk
 * hits into memory; getFast checks memory only; put writes to memory and disk. When the LRU map
 * grows past its capacity, the evicted bitmap moves to the soft map and is also written to disk.
 * Each get or getFast restarts a Handler timer that clears both memory tiers once the TTL passes
 * with no lookups, and disk files older than the lifetime are deleted when read.
 */
package com.bralavo.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;

import com.bralavo.pro.LibraryManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.ref.SoftReference;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public interface UrlImageCache {

	public Bitmap get(String url);
	public Bitmap getFast(String url);
	public void put(String url, Bitmap image);
	
	public void clear();
	
	
	static class Default implements UrlImageCache {
		
		/**
		 * Static, so all Default instances share it; soft references let the GC reclaim bitmaps
		 * under memory pressure, and 25 is only the initial table size.
		 */
		private static final ConcurrentHashMap<String, SoftReference<Bitmap>> softMemCache = new ConcurrentHashMap<String, SoftReference<Bitmap>>(25);
		
		/**
		 * The third argument true puts the map in access order, so the eldest entry is the least
		 * recently used one, and removeEldestEntry runs after every put.
		 */
		private final HashMap<String, Bitmap> memCache = new LinkedHashMap<String, Bitmap>(25, 0.75f, true) {
			private static final long serialVersionUID = -7190697261320178632L;
			@Override
			protected boolean removeEldestEntry(Map.Entry<String, Bitmap> eldest) {
				// With capacity 50, the put that brings the size to 51 evicts one entry; capacity
				// is read at each put, so lowering it trims at most one entry per later put.
				if (size() > memCacheCapacity) {
					// Should be the eldest entry, aka the one at the front of
					// the list
					String url = eldest.getKey();
					Bitmap img = eldest.getValue();
					// push to soft cache
					softMemCache.put(url, new SoftReference<Bitmap>(img));
					//disk cache
					putToDiskCache(url, img);
					// True tells LinkedHashMap to drop the eldest entry, which has already been
					// handed to the soft map and disk.
					return true;
				} else {
					return false;
				}
			}
		};
		
		/** The default TTL for cached images in memory. */
		private static final int DEFAULT_MEM_CACHE_TTL = 1000 * 60 * 3; // 3 minutes
		/** The default lifetime, in seconds, for cached images on disk. */
		private static final int DEFAULT_DISK_CACHE_LIFETIME = 60*60*24; //24 hours
		/** The default maximum capacity for the in-memory cache. */
		private static final int DEFAULT_MEM_CACHE_CAPACITY = 50;
		
		/**
		 * A no-arg Handler binds to the Looper of the thread that builds the cache, so the clear
		 * task runs on that thread.
		 */
		private final Handler handler = new Handler();
		private final Runnable clearMemCacheTask = new Runnable() {
			public void run() {
				clearMemCache();
			}
		};
		private boolean memCacheEnabled = true;
		private boolean diskCacheEnabled = true;
		private int memCacheCapacity = DEFAULT_MEM_CACHE_CAPACITY;
		private int memCacheTtl = DEFAULT_MEM_CACHE_TTL;
		private int diskCacheLifetime = DEFAULT_DISK_CACHE_LIFETIME;
		private File diskCacheDirectory = new File(LibraryManager.getApplication().getCacheDir(), "url_images");
		
		/**
		 * Removing the pending task first keeps only one clear scheduled; a TTL of zero or less
		 * schedules none, so memory entries then stay until cleared explicitly.
		 */
		private void resetMemCacheTimer() {
			handler.removeCallbacks(clearMemCacheTask);
			int ttl = memCacheTtl;
			if (ttl > 0) {
				handler.postDelayed(clearMemCacheTask, ttl);
			}
		}

		/**
		 * Each digest byte is masked to its unsigned value and appended in hex; if MD5 is
		 * unavailable, the URL itself is used with every non-alphanumeric character turned into
		 * '#'.
		 */
		private String toCacheFileName(String input) {
			try {
				MessageDigest md = MessageDigest.getInstance("MD5");
				md.update(input.getBytes());
				byte[] digest = md.digest();

				StringBuffer sb = new StringBuffer();
				for (int i = 0; i < digest.length; i++) {
					sb.append(Integer.toHexString(digest[i] & 0xFF));
				}
				return sb.toString();
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
				return input.replaceAll("[^A-Za-z0-9]", "#");
			}
		}
		
		Bitmap getFromMemCache(String url) {
			if (!memCacheEnabled) {
				return null;
			}
			
			//try the hard cache first
			synchronized (memCache) {
				Bitmap bitmap = memCache.get(url);
				if (bitmap != null) {
					// Re-insert to mark as most recently used
					memCache.remove(url);
					memCache.put(url, bitmap);
					return bitmap;
				}
			}
			// then the soft cache
			SoftReference<Bitmap> softRef = softMemCache.get(url);
			if (softRef != null) {
				Bitmap bitmap = softRef.get();
				if (bitmap != null) {
					return bitmap;
				}

				// Remove entry, because it was GC'd
				softMemCache.remove(url);
			}
			return null;
		}
		
		void putToMemCache(String url, Bitmap image) {
			if (!memCacheEnabled) return;
			synchronized (memCache) {
				memCache.put(url, image);
			}
		}
		
		@SuppressWarnings("resource")
		Bitmap getFromDiskCache(String url) {
			if (!diskCacheEnabled) { return null; }
			Bitmap result = null;
			File dir = diskCacheDirectory;
			if (dir != null && dir.exists()) {
				String filename = toCacheFileName(url);
				File f = new File(dir, filename);
				if (f.exists() && f.canRead()) {
					// The lifetime is in seconds; the long multiply avoids int overflow, e.g.
					// 86400 s becomes 86,400,000 ms, and a file last modified longer ago than that
					// is deleted and null is returned.
					long ttl = diskCacheLifetime * 1000L; //ms
					long lm = f.lastModified();
					long now = new Date().getTime();
					if (lm + ttl < now) {
						f.delete();
						return null;
					}
					
					FileInputStream fs = null;
					try {
						fs = new FileInputStream(f);
						// decodeStream yields null for undecodable data, and exceptions are
						// swallowed, so any read failure ends as a null result.
						result = BitmapFactory.decodeStream(fs);
					} catch (Exception e) {
						//ignore
					} finally {
						if (fs != null) {
							try {
								fs.close();
								fs = null;
							} catch (Exception e) {
								//ignore;
							}
						}
					}
				}
			}
			return result;
		}
		
		void putToDiskCache(String url, Bitmap img) {
			if (!diskCacheEnabled) { return; }
			File dir = diskCacheDirectory;
			if (dir == null) { return; }
			if (!dir.exists()) {
				dir.mkdirs();
			}
			
			String filename = toCacheFileName(url);
			OutputStream fs = null;
			try {
				File f = new File(dir, filename);
				if (f.exists()) {
					f.delete();
				}
				fs = new FileOutputStream(f.getAbsolutePath());
				// PNG is lossless, so the quality argument of 100 has no effect.
				img.compress(Bitmap.CompressFormat.PNG, 100, fs);
				fs.flush();
				fs.close();
				fs = null;
			} catch (Exception e) {
				//ignore
			} finally {
				if (fs != null) {
					try {
						fs.close();
						fs = null;
					} catch (Exception e) {
						//ignore;
					}
				}
			}
		}
		
		
		@Override
		public void clear() {
			clearMemCache();
			clearDiskCache();
		}
		
		/**
		 * Deletes every file in the cache's directory, by default its own folder in the app's cache
		 * directory. Non-empty subdirectories are left.
		 */
		public void clearDiskCache() {
			File dir = diskCacheDirectory;
			if (dir != null && dir.exists()) {
				File[] files = dir.listFiles();
				if (files == null) { return; }
				for (File f : files)  {
					f.delete();
				}
			}
		}
		
		public void clearMemCache() {
			// The TTL task runs on the handler's thread while workers look up and put.
			synchronized (memCache) {
				memCache.clear();
			}
			softMemCache.clear();
		}
		
		@Override
		public Bitmap get(String url) {
			// The timer restarts before the lookup, so every lookup postpones the scheduled clear.
			resetMemCacheTimer();
			Bitmap image;		
			//try in memory
			image = getFromMemCache(url);
			if (image != null) { return image; }
			
			//try disk
			image = getFromDiskCache(url);
			if (image != null) {
				// The disk hit is copied into memory so a later getFast finds it.
				putToMemCache(url, image);
			}
			return image;
		}

		@Override
		public Bitmap getFast(String url) {
			resetMemCacheTimer();
			return getFromMemCache(url);
		}
		
		@Override
		public void put(String url, Bitmap image) {
			putToMemCache(url, image);
			putToDiskCache(url, image);
		}
		
		public void setDiskCacheDirectory(File cacheDir) {
			File dir = diskCacheDirectory;
			if (dir != null) {
				if (cacheDir != dir || cacheDir.getAbsolutePath() != dir.getAbsolutePath()) {
					clearDiskCache();
				}
			}
			this.diskCacheDirectory = cacheDir;
		}
		
		public void setDiskCacheLifetime(int seconds) {
			this.diskCacheLifetime = seconds;
		}

		public void setMemCacheCapacity(int size) {
			this.memCacheCapacity = size;
		}
		
		public void setMemCacheTtl(int ttlMs) {
			this.memCacheTtl = ttlMs;
			resetMemCacheTimer();
		}
		
		public void setUseDiskCache(boolean disk) {
			this.diskCacheEnabled = disk;
			// Turning the disk cache off also deletes its files, so turning it back on starts
			// empty.
			if (!disk) { clearDiskCache(); }
		}

		public void setUseMemCache(boolean mem) {
			this.memCacheEnabled = mem;
			// Turning memory caching off empties both memory tiers; lookups return null from
			// memory until it is turned back on.
			if (!mem) { clearMemCache(); }
		}

		public boolean useDiskCache() {
			return diskCacheEnabled;
		}
		public boolean useMemCache() {
			return memCacheEnabled;
		}
		
	}

}
