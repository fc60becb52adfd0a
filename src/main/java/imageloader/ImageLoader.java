/*
 * Loads images into ImageViews. display first looks for a bitmap already decoded for the request;
 * on a miss it runs one LoadTask per URL on a two-thread pool, and every view asking for that URL
 * while the task is pending joins it as a target. The task fetches the source, decodes once per
 * target size and stores the results in the cache. On the main thread it then shows each bitmap
 * only in views whose LoadingDrawable still points at that task. The pending map, guarded by lock,
 * is shared by display and the tasks.
 */
package imageloader;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.ImageView;

import app.display.LogTagFactory;

import com.jakewharton.disklrucache.DiskLruCache;
import com.welviro.sdk.util.StringUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * ImageView에 이미지를 로딩한다. 한개의 이미지를 여러개의 ImageView에 요청하는 경우도 처리한다.
 */
class ImageLoader {
	private static final String TAG = LogTagFactory.makeTag("ImageLoader");
	/**
	 * Built from the Context of the first getInstance call and cleared by release.
	 */
	private static ImageLoader instance;
	private static final ExecutorService threadPool = Executors.newFixedThreadPool(2);
	private DiskCache diskCache;
	private final Object lock = new Object();
	/**
	 * Read and written only under lock, so concurrent requests for the same URL share one
	 * download.
	 */
	private Map<String, LoadTask> pending = new HashMap<String, LoadTask>(); // url, load task
	private Resources resources;
	private ContentResolver contentResolver;

	private ImageLoader(Context context) {
		diskCache = new DiskCache(context);
		resources = context.getResources();
		contentResolver = context.getContentResolver();
		// Code 1 asks MaintenanceTask to prune the disk cache in the background.
		new MaintenanceTask().execute(1);
	}

	// 웹에서 이미지를 다운로더하여 Disk cache에 쓴다. 
	private void writeToCache(String uri, DiskCache.CacheEntry entry) {
		DiskLruCache.Editor edit = null;
		try {
			// When edit() returns null nothing is written; otherwise the entry is committed only
			// after a complete download and aborted on failure or exception, so no partial file is
			// kept.
			edit = entry.edit();
			if (edit != null) {
				if (download(uri, edit.newOutputStream(0))) {
					edit.commit();
				} else {
					edit.abort();
				}
			}
		} catch (Exception e) {
			if (edit != null) {
				try {
					edit.abort();
				} catch (Exception ignored) {
				}
			}
		}
	}

	// 이미지 URI를 네트웍을 통해 다운로드하여 바이트 배열로 반환한다. 
	private byte[] downloadBytes(String src) {
		ByteArrayOutputStream out = new ByteArrayOutputStream(4098);
		return download(src, out) ? out.toByteArray() : null;
	}

	// URI의 이미지를 읽어 스트림에 쓴다. 
	private boolean download(String src, OutputStream dst) {
		InputStream in = null;
		HttpURLConnection urlConnection = null;
		BufferedOutputStream out = null;
		try {
			// android.resource and content URIs are opened through the ContentResolver; everything
			// else goes over HTTP via openConnection.
			if ((src.startsWith("android.resource") || src.startsWith("content"))) {
				in = new BufferedInputStream(contentResolver.openInputStream(Uri.parse(src)));
			} else {
				urlConnection = openConnection(src);
				in = new BufferedInputStream(urlConnection.getInputStream(), 4098);
			}
			out = new BufferedOutputStream(dst, 4098);
			int b;
			// Copies byte by byte; the buffered streams on both sides keep this from becoming one
			// system call per byte.
			while ((b = in.read()) != -1) {
				out.write(b);
			}
			return true;
		} catch (IOException e) {
			// Any I/O failure, including an HTTP error status whose getInputStream throws, reports
			// false to the caller.
			return false;
		} finally {
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
			try {
				if (out != null) {
					// Closing the buffered stream flushes its remaining bytes into dst, so the
					// copy is complete only after this runs.
					out.close();
				}
				if (in != null) {
					in.close();
				}
			} catch (IOException ignored) {
			}
		}
	}

	// 백그라운드에서 디스크 캐쉬를 flush한다. 
	public void flushCache() {
		new MaintenanceTask().execute(2);
	}

	public static synchronized ImageLoader getInstance(Context context) {
		if (instance == null) {
			instance = new ImageLoader(context);
		}
		return instance;
	}

	// 캐쉬를 모두 삭제하고 인스턴스를 해제한다. 
	public void release() {
		// Code 3 deletes the cache contents in the background; the next getInstance builds a fresh
		// loader.
		new MaintenanceTask().execute(3);
		synchronized (ImageLoader.class) {
			instance = null;
		}
	}

