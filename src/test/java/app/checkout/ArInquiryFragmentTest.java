/*
 * Exercises ArInquiryFragment on one as-of date, 20 days back, picked through the menu's date
 * dialog. It checks the menu title shows that date, then reads the ship-to and bill-to ageing
 * summaries. It opens the bill-to balances and checks each invoice's age bucket and that their
 * balances add up to the bill-to total. Amounts and dates are compared as NumberDisplayFormat
 * output rather than literals, so the assertions follow the app's own formatting.
 */
package app.checkout;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.maumeesupply.oetouch.R;
import com.welviro.oetouch.AppHarness;
import com.welviro.oetouch.model.Order;
import com.welviro.oetouch.ui.MainActivity;
import com.welviro.oetouch.ui.OrderDetailPage;

import app.display.NumberDisplayFormat;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import static com.welviro.oetouch.AppHarness.await;
import static com.welviro.oetouch.SignedInOrders.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ArInquiryFragmentTest {
    @Rule
    public AppHarness harness = new AppHarness();

    /**
     * Returns null while no row holding the id is laid out, so the await conditions can keep
     * polling until the summary appears.
     */
    private static String value(ListView list, int id) {
        TextView view = list.findViewById(id);
        return view == null ? null : view.getText().toString();
    }

    @Test
    public void showsBothSummariesAsOfADateAndOpensTheInvoices() {
        MainActivity main = jordan().get();
        ArInquiryFragment page = show(main, new ArInquiryFragment());
        // The stand-in dates its invoices relative to today: 12, 46, 82 and 131 days ago
        Calendar asOf = Calendar.getInstance();
        // Invoices 12, 46, 82 and 131 days old today are -8, 26, 62 and 111 days old on this date:
        // not yet due, current, sixty and ninety, as asserted below.
        asOf.add(Calendar.DAY_OF_MONTH, -20);

        choose(main, R.id.menu_asof_date);
        DatePickerDialog picker = (DatePickerDialog) ((DialogFragment) main.getSupportFragmentManager()
                .findFragmentByTag("asofdate")).getDialog();
        picker.updateDate(asOf.get(Calendar.YEAR), asOf.get(Calendar.MONTH), asOf.get(Calendar.DAY_OF_MONTH));
        // The positive button applies the date; idling the main looper then runs the work it
        // posts.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The menu item's title is replaced by the chosen date in display format.
        assertEquals(NumberDisplayFormat.formatDate(asOf.getTime()), optionsMenu(main).findItem(R.id.menu_asof_date).getTitle().toString());

        // Ship-to (the bill-to's own account): one invoice, 26 days old on that date
        String zero = NumberDisplayFormat.formatCurrency(0);
        ListView shipTo = page.getView().findViewById(R.id.st_list_view);
        // Summaries load asynchronously and may show zero first, so this waits for a non-zero
        // current amount.
        await(() -> value(shipTo, R.id.current_value) != null && !zero.equals(value(shipTo, R.id.current_value)));
        // The one ship-to invoice is 26 days old, current, so the total equals the current amount.
        assertEquals(value(shipTo, R.id.current_value), value(shipTo, R.id.total_value));

        // Bill-to: all its ship-tos' invoices, one of them not yet due on that date
        TabHost tabs = page.getView().findViewById(R.id.tab_view);
        // The bill-to summary sits on the second tab, and its list is read only after switching to
        // it.
        tabs.setCurrentTab(1);
        ListView billTo = page.getView().findViewById(R.id.bt_list_view);
        // The invoice 8 days short of existing on the as-of date lands in the future bucket.
        await(() -> value(billTo, R.id.future_value) != null && !zero.equals(value(billTo, R.id.future_value)));
        assertNotEquals(zero, value(billTo, R.id.sixty_value));
        assertNotEquals(zero, value(billTo, R.id.ninety_value));
        // The oldest invoice is 111 days old on that date, so nothing reaches the hundred-twenty
        // bucket.
        assertEquals(zero, value(billTo, R.id.onetwenty_value));
        String billToTotal = value(billTo, R.id.total_value);

        // Its balances open the bill-to's invoices, aged on that date
        int balances = 1;
        // Position 1 of the bill-to list is taken as the balances row that opens the invoice list.
        billTo.performItemClick(billTo.getChildAt(balances), balances, billTo.getAdapter().getItemId(balances));
        ArInvoicesFragment invoices = awaitPage(main, ArInvoicesFragment.class);
        ListView orders = invoices.getView().findViewById(R.id.list_view);
        await(() -> orders.getCount() == 4);
        List<String> ages = new ArrayList<>();
        double sum = 0;
        for (int i = 0; i < orders.getCount(); i++) {
            Order order = (Order) orders.getItemAtPosition(i);
            ages.add(order.getOrderId() + " " + order.getArAge());
            sum += order.getBalance();
        }
        // Ids and buckets are compared in order, newest first, matching the ages worked out above.
        assertEquals(List.of("S1004811 Future", "S1004702 Current", "S1004577 Sixty", "S1004410 Ninety"), ages);
        // The four balances, summed and formatted, must equal the bill-to total shown on the
        // summary.
        assertEquals(billToTotal, NumberDisplayFormat.formatCurrency(sum));
        TextView age = orders.getChildAt(0).findViewById(R.id.age_view);
        assertEquals("F", age.getText().toString());
        // A not-yet-due invoice shows "F" in a disabled age view.
        assertFalse(age.isEnabled());

        orders.performItemClick(orders.getChildAt(0), 0, orders.getAdapter().getItemId(0));
        assertEquals("S1004811", ((Order) orders.getItemAtPosition(0)).getOrderId());
        // Tapping the first invoice, the future one, opens its OrderDetailPage.
        awaitPage(main, OrderDetailPage.class);
    }
}
