/*
 * Opens a camera, works out a centred on-screen scan rectangle and its match in preview
 * coordinates, and hands single preview frames to a Handler on request. Calls must come in order:
 * open (which first closes any earlier camera, then sets the rectangles and focus mode), then
 * startPreview with a surface, then requestPreviewFrame for each frame wanted. Each request
 * registers a one-shot callback, sometimes after an autofocus. onPreviewFrame posts message 1 with
 * a PreviewFrame and then clears the handler, so one request yields at most one frame. close stops
 * the preview and releases the camera.
 */
package app.barcode;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Build;
import android.os.Handler;
import android.view.SurfaceHolder;

import com.welviro.sdk.util.UIUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/* Wraps the Camera service object. Preview-sized images are used for both preview and decoding.
 */
public class CameraManager implements Camera.PreviewCallback, Camera.AutoFocusCallback {
    private Context context;

    private Camera camera;
    private Camera.Size previewSize;
    /**
     * True only when the focus mode in effect is auto or macro, the modes that focus only when
     * autoFocus is called.
     */
    private boolean autoFocus;
    private boolean previewing;
    private Rect framingRect;
    private Rect framingRectInPreview;
    /**
     * Time of the last autofocus in milliseconds, used to allow at most one autofocus per 2000 ms.
     */
    private long lastAutoFocusTime;
    /**
     * Target for the next frame; it is cleared after delivery and by stopPreview, and
     * onPreviewFrame does nothing while it is null.
     */
    private Handler previewHandler;

    public CameraManager(Context context) {
        this.context = context;
    }

    /**
     * Applies the first preferred mode the camera supports; when none matches, the current mode is
     * kept and no parameters are set. A null list of supported modes counts as empty.
     */
    private void applyFocusMode(Camera.Parameters parameters) {
        List<String> preferredModes = getPreferredFocusModes();
        List<String> availableModes = parameters.getSupportedFocusModes();
        if (availableModes == null)
            availableModes = Collections.emptyList();

        // pick the first preferred mode that is available
        String focusMode = null;
        for (String mode : preferredModes) {
            if (availableModes.contains(mode)) {
                focusMode = mode;
                break;
            }
        }

        if (focusMode != null) {
            parameters.setFocusMode(focusMode);
            camera.setParameters(parameters);
        }

        String current = parameters.getFocusMode();
        this.autoFocus = Camera.Parameters.FOCUS_MODE_AUTO.equals(current)
                || Camera.Parameters.FOCUS_MODE_MACRO.equals(current);
        // Reset to 0 so the first frame request after open autofocuses at once, since the current
        // time minus 0 is far above 2000.
        this.lastAutoFocusTime = 0;
    }

