/*
 * Builds DisplayRequests from a URL, a target size and the current placeholder, error bitmap and
 * listener. It passes each one, with an ImageView, to the shared ImageLoader singleton, which also
 * receives the cache release, flush and cache-file lookups.
 */
package imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.ImageView;

import com.maumeesupply.oetouch.R;

import java.lang.ref.WeakReference;

public class ImageDisplayer {
	private Context context;
	private int width, height;
	private Bitmap placeholder, errorImage;
	private LoadListener listener;

	public ImageDisplayer(Context context) {
		this.context = context;	
		setPlaceholder(R.drawable.default_image);	
		setErrorImage(R.drawable.error_image);
		// Creating the singleton here starts its background prune before the first display.
		ImageLoader.getInstance(context);
	}
	
	public void setSize(int size) {
		width = height = size;
	}

	public void setPlaceholder(int id) {
		placeholder = BitmapFactory.decodeResource(context.getResources(), id);
	}

	public void setErrorImage(int id) {
		errorImage = BitmapFactory.decodeResource(context.getResources(), id);
	}

	public void setListener(LoadListener listener) {
		this.listener = listener;
	}
	
	public void displaySquare(String url, ImageView img, int size) {
		display(url, img, size, size);
	}

	public void displayDefault(String url, ImageView img) {
		// Uses the size from setSize, which is 0 for both sides if it was never called.
		display(url, img, width, height);
	}

	public void display(String url, ImageView img, int width, int height) {
		DisplayRequest item = new DisplayRequest(url, width, height, placeholder, errorImage);
		if (listener != null) {
			// Only a weak reference is kept, so the caller must hold the listener strongly or its
			// callback is dropped.
			item.listenerRef = new WeakReference<LoadListener>(listener);
		}
		ImageLoader.getInstance(context).display(item, img);		
	}

	public void release() {
		ImageLoader.getInstance(context).release();
	}
	
	public void flush() {
		ImageLoader.getInstance(context).flushCache();
	}

	public Uri getCacheUri(DisplayRequest item) {
		return ImageLoader.getInstance(context).getCacheUri(item, context);
	}
}