	// URL와 관련된 캐쉬 파일의 Uri를 반환한다. 
	public Uri getCacheUri(DisplayRequest item, Context context) {
		Uri r = null;
		DiskCache.CacheEntry entry = diskCache.getEntry(item.url);
		if (entry != null) {
			r = entry.getUri(context);
		}
		return r;
	}

	public void display(DisplayRequest item, ImageView view) {
		if (view == null)
			return;

		// A null or empty URL shows the error image at once and reports failure to the listener.
		if ((StringUtils.isNullOrEmpty(item.url))) {
			showBitmap(view, item, null);
			return;
		}

		// A cache hit is shown right away on the calling thread without starting a task.
		Bitmap bmp = diskCache.getEntry(item.url).getBitmap(item);
		if (bmp != null) {
			showBitmap(view, item, bmp);
			return;
		}

		boolean executeNow;
		LoadTask task;
		// A request for a URL that is already pending becomes another target of the same task
		// instead of a second download; only the request that created the task starts it below.
		synchronized (lock) {
			task = pending.get(item.url);
			if (task == null) {
				task = new LoadTask(item.url);
				pending.put(item.url, task);
				executeNow = true;
			} else {
				executeNow = false;
			}
			task.addTarget(new ViewTarget(item, view));
		}
		// The placeholder drawable carries a weak link to the task, which onPostExecute later
		// checks to tell whether this view still wants this URL.
		view.setImageDrawable(new LoadingDrawable(resources, item.placeholder, task));

		if (executeNow) {
			task.executeOnExecutor(threadPool, contentResolver);
		}
	}

	private void showBitmap(ImageView view, DisplayRequest item, Bitmap bmp) {
		// With no bitmap and no error image, the view keeps what it showed, normally the
		// placeholder.
		if (bmp == null) {
			if ((item.errorImage != null)) {
				view.setImageBitmap(item.errorImage);
			}
		} else {
			view.setImageBitmap(bmp);
		}

		// The listener is skipped if it has been collected; success is true only when a bitmap was
		// shown.
		LoadListener listener = (item.listenerRef != null ? item.listenerRef.get() : null);
		if (listener != null) {
			listener.onImageLoaded(view, item, bmp != null);
		}
	}

	/**
	 * Tags a view with the task that will fill it; the task is held weakly so the view does not
	 * keep it alive.
	 */
	private static class LoadingDrawable extends BitmapDrawable {
		private final WeakReference<LoadTask> taskRef;

		public LoadingDrawable(Resources resources, Bitmap placeholder, LoadTask task) {
			super(resources, placeholder);
			this.taskRef = new WeakReference<LoadTask>(task);
		}

		public LoadTask getTask() {
			return taskRef.get();
		}
	}

	// view의 drawable에 연결된 load task를 리턴 
	private LoadTask getTaskFromView(ImageView img) {
		if (img != null) {
			Drawable drawable = img.getDrawable();
			if (drawable instanceof LoadingDrawable) {
				return ((LoadingDrawable) drawable).getTask();
			}
		}
		return null;
	}

	/**
	 * Pairs one requesting view with the bitmap decoded for its size; the view is weak so a
	 * discarded view can be collected while loading.
	 */
	private static class ViewTarget {
		public final DisplayRequest request;
		public Bitmap bitmap;
		public final WeakReference<ImageView> view;

		public ViewTarget(DisplayRequest item, ImageView view) {
			this.request = item;
			this.view = new WeakReference<ImageView>(view);
		}
	}

	// Background thread 실행할 작업
	// 멤버 필드: url, list of view targets
	// doInBackground() - background thread
	// onPostExecute() - main thread
	private class LoadTask extends AsyncTask<ContentResolver, Void, Void> {
		private String url;
		private List<ViewTarget> requests;

		public LoadTask(String url) {
			this.url = url;
			this.requests = new ArrayList<ViewTarget>();
		}

