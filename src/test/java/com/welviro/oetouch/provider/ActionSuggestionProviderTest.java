/*
 * Queries ActionSuggestionProvider through a ContentResolver and flattens each cursor row into
 * "text | action | data", so the tests can compare the search box's suggestions as plain strings.
 * The rows depend on the path ("orders" or "products"), on whether the device reports a camera,
 * and on any typed text after the query segment. The last test goes the other way: it sends the
 * suggestions' action intents to a signed-in MainActivity and checks that the scanner starts, the
 * advanced search page opens and a comment line lands in the cart.
 */
package com.welviro.oetouch.provider;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.hardware.Camera;
import android.net.Uri;

import androidx.test.platform.app.InstrumentationRegistry;

import app.barcode.BarcodeResult;
import com.welviro.oetouch.managers.CartManager;
import com.welviro.oetouch.ui.BarcodeCaptureActivity;
import com.welviro.oetouch.ui.MainActivity;
import com.welviro.oetouch.ui.OrderSearchAdvPage;
import com.welviro.oetouch.ui.ProductDetailPage;
import com.welviro.oetouch.SignedInOrders;
import com.welviro.oetouch.ui.SignedInShop;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;

import static com.welviro.oetouch.AppHarness.await;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActionSuggestionProviderTest {
    /**
     * The query URIs are built on this authority, so it has to match the one setupContentProvider
     * registers below.
     */
    private static final String AUTHORITY = "com.maumeesupply.oetouch.provider.suggestedActions";

    @Rule
    public SignedInShop shop = new SignedInShop();

    /**
     * A scan suggestion needs both the camera feature flag and a registered camera. The test
     * without a camera leaves both unset, and the scan row is then absent.
     */
    private static void withCamera() {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
    }

    /** The rows the search box would show for the path: "text | action | data". */
    private static List<String> suggestions(String path) {
        // The provider is set up again on each call, because one test calls suggestions() twice.
        Robolectric.setupContentProvider(ActionSuggestionProvider.class, AUTHORITY);
        Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver()
                .query(Uri.parse("content://" + AUTHORITY + "/" + path), null, null, null, null);
        List<String> rows = new ArrayList<>();
        // getColumnIndex returns -1 for a column the cursor lacks, so rows without intent data, or
        // with null data, get only two parts. The typed-text row is the only one here that has a
        // third.
        while (cursor.moveToNext()) {
            int data = cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_INTENT_DATA);
            rows.add(cursor.getString(cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1)) + " | "
                    + cursor.getString(cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_INTENT_ACTION))
                    + (data >= 0 && cursor.getString(data) != null ? " | " + cursor.getString(data) : ""));
        }
        cursor.close();
        return rows;
    }

    @Test
    public void emptySearchBoxOffersScanAndAdvancedSearch() {
        withCamera();

        // An empty query on the orders path gives the scan row first, then advanced search, both
        // with the longer action prefix.
        assertEquals(List.of("Scan Using Camera | com.welviro.oetouch.actions.scan_barcode",
                        "Advanced Search | com.welviro.oetouch.actions.advanced_search"),
                suggestions("orders/" + SearchManager.SUGGEST_URI_PATH_QUERY));
    }

    @Test
    public void typedTextIsOfferedAsAComment() {
        withCamera();

        // On the products path the text after the query segment becomes the comment row's intent
        // data. The scan action there uses the shorter prefix.
        assertEquals(List.of("Scan Using Camera | com.welviro.actions.scan_barcode",
                        "Add as Comment | com.welviro.actions.add_as_cmt | copper elbow"),
                suggestions("products/" + SearchManager.SUGGEST_URI_PATH_QUERY + "/copper elbow"));
        // Without text there is nothing to add as a comment
        assertEquals(List.of("Scan Using Camera | com.welviro.actions.scan_barcode"),
                suggestions("products/" + SearchManager.SUGGEST_URI_PATH_QUERY));
    }

    @Test
    public void withoutACameraThereIsNoScan() {
        assertEquals(List.of("Advanced Search | com.welviro.oetouch.actions.advanced_search"),
                suggestions("orders/" + SearchManager.SUGGEST_URI_PATH_QUERY));
    }

    @Test
    public void pickedSuggestionsScanOpenTheAdvancedSearchAndAddAComment() {
        // Drains every activity the sign-in started for a result, such as the ship-to picker, so
        // that the next one taken is the scanner started by the suggestion.
        MainActivity main = shop.start();
        while (shadowOf(main).getNextStartedActivityForResult() != null) ; // the sign-in's ship-to picker

        // A picked suggestion reaches the searchable activity as an intent with its action
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(main, new Intent("com.welviro.actions.scan_barcode"));
        // Peeking waits without consuming the request, and the following call then takes it.
        await(() -> shadowOf(main).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult scan = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(BarcodeCaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
        // Returns a scan result for that request, which should move the navigator to the product's
        // detail page.
        shadowOf(main).receiveResult(scan.intent, Activity.RESULT_OK, new BarcodeResult("670240102031").toIntent());
        SignedInOrders.awaitPage(main, ProductDetailPage.class);
        // The other scan action does the same
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(main, new Intent("com.welviro.oetouch.actions.scan_barcode"));
        await(() -> shadowOf(main).peekNextStartedActivityForResult() != null);

        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(main, new Intent("com.welviro.oetouch.actions.advanced_search"));
        SignedInOrders.awaitPage(main, OrderSearchAdvPage.class);

        // The comment text travels as the intent's data URI, the same way the suggestion row
        // carries it.
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(main,
                new Intent("com.welviro.actions.add_as_cmt", Uri.parse("copper elbow")));
        // The cart is written asynchronously, so the test waits for a line before reading the
        // first one.
        await(() -> !CartManager.getCartItems(main.getContentResolver()).isEmpty());
        CartManager.CartItem line = CartManager.getCartItems(main.getContentResolver()).get(0);
        assertEquals("copper elbow", line.productDescription);
        // A comment line has a description but no product id and a quantity of zero.
        assertNull(line.productId);
        assertEquals(0, line.orderQuantity);
    }
}
