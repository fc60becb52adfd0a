/*
 * Runs BarcodeCaptureActivity against Robolectric's shadow camera and gives it one synthetic
 * preview frame. The frame holds a Code 128 barcode drawn by ZXing's writer, and the test checks
 * the text the activity returns. scan() builds the activity, fires the preview surface's callbacks
 * by hand and reads the camera out of private fields by reflection. It then answers autofocus if
 * asked, delivers the frame and waits for the activity to finish. The second test routes that
 * result back into a signed-in MainActivity whose product search requested the scan, and expects
 * the scanned product's detail page.
 */
package com.welviro.oetouch.ui;

import static com.welviro.oetouch.AppHarness.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.Code128Writer;
import com.maumeesupply.oetouch.R;
import com.welviro.oetouch.AppHarness;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import app.barcode.BarcodeResult;
import app.checkout.BasePageFragment;

@RunWith(RobolectricTestRunner.class)
public class BarcodeCaptureActivityTest {
    @Rule
    public AppHarness harness = new AppHarness();

    /**
     * Registers a back-facing camera, sets the camera feature and grants the camera permission, so
     * the activity can open a camera when its surface appears.
     */
    @Before
    public void setUp() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    @After
    public void tearDown() {
        // ShadowCamera's camera list is static, so it is cleared to keep cameras from leaking into
        // other tests.
        ShadowCamera.clearCameraInfo();
    }

    @Test
    public void previewFrameWithBarcodeReturnsItsText() throws Exception {
        // An empty intent runs the scanner on its own, with no caller to return to.
        ShadowActivity scanner = shadowOf(scan(new Intent(), "0012345678905"));

        assertEquals(Activity.RESULT_OK, scanner.getResultCode());
        assertEquals("0012345678905", BarcodeResult.fromIntent(scanner.getResultIntent()).getBarcode());
    }

    @Test
    public void scanFromProductSearchOpensTheScannedProduct() throws Exception {
        seedSignedInUser(CUSTOMER_USER, CUSTOMER_PASSWORD, CUSTOMER_TOKEN);
        MainActivity main = startApp().get();
        // The search info's capture flag makes the pushed ProductSearchPage request a scan. Idling
        // the main looper lets that request go out.
        ProductSearchPage.SearchInfo info = new ProductSearchPage.SearchInfo();
        info.setCaptureBarcode(true);
        ProductSearchPage search = new ProductSearchPage();
        search.setSearchInfo(info);
        main.getNavigator().push(search);
        shadowOf(Looper.getMainLooper()).idle();

        Intent scanRequest = null;
        // Drains every started activity and keeps the last one aimed at BarcodeCaptureActivity,
        // skipping any others the sign-in started.
        for (Intent next; (next = shadowOf(main).getNextStartedActivity()) != null; ) {
            if (next.getComponent() != null && BarcodeCaptureActivity.class.getName().equals(next.getComponent().getClassName()))
                scanRequest = next;
        }
        ShadowActivity scanner = shadowOf(scan(scanRequest, "670240102031"));
        // Hands the scanner's result code and intent back to main as the answer to that exact
        // request intent.
        shadowOf(main).receiveResult(scanRequest, scanner.getResultCode(), scanner.getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();

        BasePageFragment page = main.getNavigator().getCurrentPage();
        assertTrue(page instanceof ProductDetailPage);
        // The detail page loads the product asynchronously, so the test waits for its description
        // before checking the product number.
        await(() -> texts(page.getView()).contains("1/2 in. Brass Ball Valve, Full Port, Sweat"));
        assertEquals("Product #: 100210", ((TextView) page.getView().findViewById(R.id.epn_view)).getText().toString());
    }

    /** Runs the scanner until it finishes on a preview frame that shows the code. */
    private static BarcodeCaptureActivity scan(Intent intent, String code) throws Exception {
        // setup() takes the activity through create, start and resume, but Robolectric creates no
        // surface.
        BarcodeCaptureActivity activity = Robolectric.buildActivity(BarcodeCaptureActivity.class, intent).setup().get();

        SurfaceView preview = activity.findViewById(R.id.preview_view);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
        // Calling surfaceCreated on each registered callback by hand is what makes the activity
        // open the camera and start the preview.
        for (SurfaceHolder.Callback callback : holder.getCallbacks())
            callback.surfaceCreated(holder);

        // Reads the private fields "cameraManager" and "camera" by name, so renaming either field
        // breaks this helper.
        Object cameraManager = ReflectionHelpers.getField(activity, "cameraManager");
        Camera camera = ReflectionHelpers.getField(cameraManager, "camera");
        ShadowCamera shadowCamera = shadowOf(camera);
        assertTrue(shadowCamera.isPreviewing());
        // The autofocus callback is answered only when the activity asked for focus.
        if (shadowCamera.hasRequestedAutoFocus())
            shadowCamera.invokeAutoFocusCallback(true, camera);

        // The frame is built at the camera's own preview size, so its byte count matches what the
        // preview callback delivers.
        Camera.Size size = camera.getParameters().getPreviewSize();
        shadowCamera.invokePreviewCallback(frameWithBarcode(code, size.width, size.height));
        // Finishing is the sign that a frame was decoded and a result set, so the caller can read
        // the result right after.
        await(activity::isFinishing);
        return activity;
    }

    /** A grey NV21 preview frame with a Code 128 barcode drawn across its middle. */
    private static byte[] frameWithBarcode(String text, int width, int height) throws Exception {
        // Asks for a barcode a third of the frame wide and half as tall. The matrix may come back
        // at another size, so the offsets below use its actual width and height.
        BitMatrix bars = new Code128Writer().encode(text, BarcodeFormat.CODE_128, width / 3, height / 2);
        // NV21 has a full-size luma plane followed by interleaved chroma at a quarter of the pixel
        // count in pairs: 640x480 gives 307200 + 153600 = 460800 bytes.
        byte[] frame = new byte[width * height * 3 / 2];
        // Light luma over the whole picture, with chroma at the neutral 0x80 after it, gives a
        // plain light grey background.
        Arrays.fill(frame, 0, width * height, (byte) 0xE0);
        Arrays.fill(frame, width * height, frame.length, (byte) 0x80);
        // Centres the bars. With a 640-wide frame and a 213-wide matrix, left = (640 - 213) / 2 =
        // 213.
        int left = (width - bars.getWidth()) / 2;
        int top = (height - bars.getHeight()) / 2;
        for (int y = 0; y < bars.getHeight(); y++) {
            for (int x = 0; x < bars.getWidth(); x++) {
                // Only luma bytes are written, at row (top + y) and column (left + x), so set bars
                // turn dark on the grey.
                if (bars.get(x, y))
                    frame[(top + y) * width + left + x] = 0x10;
            }
        }
        return frame;
    }
}