		@Override
		protected Void doInBackground(ContentResolver... params) {
			ContentResolver contentResolver = params[0];
			try {
				// 내장하고 있는 이미지인가? 
				if (BitmapDecoder.isLocal(url)) {
					synchronized (lock) {
						// The task leaves pending before it walks requests, so display can no
						// longer add targets to a list being iterated; later requests start a new
						// task.
						pending.remove(url);
					}
					BitmapDecoder decoder = BitmapDecoder.fromUri(url, contentResolver);
					for (ViewTarget view : requests) {
						view.bitmap = decoder.decode(view.request);
					}
				} 
				else {
					DiskCache.CacheEntry entry = diskCache.getEntry(url);
					// With the disk cache, the source is downloaded into the entry only when
					// missing, then decoded from the cached file.
					if (diskCache.isDiskCacheEnabled()) {
						// 캐쉬에 없으면 웹에서 download하여 저장한다. 
						if (!entry.exists() && !isCancelled()) {
							writeToCache(url, entry);
						}

						// 캐쉬에서 새로 decode한다.
						BitmapDecoder decoder = BitmapDecoder.fromEntry(entry);
						// decode에 실패하면 다시 download한다.
						if (!isCancelled() && !decoder.isValid()) {
								// A cached file that does not decode is reset and downloaded again
								// before the per-view decoding.
								decoder.reset();
							writeToCache(url, entry);
						}

						synchronized (lock) {
							pending.remove(url);
						}
						if (!isCancelled()) {
							// 각 view에 대해 caching된 이미지를 decode해준다.
							for (ViewTarget view : requests) {
								view.bitmap = decoder.decode(view.request);
							}
						}
					} 
					// Disk cache가 존재하지 않을때.
					else {
						// Download the bytes
						byte[] data = null;
						if (!isCancelled()) {
							// Without a disk cache the bytes stay in memory; if the download
							// failed, data is null and no bitmaps are set.
							data = downloadBytes(url);
						}
						synchronized (lock) {
							pending.remove(url);
						}
						BitmapDecoder decoder = BitmapDecoder.fromBytes(data);
						if (data != null && !isCancelled()) {
							// Decode for each requesting view
							for (ViewTarget view : requests) {
								view.bitmap = decoder.decode(view.request);
							}
						}
					}

					// Each decoded bitmap is stored under its own request, so display can find it
					// synchronously next time.
					for (ViewTarget view : requests) {
						if ((view.bitmap != null)) {
							diskCache.putBitmap(view.request, view.bitmap);
						}
					}
				}
			} catch (Exception e) {
				// ignore;
			}
			finally {
				// Repeated here so a failed or throwing load never leaves the URL stuck in
				// pending; later requests then retry.
				synchronized (lock) {
					pending.remove(url);
				}
			}
			return null;
		}

		// Upon completion set the Bitmap in all ImageViews unless canceled
		@Override
		protected void onPostExecute(Void param) {
			if (isCancelled()) {
				return;
			}
			for (ViewTarget view : requests) {
				ImageView img = getTargetView(view);
				if (img != null) {
					showBitmap(img, view.request, view.bitmap);
				}
			}
		}

		// Maintain a list of views that requested this bitmap
		public void addTarget(ViewTarget view) {
			requests.add(view);
		}

		// Get the view and make sure that the view's drawable is the expected one
		private ImageView getTargetView(ViewTarget view) {
			ImageView img = view.view.get();
			// If the view was reused for another URL, its drawable points at a different task, so
			// the stale result is skipped.
			return (this == getTaskFromView(img)) ? img : null;
		}
	}

	private class MaintenanceTask extends AsyncTask<Object, Void, Void> {
		@Override
		protected Void doInBackground(Object... params) {
			try {
				// Code 1 prunes, 2 flushes, 0 closes and 3 deletes everything; exceptions are
				// swallowed.
				int task = (Integer) params[0];
				switch (task) {
					case 1:
						diskCache.prune();
						break;
					case 2:
						diskCache.flush();
						break;
					case 0:
						diskCache.close();
						break;
					case 3:
						diskCache.deleteAll();
						break;
					default:
						break;
				}
			} catch (Exception e) {
				// ignore
			}
			return null;
		}
	}

	
	
	
	private HttpURLConnection openConnection(String url) throws IOException {
		HttpURLConnection connection = null;
		List<String> redirects = null;
		for (;;) {
			// Each hop opens a new connection with 30-second connect and read timeouts.
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout((int) TimeUnit.SECONDS.toMillis(30));
			connection.setReadTimeout((int) TimeUnit.SECONDS.toMillis(30));

			int responseCode = connection.getResponseCode();
			// A 3xx response follows its Location header; other codes, including errors, return
			// the connection as is.
			if (300 <= responseCode && 400 > responseCode) {
				// Create a cyclical redirect detector
				if (redirects == null) {
					redirects = new ArrayList<String>();
				}
				redirects.add(url);

				url = connection.getHeaderField("Location");
				connection.disconnect();
				if (null == url) {
					throw new IOException("Received an HTTP redirect: (" + responseCode + ") without a redirect Location");
				}

				// Every visited URL is remembered, so a chain A to B back to A fails at the second
				// A instead of looping.
				if (redirects.contains(url)) {
					throw new IOException("Cyclic HTTP redirects detected - multiple paths direct to: " + url);
				}

				continue;
			}
			else {
				return connection;
			}
		}
	}
}
