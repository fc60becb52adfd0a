/*
 * Runs a Looper on its own thread and decodes camera preview frames there with ZXing, reporting to
 * the handler given at construction. Callers get the decode handler from getHandler, which blocks
 * until run has created it. Message 1, carrying a PreviewFrame, starts one decode attempt, which
 * replies with 8 and the Result, or with 2 when nothing was found. Message 4 stops the loop. Only
 * the framing rectangle of each frame is read, and only the formats listed in getDecodeFormats are
 * tried.
 */
package app.barcode;

import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.Collection;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

class DecodeThread extends Thread {
    private Handler resultHandler;
    private Handler decodeHandler;
    /**
     * Counted down once in run, after the decode handler exists; getHandler waits on it, and if
     * that wait is interrupted, getHandler can return null.
     */
    private final CountDownLatch handlerReady;

    public DecodeThread(Handler resultHandler) {
        this.resultHandler = resultHandler;
        this.handlerReady = new CountDownLatch(1);
    }

    public Handler getHandler()
    {
        try {
            handlerReady.await();
        } catch(Exception e) {
        }

        return decodeHandler;
    }

    @Override
    public void run()
    {
        Looper.prepare();
        decodeHandler = new DecodeHandler(resultHandler);
        handlerReady.countDown();

        // From here on, only the DecodeHandler holds the result handler.
        resultHandler = null;

        Looper.loop();
    }

    private static class DecodeHandler extends Handler {
        private Handler resultHandler;
        private MultiFormatReader reader;
        private boolean running;

        public DecodeHandler(Handler resultHandler) {
            this.resultHandler = resultHandler;
            this.running = true;

            // Limiting the reader to a fixed set of formats keeps it from trying every format on
            // each frame.
            Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>
                    (DecodeHintType.class);
            hints.put(DecodeHintType.POSSIBLE_FORMATS, getDecodeFormats());

            reader = new MultiFormatReader();
            reader.setHints(hints);
        }

        private void decode(PreviewFrame frame) {
            // Crops the luminance data to the framing rectangle, not mirrored. ZXing rejects a
            // crop that falls outside the frame's width and height.
            PlanarYUVLuminanceSource source =
                    new PlanarYUVLuminanceSource(frame.data, frame.width, frame.height,
                            frame.framingRect.left,
                            frame.framingRect.top,
                            frame.framingRect.width(),
                            frame.framingRect.height(),
                            false);

            BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));

            Result raw = null;
            try {
                // A frame with no readable barcode throws, which leaves raw null; reset runs
                // either way, so each frame starts with a fresh reader state.
                raw = reader.decodeWithState(bitmap);
            } catch(Exception e) {
            } finally {
                reader.reset();
            }

            // 8 = decoded, 2 = nothing found, request the next frame
            Message message = raw != null ? resultHandler.obtainMessage(8, raw) :
                    resultHandler.obtainMessage(2);

            message.sendToTarget();
        }

        @Override
        public void handleMessage(Message message)
        {
            // After message 4, every later message is ignored, including frames still queued.
            if(!running)
                return;

            switch (message.what) {
                case 1: // decode a preview frame
                    decode((PreviewFrame)message.obj);
                    break;
                case 4: // shut down
                    running = false;
                    Looper looper = Looper.myLooper();
                    if (looper != null)
                        looper.quit();
                    break;
            }
        }

        private Collection<BarcodeFormat> getDecodeFormats()
        {
            EnumSet<BarcodeFormat> decodeFormats = EnumSet.of(BarcodeFormat.UPC_A);
            decodeFormats.add(BarcodeFormat.UPC_E);
            decodeFormats.add(BarcodeFormat.EAN_13);
            decodeFormats.add(BarcodeFormat.EAN_8);
            decodeFormats.add(BarcodeFormat.RSS_14);
            decodeFormats.add(BarcodeFormat.CODE_39);
            decodeFormats.add(BarcodeFormat.CODE_93);
            decodeFormats.add(BarcodeFormat.CODE_128);
            decodeFormats.add(BarcodeFormat.ITF);
            decodeFormats.add(BarcodeFormat.CODABAR);
            decodeFormats.add(BarcodeFormat.QR_CODE);

            return decodeFormats;
        }
    }
}
