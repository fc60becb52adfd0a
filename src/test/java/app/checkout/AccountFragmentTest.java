/*
 * Drives AccountFragment inside a signed-in app. The test compares its row labels for two fixture
 * users. It then taps rows one after another, waits for the OrderSearchFragment each tap opens to
 * load, and compares the order ids listed. openList first goes back to the account page when
 * another page is on top, so calls to it can follow each other.
 */
package app.checkout;

import android.widget.ListView;

import com.maumeesupply.oetouch.R;
import com.welviro.oetouch.AppHarness;
import com.welviro.oetouch.model.Order;
import com.welviro.oetouch.ui.MainActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.welviro.oetouch.AppHarness.*;
import static com.welviro.oetouch.SignedInOrders.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class AccountFragmentTest {
    @Rule
    public AppHarness harness = new AppHarness();

    /** Taps the account row with the text and returns the order list it opens, once loaded. */
    private static List<String> openList(MainActivity main, AccountFragment account, String row) {
        // After an earlier openList call, the OrderSearchFragment it opened is still the current
        // page.
        if (main.getNavigator().getCurrentPage() != account) {
            main.getNavigator().navigateBack();
            awaitPage(main, account);
        }
        ListView rows = account.getView().findViewById(R.id.list_view);
        // Stays -1 when no row has the text; if several match, the last one wins.
        int position = -1;
        for (int i = 0; i < rows.getCount(); i++)
            if (row.equals(rows.getItemAtPosition(i)))
                position = i;
        // No row view is passed; the id comes from the adapter so the click carries the same id a
        // real tap would.
        rows.performItemClick(null, position, rows.getAdapter().getItemId(position));

        OrderSearchFragment orders = awaitPage(main, OrderSearchFragment.class);
        ListView list = orders.getView().findViewById(R.id.list_view);
        // Orders load asynchronously, so this waits until at least one row is shown.
        await(() -> list.getCount() > 0);
        // Confirms the opened page shows the tapped row's text, tying the list to the row that
        // opened it.
        assertTrue(texts(orders.getView()).contains(row));
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++)
            ids.add(((Order) list.getItemAtPosition(i)).getOrderId());
        return ids;
    }

    @Test
    public void listsBidsOpenOrdersAndInvoicesEachOpeningItsOrders() {
        MainActivity main = jordan().get();
        AccountFragment account = show(main, new AccountFragment());
        // The labels are compared as one ordered list, so a moved, added or renamed row fails
        // here.
        assertEquals(List.of("Profile", "My Profile", "Log Out", "Account Review", "Bids", "Open Orders", "Invoices", "AR Inquiry"),
                texts(account.getView().findViewById(R.id.list_view)));

        assertEquals(List.of("B2000318"), openList(main, account, "Bids"));
        assertEquals(List.of("S1004856"), openList(main, account, "Open Orders"));
        // Ids are compared in order, so the listing order of the four invoices is part of what is
        // checked.
        assertEquals(List.of("S1004811", "S1004702", "S1004577", "S1004410"), openList(main, account, "Invoices"));
    }

    @Test
    public void withoutTheArInquiryRowInvoicesStillOpenInvoices() {
        MainActivity main = sam().get();
        AccountFragment account = show(main, new AccountFragment());
        // This user has no AR Inquiry row, and the test checks that Invoices still opens that
        // user's own invoice.
        assertFalse(texts(account.getView()).contains("AR Inquiry"));

        assertEquals(List.of("S1004790"), openList(main, account, "Invoices"));
    }
}