    private void updateFramingRect() {
        if(camera == null)
            return;

        Camera.Parameters params = camera.getParameters();
        Point windowSize = UIUtils.getScreenSize(context);

        previewSize = params.getPreviewSize();

        // Each side is 5/8 of the screen, clamped to 240 to 600 wide and 240 to 400 high. On a
        // 1080x1920 screen the width 675 clamps to 600 and the height 1200 to 400, so left = 240,
        // top = 760, and the rect is (240, 760, 840, 1160).
        int width = windowSize.x * 5 / 8;
        width = Math.max(width, 240); // minimum size
        width = Math.min(width, 600); // maximum size

        int height = windowSize.y * 5 / 8;
        height = Math.max(height, 240);
        height = Math.min(height, 400);

        int left = (windowSize.x - width) / 2;
        int top = (windowSize.y - height) / 2; // center it
        framingRect = new Rect(left, top, left + width, top + height);

        framingRectInPreview = new Rect();
        // Scales each edge along its own axis by the preview-to-screen ratio, multiplying before
        // the integer division. With a 1280-wide preview, left 240 becomes 240*1280/1080 = 284.
        framingRectInPreview.left = framingRect.left * previewSize.width / windowSize.x;
        framingRectInPreview.right = framingRect.right * previewSize.width / windowSize.x;
        framingRectInPreview.top = framingRect.top * previewSize.height / windowSize.y;
        framingRectInPreview.bottom = framingRect.bottom * previewSize.height / windowSize.y;

        applyFocusMode(params);
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private List<String> getPreferredFocusModes() {
        List<String> result = new ArrayList<>();
        result.add(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        result.add(Camera.Parameters.FOCUS_MODE_AUTO);
        result.add(Camera.Parameters.FOCUS_MODE_MACRO);
        result.add(Camera.Parameters.FOCUS_MODE_EDOF);
        result.add(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);

        return result;
    }

    /**
     * Any exception from the feature check or the camera count is treated as no camera.
     */
    public static boolean isCameraAvailable(Context context) {
        boolean result;
        try {
            result = context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)
                    && CameraManager.countCameras() > 0;
        } catch(Exception e) {
            result = false;
        }

        return result;
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    private Camera openCamera(int facing) {
        int numCameras = Camera.getNumberOfCameras();
        if (numCameras == 0)
            return null;

        if (facing < 0)
            return Camera.open();

        int cameraIndex = 0;
        while (cameraIndex < numCameras) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(cameraIndex, info);
            if (info.facing == facing)
                break;

            cameraIndex++;
        }

        // no camera with the requested facing
        if (cameraIndex >= numCameras)
            cameraIndex = -1;

        return cameraIndex >= 0 ?
                Camera.open(cameraIndex) : Camera.open();
    }

    /**
     * Returns whether a camera is now held; an exception while opening or measuring closes
     * everything again.
     */
    public boolean open(int cameraFacing) {
        close();

        if (!hasCamera())
            return false;

        try {
            camera = openCamera(cameraFacing);
            updateFramingRect();
        } catch (Exception e) {
            close();
        }

        return camera != null;
    }

    public void close() {
        if (camera != null) {
            stopPreview();
            try {
                camera.release();
            } catch (Exception e) {
                // ignore
            }

            camera = null;
        }
    }

    /**
     * Does nothing unless a preview is running. With autoFocus on and more than 2000 ms since the
     * last one, focusing runs first and onAutoFocus then registers the frame callback, whether
     * focusing succeeded or not.
     */
    public void requestPreviewFrame(Handler handler) {
        if (previewing) {
            this.previewHandler = handler;
            long current = System.currentTimeMillis();
            if (autoFocus && current - lastAutoFocusTime > 2000) {
                lastAutoFocusTime = current;
                camera.autoFocus(this);
            } else
                camera.setOneShotPreviewCallback(this);
        }
    }

    @Override
    public void onAutoFocus(boolean success, Camera camera) {
        this.camera.setOneShotPreviewCallback(this);
    }

    /**
     * Exceptions are swallowed and previewing stays false, so later frame requests do nothing.
     */
    public void startPreview(SurfaceHolder holder) {
        if (camera == null)
            return;

        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
            previewing = true;
        } catch (Exception e) {
        }
    }

    /**
     * Clearing the handler drops a frame that arrives after the stop.
     */
    public void stopPreview() {
        if (!previewing)
            return;

        previewing = false;
        previewHandler = null;

        if (camera != null) {
            if (autoFocus)
                try {
                    camera.cancelAutoFocus();
                } catch (Exception e) {
                    // ignore
                }

            camera.stopPreview();
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // previewSize is only set in updateFramingRect, so no frame is sent before a successful
        // open.
        if (previewSize != null && previewHandler != null) {
            PreviewFrame frame = new PreviewFrame();
            frame.data = data;
            frame.width = previewSize.width;
            frame.height = previewSize.height;
            frame.framingRect = framingRectInPreview;

            // hand the frame to the decoding handler (1 = decode request)
            previewHandler.obtainMessage(1, frame).sendToTarget();
            // Cleared so that a stray callback cannot post a second frame for the same request.
            previewHandler = null;
        }
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    private static int countCameras() {
        return Camera.getNumberOfCameras();
    }

    public Rect getFramingRect() {
        return framingRect;
    }

    public boolean hasCamera() {
        return isCameraAvailable(context);
    }
}
