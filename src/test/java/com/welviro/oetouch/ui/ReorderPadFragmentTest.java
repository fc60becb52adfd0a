/*
 * Shows the reorder pad for a signed-in fixture and checks that it lists the customer's ordered
 * products with the latest order first, and that a search sent through the main activity narrows
 * the list and its count.
 */
package com.welviro.oetouch.ui;

import android.widget.ListView;
import android.widget.TextView;

import com.maumeesupply.oetouch.R;
import com.welviro.oetouch.AppHarness;
import com.welviro.oetouch.model.Product;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.welviro.oetouch.AppHarness.*;
import static com.welviro.oetouch.SignedInOrders.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class ReorderPadFragmentTest {
    @Rule
    public AppHarness harness = new AppHarness();

    private static String lastOrder(ListView list, int position) {
        // getChildAt counts visible rows only, so this matches adapter positions only while the
        // list is at the top.
        return ((TextView) list.getChildAt(position).findViewById(R.id.last_order_view)).getText().toString();
    }

    @Test
    public void listsWhatTheCustomerOrderedNewestFirstAndNarrowsBySearch() {
        MainActivity main = jordan().get();
        ReorderPadFragment pad = show(main, new ReorderPadFragment());
        ListView list = pad.getView().findViewById(R.id.list_view);
        await(() -> list.getCount() > 0 && list.getChildCount() > 0);

        // Ten products on the family's orders (not its bid), the latest order first
        assertTrue(texts(pad.getView()).contains("10 products found"));
        assertEquals("100211", ((Product) list.getItemAtPosition(0)).getProductId());
        assertTrue(lastOrder(list, 0).startsWith("Last ordered S1004856 on "));

        // The search goes through the main activity, not the pad, and the pad's count text changes
        // to match.
        main.onSearch("thermostat");
        await(() -> texts(pad.getView()).contains("3 products found"));
        assertEquals("300210", ((Product) list.getItemAtPosition(0)).getProductId());
        assertTrue(lastOrder(list, 0).startsWith("Last ordered S1004577 on "));
        // The second match shows no last-order line.
        assertFalse(list.getChildAt(1).findViewById(R.id.last_order_view).isShown());
    }
}
