/*
 * Tests BluetoothScannerConfigFragment against CompanionService. One test installs the companion
 * package and attaches a scanner, then expects the page to list the scanner's model, version and
 * battery and to open ScannerResetFragment from the reset row. The other leaves the companion
 * uninstalled and expects an error message with a button that opens the companion's store listing.
 * Each test starts the app and reconnects the capture service before pushing the page, and the
 * @After step detaches the scanner and stops the companion so nothing carries into the next test.
 */
package app.checkout;

import static com.welviro.oetouch.AppHarness.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belvomex.capture.android.Capture;
import com.belvomex.capture.android.CaptureService;
import com.belvomex.capture.client.CompanionService;
import com.belvomex.capture.types.Version;
import com.maumeesupply.oetouch.R;
import com.welviro.oetouch.AppHarness;
import com.welviro.oetouch.ui.MainActivity;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BluetoothScannerConfigFragmentTest {
    /**
     * One id is used to attach the scanner in the test and to detach it afterwards.
     */
    private static final String SCANNER = "00:06:66:A1:B2:C3";

    @Rule
    public AppHarness harness = new AppHarness();

    @After
    public void stopCompanion() {
        // The scanner is detached before the companion stops; detaching an id never attached, as
        // in the second test, is still called.
        CompanionService.detachDevice(SCANNER);
        CompanionService.stop();
    }

    /**
     * The app connects to the scanner service when it comes to the foreground; the capture
     * singleton outlives Robolectric's per-test application, so it is reconnected the way the app
     * itself restarts it.
     */
    private static MainActivity startAndConnect() {
        seedSignedInUser(CUSTOMER_USER, CUSTOMER_PASSWORD, CUSTOMER_TOKEN);
        MainActivity activity = startApp().get();
        Capture.restart(RuntimeEnvironment.getApplication());
        // Idling the main looper lets the reconnection's queued callbacks run before the page is
        // shown.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static BasePageFragment showScannerPage(MainActivity activity) {
        // Idling after the push lets the page's transaction commit, so getCurrentPage returns it
        // with its view created.
        activity.getNavigator().push(new BluetoothScannerConfigFragment());
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getNavigator().getCurrentPage();
    }

    @Test
    public void listsTheScannersTheServiceReportsAndOpensReset() {
        PackageInfo companion = new PackageInfo();
        companion.packageName = CaptureService.COMPANION_PACKAGE;
        companion.applicationInfo = new ApplicationInfo();
        companion.applicationInfo.packageName = CaptureService.COMPANION_PACKAGE;
        // Registers the companion with the shadow package manager so the app sees it as installed.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(companion);
        CompanionService.attachDevice(SCANNER, "Scanner S740", new Version(1, 4, 2, 7), 85);

        MainActivity activity = startAndConnect();
        BasePageFragment page = showScannerPage(activity);

        ListView list = page.getView().findViewById(R.id.list_view);
        ListAdapter adapter = list.getAdapter();
        View row = null;
        View reset = null;
        // Rows are built straight from the adapter, so they are found whether or not the ListView
        // has laid them out; if several match, the last wins.
        for (int i = 0; i < adapter.getCount(); i++) {
            View v = adapter.getView(i, null, list);
            if (v.findViewById(R.id.model_view) != null)
                row = v;
            if (v.findViewById(R.id.reset_scanner_btn) != null)
                reset = v;
        }
        assertEquals("Scanner S740", ((TextView) row.findViewById(R.id.model_view)).getText().toString());
        assertEquals("1.4.2.7", ((TextView) row.findViewById(R.id.version_view)).getText().toString());
        assertEquals("85%", ((TextView) row.findViewById(R.id.bat_lvl_view)).getText().toString());

        reset.findViewById(R.id.reset_scanner_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getNavigator().getCurrentPage() instanceof ScannerResetFragment);
    }

    @Test
    public void withoutTheCompanionOffersToInstallIt() {
        MainActivity activity = startAndConnect();
        BasePageFragment page = showScannerPage(activity);

        TextView error = page.getView().findViewById(R.id.error_msg);
        View install = page.getView().findViewById(R.id.play_store_btn);
        assertEquals(activity.getString(R.string.scanner_no_companion), error.getText().toString());
        // With no companion installed, the install button is shown alongside the error text.
        assertEquals(View.VISIBLE, install.getVisibility());

        // Drains activities started earlier so the next one read is the one the install button
        // starts.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // activities the start opened
        }
        install.performClick();
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store is opened with a market URI naming the companion package.
        assertEquals("market://details?id=" + CaptureService.COMPANION_PACKAGE, store.getDataString());
    }
}
