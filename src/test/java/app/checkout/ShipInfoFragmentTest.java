/*
 * Drives the checkout ship-info page through Robolectric and checks what reaches the stored order.
 * Each test signs in through a fixture, puts a ball valve in the cart and reaches the page, then
 * fills or reads its fields. The first test carries the entries through the notes editor, the
 * review page and the address editor before reading the saved order row. The others cover loading
 * a saved order, the buyer spinner shown to an employee, and refusal of an empty PO. After every
 * navigation the test fetches the current page through awaitPage, so assertions run against the
 * page actually shown.
 */
package app.checkout;

import android.content.ContentValues;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.maumeesupply.oetouch.R;
import com.welviro.oetouch.AppHarness;
import com.welviro.oetouch.managers.OrderManager;
import com.welviro.oetouch.model.Address;
import com.welviro.oetouch.model.AuthorizedBuyer;
import com.welviro.oetouch.model.OrderSubmittal;
import com.welviro.oetouch.ui.CheckoutReviewPage;
import com.welviro.oetouch.ui.MainActivity;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import static com.welviro.oetouch.AppHarness.*;
import static com.welviro.oetouch.SignedInOrders.*;
import static com.welviro.oetouch.ui.CheckoutHarness.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShipInfoFragmentTest {
    @Rule
    public AppHarness harness = new AppHarness();

    @Test
    public void shipInfoAddressAndNotesAreKeptInTheOrderData() {
        // The fourth argument picks the account location; the city asserted at the end is never
        // typed and arrives with the ship-to address loaded for this account.
        MainActivity main = signedInAt(CUSTOMER_USER, CUSTOMER_PASSWORD, CUSTOMER_TOKEN, "Harbor Plumbing - Perrysburg Yard").get();
        addToCart("Ball Valve", 1);
        ShipInfoFragment page = openCheckout(main);
        // A customer's own name orders, though its account has authorized buyers
        assertEquals(View.GONE, view(page, R.id.cnt_name_spinner).getVisibility());
        EditText name = view(page, R.id.cnt_name_input);
        assertTrue(name.isShown());
        assertEquals("Jordan Miller", name.getText().toString());

        ((EditText) view(page, R.id.po_input)).setText("PO-4471");
        ((EditText) view(page, R.id.rel_input)).setText("R2");
        Calendar required = new GregorianCalendar(2027, Calendar.MARCH, 15);
        // The date goes straight to the page's date callback under the picker's tag, skipping the
        // picker dialog; the second test looks for that same tag.
        page.onDateSelected("INSTRS_REQ_DT", required);
        select(view(page, R.id.ship_via_picker), "WILL CALL");
        select(view(page, R.id.ship_br_picker), "TOL");
        ((EditText) view(page, R.id.cnt_phone_input)).setText("419-555-0199");
        ((EditText) view(page, R.id.cnt_email_input)).setText("yard@harborplumbing.example");

        // The instructions editor, then on to the review
        page.onOptionsItemSelected(new RoboMenuItem(R.id.menu_edit_instrs));
        CheckoutNotesFragment notes = awaitPage(main, CheckoutNotesFragment.class);
        ((EditText) view(notes, R.id.instrs_input)).setText("Hold for pick up");
        main.getNavigator().navigateBack();
        // Fetched again after navigateBack, since the earlier reference need not be the page now
        // shown.
        page = awaitPage(main, ShipInfoFragment.class);
        view(page, R.id.next_btn).performClick();

        // The address, from the ship-to card of the review
        CheckoutReviewPage review = awaitPage(main, CheckoutReviewPage.class);
        ListView lines = view(review, R.id.list_view);
        // The click targets position 1, the ship-to card, so the review rows must be bound first;
        // this order's review reaches at least four.
        await(() -> lines.getCount() >= 4);
        lines.performItemClick(null, 1, lines.getAdapter().getItemId(1));
        CheckoutAddressFragment address = awaitPage(main, CheckoutAddressFragment.class);
        // Waits for the loaded address to fill the city, so the typed first line goes into a
        // filled form rather than one still loading.
        await(() -> ((EditText) view(address, R.id.city_input)).getText().length() > 0);
        ((EditText) view(address, R.id.addr_line1_input)).setText("9810 Fremont Pike, Dock 3");
        main.getNavigator().navigateBack();
        awaitPage(main, CheckoutReviewPage.class);

        // Polls until the row carries the last edit, the address override; every other field is
        // then read from that one row.
        await(() -> orderRow() != null && "9810 Fremont Pike, Dock 3".equals(orderRow().getAsString("st_addr1_ovrd")));
        ContentValues row = orderRow();
        assertEquals("PO-4471", row.getAsString("customer_po"));
        assertEquals("R2", row.getAsString("release_number"));
        // The required date is stored as epoch milliseconds, so it matches the Calendar's own time
        // value in the default time zone.
        assertEquals(required.getTimeInMillis(), (long) row.getAsLong("required_dt"));
        assertEquals("WILL CALL", row.getAsString("ship_via"));
        assertEquals("TOL", row.getAsString("ship_branch"));
        assertEquals("Hold for pick up", row.getAsString("ship_instructions"));
        assertEquals("419-555-0199", row.getAsString("orderby_phone_ovrd"));
        assertEquals("yard@harborplumbing.example", row.getAsString("orderby_email_ovrd"));
        // Only the first line was typed; the city override keeps the value loaded into the form.
        assertEquals("Perrysburg", row.getAsString("st_city_ovrd"));
    }

    @Test
    public void requiredDateWaitsForTheOrderAndASavedNoneLoadsAsNone() {
        MainActivity main = jordan().get();
        addToCart("Ball Valve", 1);
        // A saved order with an empty address and a ship-via but no required date, so the page has
        // something to load.
        OrderSubmittal saved = new OrderSubmittal();
        saved.setShippingAddress(new Address());
        saved.setShipVia("WILL CALL");
        run(OrderManager.saveOrderTask(saved));
        // Pushing the page directly and running pending transactions makes it current at once,
        // before the saved order has loaded.
        main.getNavigator().push(new ShipInfoFragment());
        main.getSupportFragmentManager().executePendingTransactions();
        ShipInfoFragment page = (ShipInfoFragment) main.getNavigator().getCurrentPage();

        // No picker opens before the order has loaded
        view(page, R.id.reqdt_btn).performClick();
        // A click before loading opens no date picker under its tag.
        assertNull(main.getSupportFragmentManager().findFragmentByTag("INSTRS_REQ_DT"));

        // The order saved without a required date loads with none
        await(() -> ((Spinner) view(page, R.id.ship_via_picker)).getAdapter() != null);
        // An absent required date leaves the button text empty.
        assertEquals("", ((Button) view(page, R.id.reqdt_btn)).getText().toString());
    }

    @Test
    public void employeePicksTheOrderByFromTheBuyers() {
        MainActivity main = dana().get();
        addToCart("Ball Valve", 1);
        ShipInfoFragment page = openCheckout(main);
        Spinner buyers = view(page, R.id.cnt_name_spinner);

        // For this account the spinner replaces the free-text name field that the customer in the
        // first test gets.
        assertTrue(buyers.isShown());
        assertFalse(view(page, R.id.cnt_name_input).isShown());
        // The first buyer listed sits at position 1, not 0.
        assertEquals("Alicia Grant", ((AuthorizedBuyer) buyers.getItemAtPosition(1)).getBuyer());
        buyers.setSelection(1);
        // The listener is called by hand so the selection's effects, such as filling the phone,
        // run now.
        buyers.getOnItemSelectedListener().onItemSelected(buyers, null, 1, 1);
        assertEquals("419-555-0143", ((EditText) view(page, R.id.cnt_phone_input)).getText().toString());

        // The chosen buyer and the order's own phone stay when the page fills again from the order
        ((EditText) view(page, R.id.cnt_phone_input)).setText("419-555-0177");
        page.onOptionsItemSelected(new RoboMenuItem(R.id.menu_edit_instrs));
        awaitPage(main, CheckoutNotesFragment.class);
        main.getNavigator().navigateBack();
        ShipInfoFragment again = awaitPage(main, ShipInfoFragment.class);
        Spinner reloaded = view(again, R.id.cnt_name_spinner);
        await(() -> reloaded.getAdapter() != null);
        // Idling lets any posted selection callback run; had it re-applied the buyer's phone, the
        // next asserts would see that phone instead of the typed one.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Alicia Grant", ((AuthorizedBuyer) reloaded.getSelectedItem()).getBuyer());
        assertEquals("419-555-0177", ((EditText) view(again, R.id.cnt_phone_input)).getText().toString());
    }

    @Test
    public void missingRequiredPoIsRefusedWithItsMessage() {
        MainActivity main = jordan().get();
        addToCart("Ball Valve", 1);
        ShipInfoFragment page = openCheckout(main);
        EditText po = view(page, R.id.po_input);
        // Clearing the PO makes this account's required-PO check fail.
        po.setText("");

        view(page, R.id.next_btn).performClick();

        // The refusal shows a general dialog message plus an inline error on the field that names
        // it.
        assertEquals(page.getString(R.string.msg_req_info), awaitDialogMessage());
        assertEquals(page.getString(R.string.msg_req_field, page.getString(R.string.ship_info_po)), po.getError().toString());
        // The page stays current and no order row is written.
        assertSame(page, main.getNavigator().getCurrentPage());
        assertNull(orderRow());
    }
}
