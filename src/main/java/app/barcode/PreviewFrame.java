package app.barcode;

import android.graphics.Rect;

/**
 * One preview image handed from the camera to the decoder: YUV data of the preview size and the
 * part of it under the viewfinder.
 */
class PreviewFrame {
    byte[] data;
    int width;
    int height;
    /**
     * A sub-area of the width by height preview, as the class comment describes.
     */
    Rect framingRect;
}
