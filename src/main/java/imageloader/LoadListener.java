/*
 * Callback told whether an image request ended with a bitmap shown in its view.
 */
package imageloader;

import android.widget.ImageView;

public interface LoadListener {
	void onImageLoaded(ImageView img, DisplayRequest item, boolean success);
}
