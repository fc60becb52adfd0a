package imageloader;

import android.graphics.Bitmap;

import java.lang.ref.WeakReference;

/**
 * One request to show the image at a URL in a view, decoded to fit width x height.
 */
public class DisplayRequest {
	public final String url;
	public final int width, height;
	public final Bitmap placeholder, errorImage;
	/**
	 * Held weakly, so a pending request does not keep its listener alive.
	 */
	public WeakReference<LoadListener> listenerRef;

	public DisplayRequest(String url, int width, int height, Bitmap placeholder, Bitmap errorImage) {
		this.url = url;
		this.width = width;
		this.height = height;
		this.placeholder = placeholder;
		this.errorImage = errorImage;
	}
}
