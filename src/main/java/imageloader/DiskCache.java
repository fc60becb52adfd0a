package imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.util.LruCache;

import com.jakewharton.disklrucache.DiskLruCache;

import java.io.File;
import java.io.IOException;
import java.security.MessageDigest;

/**
 * Downloaded images on disk (one DiskLruCache file per URL) plus the decoded bitmaps in memory,
 * one per URL and requested size.
 */
class DiskCache {
	/**
	 * 10 MB on disk and 4 MB of decoded bitmaps in memory, counted in bytes by sizeOf. A 500x500
	 * ARGB_8888 bitmap takes 1,000,000 bytes, so four of them fit.
	 */
	private static final long MAX_DISK_SIZE = 10 * 1024 * 1024;
	private static final int MAX_MEMORY_SIZE = 4 * 1024 * 1024;

	private DiskLruCache store;
	private final LruCache<String, Bitmap> memory = new LruCache<String, Bitmap>(MAX_MEMORY_SIZE) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};

	public DiskCache(Context context) {
		try {
			// Uses version 1 and one value per entry. getUri relies on that single value lying on
			// disk as key + ".0".
			store = DiskLruCache.open(new File(context.getCacheDir(), "images"), 1, 1, MAX_DISK_SIZE);
		} catch (IOException e) {
			// Without a store, images are downloaded into memory on every request.
			store = null;
		}
	}

	public boolean isDiskCacheEnabled() {
		// A closed store counts as off, so after close the calls below do nothing.
		return store != null && !store.isClosed();
	}

	public CacheEntry getEntry(String url) {
		return new CacheEntry(url);
	}

	public void putBitmap(DisplayRequest request, Bitmap bitmap) {
		memory.put(memoryKey(request), bitmap);
	}

	public void prune() throws IOException {
		// Flushing trims the store back to its maximum size.
		if (isDiskCacheEnabled()) store.flush();
	}

	public void flush() throws IOException {
		if (isDiskCacheEnabled()) store.flush();
	}

	public void close() throws IOException {
		if (isDiskCacheEnabled()) store.close();
	}

	public void deleteAll() throws IOException {
		memory.evictAll();
		// delete also closes the store, and isDiskCacheEnabled is false from then on.
		if (store != null) store.delete();
	}

	private static String memoryKey(DisplayRequest request) {
		// The key holds both URL and size, so the same URL at 100x80 and at 200x160 are separate
		// entries. isCached matches on the URL and the newline.
		return request.url + '\n' + request.width + 'x' + request.height;
	}

	private static String diskKey(String url) {
		try {
			StringBuilder r = new StringBuilder();
			// The MD5 in hex is 32 characters of 0-9 and a-f, usable as a DiskLruCache key
			// whatever characters the URL holds.
			for (byte b : MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"))) {
				r.append(String.format("%02x", b));
			}
			return r.toString();
		} catch (Exception e) {
			// If hashing fails, the hex hash code becomes the key, and different URLs may then
			// share one entry.
			return Integer.toHexString(url.hashCode());
		}
	}

	public class CacheEntry {
		private final String url;
		private final String key;

		CacheEntry(String url) {
			this.url = url;
			this.key = diskKey(url);
		}

		/**
		 * Null when the store is off or another edit of this entry is open.
		 */
		public DiskLruCache.Editor edit() throws IOException {
			return isDiskCacheEnabled() ? store.edit(key) : null;
		}

		public boolean exists() throws IOException {
			if (!isDiskCacheEnabled()) return false;
			DiskLruCache.Snapshot snapshot = store.get(key);
			if (snapshot == null) return false;
			// The snapshot holds the entry's files open, so it is closed once existence is known.
			snapshot.close();
			return true;
		}

		public Uri getUri(Context context) {
			if (!isDiskCacheEnabled()) return null;
			File file = new File(store.getDirectory(), key + ".0");
			return file.exists() ? Uri.fromFile(file) : null;
		}

		public Bitmap getBitmap(DisplayRequest request) {
			return memory.get(memoryKey(request));
		}

		/**
		 * True when a bitmap of this URL, of any size, is held in memory.
		 */
		public boolean isCached() {
			String prefix = url + '\n';
			// Scans a snapshot copy of the keys, so the time grows with the number of bitmaps
			// held.
			for (String k : memory.snapshot().keySet()) {
				if (k.startsWith(prefix)) return true;
			}
			return false;
		}
	}
}
