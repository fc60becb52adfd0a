package app.barcode;

import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;

import com.google.zxing.Result;

public class CaptureHandler extends Handler {
    private CameraManager cameraManager;
    private DecodeThread decodeThread;
    private BarcodeListener resultListener;

    /**
     * The decode thread is only created in start.
     */
    public CaptureHandler(BarcodeListener listener) {
        this.resultListener = listener;
        this.decodeThread = null;
    }

    public void start(CameraManager cm, SurfaceHolder holder) {
        // Stops any running decoder before starting a new one.
        stop();

        decodeThread = new DecodeThread(this);
        decodeThread.start();

        cameraManager = cm;
        cm.startPreview(holder);
        requestNextFrame();
    }

    /**
     * Waits at most 500 ms for the decoder, then drops queued results so none arrive after
     * stopping.
     */
    public void stop() {
        if (decodeThread == null)
            return;

        cameraManager.stopPreview();
        // 4 = shut the decoder down
        Message quit = decodeThread.getHandler().obtainMessage(4);
        quit.sendToTarget();
        try {
            decodeThread.join(500);
        } catch(Exception e) {
        }

        decodeThread = null;

        removeMessages(8);
        removeMessages(2);
    }

    @Override
    public void handleMessage(Message msg) {
        switch(msg.what) {
            // Keeps the scan loop going until something decodes.
            case 2: // no barcode found, try the next frame
                requestNextFrame();
                break;
            // No new frame is requested after a result, so scanning stops until start is called
            // again.
            case 8: // barcode decoded
                Result result = (Result)msg.obj;
                if(resultListener != null) {
                    String text = result.getText();
                    // The text is trimmed; a null text is passed on unchanged.
                    if(text != null)
                        text = text.trim();

                    resultListener.onBarcodeScanned(new BarcodeResult(text));
                }
                break;
        }
    }

    private void requestNextFrame() {
        // ask the camera for the next frame to decode and tell it the handler expected
        // to receive the image once it's ready
        cameraManager.requestPreviewFrame(decodeThread.getHandler());
    }

    public interface BarcodeListener {
        public void onBarcodeScanned(BarcodeResult result);
    }
}
