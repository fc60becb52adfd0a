/*
 * Drives the app's scanner code the way the scanner service does, with broadcasts delivered on
 * Robolectric's main looper. A scan broadcast must open the product search with the matching
 * product. Version and status broadcasts received while the app runs must appear on the scanner
 * settings page opened afterwards. The reset button must send profile configuration broadcasts.
 * The harness rule gives each test a fresh signed-in process, and the static device info is
 * cleared after each test because it outlives a single run.
 */
package app.scanner;

import static com.welviro.oetouch.AppHarness.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.maumeesupply.oetouch.R;
import com.welviro.oetouch.AppHarness;
import com.welviro.oetouch.model.Product;
import com.welviro.oetouch.ui.ProductSearchPage;
import com.welviro.oetouch.ui.MainActivity;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import app.checkout.BasePageFragment;
import app.checkout.ScannerConfigFragment;

@RunWith(RobolectricTestRunner.class)
public class DataWedgeScannerTest {
    @Rule
    public AppHarness harness = new AppHarness();

    /** The device info outlives the test like the rest of the process state; a new process has none. */
    @After
    public void forgetDeviceInfo() {
        // Without this, the version and status stored by one test would show on the settings page
        // of the next.
        ReflectionHelpers.setStaticField(DataWedgeScanner.class, "deviceInfo", null);
    }

    private static MainActivity start() {
        // Seeding a cached, licensed user before the launcher starts lets the app open its main
        // pages instead of the sign-in flow.
        seedSignedInUser(CUSTOMER_USER, CUSTOMER_PASSWORD, CUSTOMER_TOKEN);
        return startApp().get();
    }

    private static void broadcast(Intent intent) {
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        // `sendBroadcast` only queues delivery to receivers on the main thread, so the looper is
        // idled to run them before the test looks at the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void scanBroadcastSearchesTheProducts() {
        MainActivity activity = start();

        // The app's own scan action, carrying the barcode as the data string extra.
        broadcast(new Intent("com.welviro.oetouch.zebra.ACTION")
                .putExtra("com.symbol.datawedge.data_string", "670240102031"));

        BasePageFragment page = activity.getNavigator().getCurrentPage();
        assertTrue(page instanceof ProductSearchPage);
        ListView list = page.getView().findViewById(R.id.list_view);
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        // The barcode must match exactly one product, and it must be the product with id "100210".
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("100210", ((Product) list.getAdapter().getItem(0)).getProductId());
    }

    @Test
    public void pageShowsScannerStatusAndReconfigures() {
        MainActivity activity = start();
        Bundle version = new Bundle();
        version.putString("DATAWEDGE", "8.2.60");
        version.putStringArray("SCANNER_FIRMWARE", new String[]{"PAAFNS00-001-R05"});
        // The version answer arrives as a result broadcast with a bundle holding the service
        // version and the scanner firmware array.
        broadcast(new Intent("com.symbol.datawedge.api.RESULT_ACTION")
                .putExtra("com.symbol.datawedge.api.RESULT_GET_VERSION_INFO", version));
        Bundle status = new Bundle();
        status.putString("NOTIFICATION_TYPE", "SCANNER_STATUS");
        status.putString("STATUS", "WAITING");
        // The status arrives as a scanner-status notification.
        broadcast(new Intent("com.symbol.datawedge.api.NOTIFICATION_ACTION")
                .putExtra("com.symbol.datawedge.api.NOTIFICATION", status));

        // The page is opened only after both broadcasts, so its fields must come from stored
        // device info, not from live delivery.
        activity.getNavigator().push(new ScannerConfigFragment());
        shadowOf(Looper.getMainLooper()).idle();
        View view = activity.getNavigator().getCurrentPage().getView();

        assertEquals("PAAFNS00-001-R05", text(view, R.id.scanner_info));
        assertEquals("WAITING", text(view, R.id.scanner_status));
        assertEquals("8.2.60", text(view, R.id.datawedge_info));
        // The profile field shows the profile name the app configures.
        assertEquals("OETouch", text(view, R.id.datawedge_prof));

        // Broadcasts sent during app start may already include profile configurations, so the test
        // counts them first and expects exactly three more after the click.
        int before = setConfigCount();
        view.findViewById(R.id.datawedge_reset).performClick();
        assertEquals(before + 3, setConfigCount());
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static int setConfigCount() {
        int count = 0;
        // Robolectric keeps every broadcast sent in this test, including the test's own. Only
        // action broadcasts whose configuration bundle names the app's profile are counted.
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            Bundle profile = sent.getBundleExtra("com.symbol.datawedge.api.SET_CONFIG");
            if ("com.symbol.datawedge.api.ACTION".equals(sent.getAction()) && profile != null
                    && "OETouch".equals(profile.getString("PROFILE_NAME")))
                count++;
        }
        return count;
    }
}
