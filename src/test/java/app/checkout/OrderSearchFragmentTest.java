/*
 * Checks order search in two ways. One is a text query sent through the activity's search to an
 * OrderSearchFragment. The other is the advanced page, which sets order type, start date and
 * product, then opens the results. Both read the results from the page's list of Order items and
 * wait for either rows or the "No orders found" text, because results arrive asynchronously. The
 * advanced test goes through a date dialog fragment and a product picker page, then returns to the
 * same advanced page before starting the search.
 */
package app.checkout;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.maumeesupply.oetouch.R;
import com.welviro.oetouch.AppHarness;
import com.welviro.oetouch.managers.OrderManager;
import com.welviro.oetouch.model.Order;
import com.welviro.oetouch.model.Product;
import com.welviro.oetouch.ui.MainActivity;
import com.welviro.oetouch.ui.OrderSearchAdvPage;
import com.welviro.oetouch.ui.ProductPickerPage;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static com.welviro.oetouch.AppHarness.*;
import static com.welviro.oetouch.SignedInOrders.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class OrderSearchFragmentTest {
    @Rule
    public AppHarness harness = new AppHarness();

    /**
     * Collects order release ids in list order, so the assertions check the order as well as which
     * orders were found.
     */
    private static List<String> orderIds(OrderSearchFragment page) {
        ListView list = page.getView().findViewById(R.id.list_view);
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++)
            ids.add(((Order) list.getItemAtPosition(i)).getOrderReleaseId());
        return ids;
    }

    /**
     * Returns once the results page shows either rows or the empty message. Waiting on rows alone
     * could never succeed for an empty result.
     */
    private static OrderSearchFragment awaitResults(MainActivity activity) {
        OrderSearchFragment page = awaitPage(activity, OrderSearchFragment.class);
        ListView list = page.getView().findViewById(R.id.list_view);
        await(() -> list.getCount() > 0 || texts(page.getView()).contains("No orders found"));
        return page;
    }

    @Test
    public void textSearchListsTheMatchingOrdersAndSaysSoWhenNoneMatch() {
        MainActivity main = jordan().get();
        OrderSearchFragment page = new OrderSearchFragment();
        // The search info is set before the page is shown, and awaitResults accepts either a list
        // or the empty message for this first load.
        page.setSearchInfo(new OrderManager.OrderSearchInfo());
        show(main, page);
        awaitResults(main);

        // The action bar's search goes to the current page
        main.onSearch("RSJ");
        ListView list = page.getView().findViewById(R.id.list_view);
        await(() -> list.getCount() == 2);
        // The two matching ids are compared as an exact ordered list, not as a set.
        assertEquals(List.of("S1004856.001", "S1004577.001"), orderIds(page));
        assertTrue(texts(page.getView()).containsAll(List.of("Search: RSJ", "2 orders found", "PO: RSJ-2231")));

        main.onSearch("NO-SUCH-PO");
        await(() -> texts(page.getView()).contains("No orders found"));
        // After an unmatched query the list is empty, so rows from the earlier search do not
        // remain.
        assertEquals(0, list.getCount());
    }

    @Test
    public void advancedSearchFindsInvoicesOfAPickedProductSinceADate() {
        MainActivity main = jordan().get();
        OrderSearchAdvPage adv = show(main, new OrderSearchAdvPage());
        ((Spinner) adv.getView().findViewById(R.id.ord_type_picker)).setSelection(2);

        // The start date from the date picker
        adv.getView().findViewById(R.id.st_dt_btn).performClick();
        // The date dialog is looked up by its fragment tag. It exists only after the click's
        // transaction runs, hence the wait.
        await(() -> main.getSupportFragmentManager().findFragmentByTag("st_dt") != null);
        DatePickerDialog dateDialog = (DatePickerDialog) ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("st_dt")).getDialog();
        // updateDate counts months from zero, as Calendar does, so month 0 is the first month of
        // the year.
        dateDialog.updateDate(2025, 0, 1);
        // The positive button is what passes the picked date back to the advanced page.
        dateDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The product from the picker
        adv.getView().findViewById(R.id.prd_search_input).performClick();
        ProductPickerPage picker = awaitPage(main, ProductPickerPage.class);
        EditText input = picker.getView().findViewById(R.id.search_text_input);
        input.setText("programmable");
        // onEditorAction with IME_ACTION_SEARCH acts like pressing the keyboard's search key after
        // the text is set.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView products = picker.getView().findViewById(R.id.list_view);
        await(() -> products.getCount() > 0);
        assertEquals("300210", ((Product) products.getItemAtPosition(0)).getProductId());
        // Picking the first product returns to the same advanced page instance, whose view then
        // shows that product's description.
        products.performItemClick(null, 0, products.getAdapter().getItemId(0));

        awaitPage(main, adv);
        assertTrue(texts(adv.getView()).contains("Programmable Thermostat, 7-Day, 2H/1C"));
        adv.getView().findViewById(R.id.start_search_btn).performClick();

        OrderSearchFragment results = awaitResults(main);
        // The order type at index 2, the start date and the product together narrow the results to
        // a single order.
        assertEquals(List.of("S1004577.001"), orderIds(results));
        assertTrue(texts(results.getView()).contains("1 order found"));
    }
}
