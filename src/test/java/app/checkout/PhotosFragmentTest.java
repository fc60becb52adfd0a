/*
 * Tests the photo page, which takes a product photo with the camera app, records it in the app's
 * photos content provider and sends it to the server. The main test writes real JPEG bytes to the
 * output URI named in the capture intent and reports RESULT_OK. It then waits for the provider row
 * to be marked uploaded and fetches the image back from the platform's product image path to
 * compare it byte for byte. A cancelled capture removes the pending row, and a user who may not
 * upload finds both photo buttons disabled.
 */
package app.checkout;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.widget.EditText;

import com.maumeesupply.oetouch.R;
import com.welviro.oetouch.AppHarness;
import com.welviro.oetouch.provider.ProviderContract;
import com.welviro.oetouch.ui.MainActivity;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import miralia.sdk.core.NovoSdk;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import static com.welviro.oetouch.AppHarness.*;
import static com.welviro.oetouch.SignedInOrders.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PhotosFragmentTest {
    @Rule
    public AppHarness harness = new AppHarness();

    /**
     * The file provider keeps each authority's roots for the process; every test has a data
     * directory of its own, as a fresh process would.
     */
    @Before
    public void forgetFileProviderRoots() throws Exception {
        // getDeclaredField throws NoSuchFieldException if FileProvider has no field by this name,
        // which fails the test before it starts.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    private static PhotosFragment showPhotos(MainActivity main, String productId) {
        // The product id is typed in after show returns, because the page's view only exists from
        // then on.
        PhotosFragment page = show(main, new PhotosFragment());
        ((EditText) page.getView().findViewById(R.id.prd_id_input)).setText(productId);
        return page;
    }

    /** The photos rows as "product uploaded". */
    private static String photoRows(MainActivity main) {
        // Each row becomes "product uploaded;" in _id order, so the whole table compares as one
        // string. For example, one uploaded photo gives "100210 1;" and an empty table gives "".
        StringBuilder rows = new StringBuilder();
        try (Cursor c = main.getContentResolver().query(ProviderContract.PhotosContract.contentUri,
                new String[]{"product_id", "uploaded"}, null, null, "_id")) {
            while (c.moveToNext())
                rows.append(c.getString(0)).append(' ').append(c.getInt(1)).append(';');
        }
        return rows.toString();
    }

    private static byte[] jpeg() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // ImageIO encodes a blank 16 by 12 RGB image, which gives real JPEG bytes for both the
        // content type check and the byte comparison.
        ImageIO.write(new BufferedImage(16, 12, BufferedImage.TYPE_INT_RGB), "jpg", out);
        return out.toByteArray();
    }

    @Test
    public void aPhotoTakenForAProductIsSentAndServedBack() throws Exception {
        MainActivity main = dana().get();
        PhotosFragment page = showPhotos(main, "100210");
        page.getView().findViewById(R.id.take_photo_btn).performClick();

        // The camera app writes the photo where it is asked to
        ShadowActivity.IntentForResult camera = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The photo must go to the URI the page supplied in EXTRA_OUTPUT, since the result
        // delivered below carries no data intent.
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        byte[] photo = jpeg();
        try (OutputStream out = main.getContentResolver().openOutputStream(output)) {
            out.write(photo);
        }
        // Delivers RESULT_OK for the recorded capture intent, as the camera app would after a
        // successful shot.
        shadowOf(main).receiveResult(camera.intent, Activity.RESULT_OK, null);

        // The row's uploaded value moves from 0 to 1 only once the send succeeds, and the page
        // then shows the product id next to "Sent".
        await(() -> photoRows(main).equals("100210 1;"));
        await(() -> texts(page.getView()).containsAll(List.of("100210", "Sent")));

        HttpURLConnection get = (HttpURLConnection) new URL(NovoSdk.getConfiguration().getPlatformUrl() + "/images/product/100210").openConnection();
        try (InputStream in = get.getInputStream()) {
            assertEquals("image/jpeg", get.getContentType());
            assertArrayEquals(photo, in.readAllBytes());
        }
    }

    @Test
    public void aPhotoTheCameraDidNotReturnLeavesNoRow() {
        MainActivity main = dana().get();
        PhotosFragment page = showPhotos(main, "100210");
        page.getView().findViewById(R.id.take_photo_btn).performClick();
        // Clicking the button already inserts a row with uploaded set to 0, before any camera
        // result comes back.
        assertEquals("100210 0;", photoRows(main));

        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        // A cancelled result deletes that pending row, leaving the table empty.
        assertEquals("", photoRows(main));
    }

    @Test
    public void aUserWhoMayNotUploadImagesCannotSendPhotos() {
        MainActivity main = jordan().get();
        PhotosFragment page = showPhotos(main, "100210");
        // For this session's user, both the take and the pick buttons are disabled, and the page
        // shows the not-allowed message.
        assertFalse(page.getView().findViewById(R.id.take_photo_btn).isEnabled());
        assertFalse(page.getView().findViewById(R.id.pick_photo_btn).isEnabled());
        await(() -> texts(page.getView()).contains(main.getString(R.string.msg_photos_not_allowed)));
    }
}
