/*
 * Tests the settings page. Its switches save through SettingsStore as they change, and later pages
 * follow them; its location and printer spinners keep a printer choice. One test turns every
 * switch on, then checks the saved settings, the fingerprint flag, a product page with hidden
 * prices and a picker that turns typed text into capitals, and finally reopens settings to see the
 * switches still on. The other tests pick locations: one that has printers lists them and keeps
 * the pick, while one whose printer spinner shows the forms hint clears the kept printer and
 * disables the spinner.
 */
package app.checkout;

import android.os.Looper;
import android.support.v7.widget.SwitchCompat;
import android.widget.EditText;
import android.widget.Spinner;

import com.maumeesupply.oetouch.R;
import com.welviro.oetouch.AppHarness;
import com.welviro.oetouch.model.PrinterLocation;
import com.welviro.oetouch.model.SalespersonSettings;
import com.welviro.oetouch.model.SystemPrinter;
import com.welviro.oetouch.ui.MainActivity;
import com.welviro.oetouch.ui.ProductDetailPage;
import com.welviro.oetouch.ui.ProductPickerPage;

import app.sales.SettingsStore;
import security.FingerprintUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.welviro.oetouch.AppHarness.*;
import static com.welviro.oetouch.SignedInOrders.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {
    /**
     * The switch ids that the first test expects off when the page opens and then turns on one by
     * one.
     */
    private static final int[] SWITCHES = {R.id.price_switch, R.id.scan_switch, R.id.followup_switch,
            R.id.disp_cmts_switch, R.id.caps_switch, R.id.fingerprint_switch};

    @Rule
    public AppHarness harness = new AppHarness();

    private static SettingsFragment showSettings(MainActivity main) {
        SettingsFragment page = show(main, new SettingsFragment());
        Spinner locations = page.getView().findViewById(R.id.loc_picker);
        // Waits for the three printer locations to load asynchronously. The printer tests pick
        // indexes 1 and 2 from this spinner.
        await(() -> locations.getCount() == 3);
        return page;
    }

    private static void select(Spinner picker, int position) {
        // A spinner delivers its selection callback through a posted message, so the main looper
        // is idled to run the listener before the test reads what it saved.
        picker.setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void switchesAreKeptAndReadBackByThePagesThatUseThem() {
        MainActivity main = jordan().get();
        SettingsFragment settings = showSettings(main);
        for (int id : SWITCHES)
            assertFalse(((SwitchCompat) settings.getView().findViewById(id)).isChecked());

        // As a tap does: the switch's change listener saves the settings
        for (int id : SWITCHES)
            ((SwitchCompat) settings.getView().findViewById(id)).setChecked(true);

        // Each setChecked call has already saved the settings, so this load reads what the
        // listeners stored.
        SalespersonSettings saved = SettingsStore.loadSettings(main);
        assertTrue(saved.isHidePricing() && saved.isScanAsDescription() && saved.isPromptForFollowup()
                && saved.isDisplayItemComments() && saved.isAllCapsText());
        // The fingerprint switch is kept through FingerprintUtils rather than in
        // SalespersonSettings.
        assertTrue(FingerprintUtils.isFingerprintEnabled(main));

        // Pages opened afterwards follow them: prices hidden, text typed in capitals
        ProductDetailPage detail = new ProductDetailPage();
        detail.setProduct("100210", null, null);
        show(main, detail);
        // Once the detail page has loaded, it shows the hidden-price label in place of a price.
        await(() -> texts(detail.getView()).contains(main.getString(R.string.hidden_price_label)));

        ProductPickerPage picker = show(main, new ProductPickerPage());
        EditText search = picker.getView().findViewById(R.id.search_text_input);
        search.setText("ball valve");
        // Even text set in code comes back in capitals while the all-caps setting is on.
        assertEquals("BALL VALVE", search.getText().toString());

        SettingsFragment again = showSettings(main);
        for (int id : SWITCHES)
            assertTrue(((SwitchCompat) again.getView().findViewById(id)).isChecked());
    }

    @Test
    public void pickingALocationListsItsPrintersAndKeepsThePrinter() {
        MainActivity main = jordan().get();
        SettingsFragment settings = showSettings(main);
        Spinner locations = settings.getView().findViewById(R.id.loc_picker);
        Spinner printers = settings.getView().findViewById(R.id.printer_picker);
        assertEquals("Toledo Warehouse", ((PrinterLocation) locations.getItemAtPosition(2)).getName());
        // No location yet: only the placeholder, and nothing to pick
        assertEquals(1, printers.getCount());
        assertFalse(printers.isEnabled());

        select(locations, 2);
        // The placeholder stays at position 0 once the location's printers load, so the one
        // printer sits at position 1 and the count is 2.
        await(() -> printers.getCount() == 2 && printers.isEnabled());
        assertEquals("Warehouse Laser", ((SystemPrinter) printers.getItemAtPosition(1)).getName());
        select(printers, 1);
        // Picking the printer saves both the location id and the printer id.
        assertEquals("TOL", SettingsStore.loadSettings(main).getPrinterLocationId());
        assertEquals("TOL-LASER1", SettingsStore.loadSettings(main).getPrinterId());

        // Reopened, the page shows the kept choice
        SettingsFragment again = showSettings(main);
        Spinner printersAgain = again.getView().findViewById(R.id.printer_picker);
        await(() -> printersAgain.getCount() == 2);
        // Reopening restores location index 2 and printer index 1 from the saved ids.
        assertEquals(2, ((Spinner) again.getView().findViewById(R.id.loc_picker)).getSelectedItemPosition());
        assertEquals(1, printersAgain.getSelectedItemPosition());
    }

    @Test
    public void aLocationPrintingWithEclipseFormsTakesNoPrinterAndDropsTheKeptOne() {
        SalespersonSettings kept = new SalespersonSettings();
        kept.setPrinterLocationId("TOL");
        kept.setPrinterId("TOL-LASER1");
        // The choice is saved before the activity is built, so the page opens with that location
        // and printer already selected, and the wait for two printers confirms this.
        SettingsStore.saveSettings(org.robolectric.RuntimeEnvironment.getApplication(), kept);

        MainActivity main = jordan().get();
        SettingsFragment settings = showSettings(main);
        Spinner locations = settings.getView().findViewById(R.id.loc_picker);
        Spinner printers = settings.getView().findViewById(R.id.printer_picker);
        await(() -> printers.getCount() == 2);

        select(locations, 1);
        // Picking location index 1 replaces the printer list with the forms hint. The spinner is
        // then disabled, the saved location changes and the kept printer id is cleared to empty.
        await(() -> ((SystemPrinter) printers.getItemAtPosition(0)).getName().equals(main.getString(R.string.hint_ecl_forms)));
        assertFalse(printers.isEnabled());
        assertEquals("MAU", SettingsStore.loadSettings(main).getPrinterLocationId());
        assertEquals("", SettingsStore.loadSettings(main).getPrinterId());
    }
}
