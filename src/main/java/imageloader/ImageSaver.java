package imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 이미지를 축소하여 저장한다.
 * ContentResolver로 읽어 축소한 이미지를 JPEG 파일로 저장한다.
 */
public class ImageSaver {
	// Source URI의 이미지를 target URI에 target size로 저장한다. 
	public static boolean saveResized(Uri inUri, Uri outUri, int w, int h, Context context) {
		// Neither a placeholder nor an error image is given, since the decoded result is only
		// written to a file.
		DisplayRequest item = new DisplayRequest(inUri.toString(), w, h, null, null);
		BitmapDecoder decoder = BitmapDecoder.fromUri(item.url, context.getContentResolver());
		if (decoder.isValid()) {
			Bitmap bmp = decoder.decode(item);
			if (bmp != null) {
				OutputStream stream = null;
				try {
					// outUri is treated as a file path, so a content URI cannot be used as the
					// target here.
					stream = new FileOutputStream(outUri.getPath());
					// The image is written as JPEG at quality 90. The boolean returned by compress
					// is ignored, so true only means no IOException was thrown.
					bmp.compress(Bitmap.CompressFormat.JPEG, 90, stream);
					return true;
				}
				catch (IOException e) {
					return false;
				}
				finally {
					try {
						if (stream != null)
							stream.close();
					} catch (Exception ignored) {
					}
				}
			}
		}
		return false;
	}

	// Source URI의 이미지를 target URI에 가로, 세로 모두 target size로 저장한다. 
	public static boolean saveImage(Uri uri, Uri outUri, int maxOutSize, Context context) {
		// w and h are both maxOutSize, so decoding is bounded to a square box.
		return saveResized(uri, outUri, maxOutSize, maxOutSize, context);
	}
}
