/*
 * Drives the cart page of a signed-in session from the drawer entry through listing, total,
 * quantity changes, a line comment, a tap during a pending layout, and deletion. Each screen value
 * is checked against the cart table, read with cartColumn in _id order. expectedTotal recomputes
 * the order total from those rows with the same rounding helper and currency format the page uses,
 * so the tests can compare the total after every change. Waits and main-looper idling follow each
 * asynchronous write.
 */
package com.welviro.oetouch.ui;

import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.maumeesupply.oetouch.R;
import com.welviro.oetouch.AppHarness;
import com.welviro.oetouch.managers.CartManager;
import com.welviro.oetouch.ui.views.recyclers.BaseAdapter;

import app.checkout.CartLineEditPage;
import app.display.NumberDisplayFormat;
import app.display.ProductDisplayFormatter;

import java.time.Duration;
import java.util.List;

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
public class CartPageTest {
    @Rule
    public AppHarness harness = new AppHarness();

    /**
     * The three columns come from the same query order, so index i is the same line in each. Each
     * line's rounded product of quantity, unit-of-measure quantity and price is summed, then
     * formatted through the page's string.
     */
    private static String expectedTotal(CartPage page) {
        List<String> qty = cartColumn("order_qty"), uomQty = cartColumn("order_uom_qty"), price = cartColumn("unit_price");
        double total = 0;
        for (int i = 0; i < qty.size(); i++)
            total += ProductDisplayFormatter.roundedProduct(Integer.parseInt(qty.get(i)), Integer.parseInt(uomQty.get(i)), Double.parseDouble(price.get(i)));
        return page.getString(R.string.section_order_total, NumberDisplayFormat.formatCurrency(total));
    }

    @Test
    public void cartListsItsLinesWithTotalsAndEditsQuantityCommentAndDeletesLines() {
        MainActivity main = jordan().get();
        // Adds two products with quantities 2 and 1. The badge counts lines, so it shows 2 and not
        // 3 units.
        addToCart("Ball Valve", 2, 1);

        // The drawer's cart entry shows the count and opens the cart
        NavigationView drawer = main.findViewById(R.id.nav_view);
        // The badge is the action view of the drawer's cart menu item, not a view of the cart
        // page.
        TextView badge = drawer.getMenu().findItem(R.id.drawer_cart).getActionView().findViewById(R.id.count_view);
        await(() -> badge.getVisibility() == View.VISIBLE && "2".equals(badge.getText().toString()));
        drawer.getMenu().performIdentifierAction(R.id.drawer_cart, 0);
        CartPage page = awaitPage(main, CartPage.class);
        RecyclerView list = view(page, R.id.list_view);
        TextView total = view(page, R.id.total_view);
        // The refresh brings each line's availability from the server
        await(() -> list.getChildCount() == 2 && !cartColumn("avail_type").contains("0"));
        List<String> descriptions = cartColumn("description");
        assertTrue(texts(list).containsAll(descriptions));
        assertTrue(texts(list).contains("2"));
        assertEquals(expectedTotal(page), total.getText().toString());

        // Quantity: typed on the first line, stepped with + on the second
        EditText qty = list.getChildAt(0).findViewById(R.id.qty_input);
        qty.setText("5");
        // The typed 5 is committed only by the editor's done action.
        qty.onEditorAction(EditorInfo.IME_ACTION_DONE);
        list.getChildAt(1).findViewById(R.id.qty_inc_btn).performClick();
        // Advances the main looper clock 600 ms so delayed work posted by both quantity changes
        // runs. The second line's + takes it from 1 to 2.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        await(() -> cartColumn("order_qty").equals(java.util.Arrays.asList("5", "2")));
        await(() -> expectedTotal(page).equals(total.getText().toString()));

        // Comment: the note button opens the line; leaving it saves the comment
        list.getChildAt(0).findViewById(R.id.note_button).performClick();
        CartLineEditPage edit = awaitPage(main, CartLineEditPage.class);
        ((EditText) view(edit, R.id.cmt_input)).setText("Deliver to rear dock");
        // Navigating back from the line page is what saves the comment typed there.
        main.getNavigator().navigateBack();
        awaitPage(main, CartPage.class);
        await(() -> "Deliver to rear dock".equals(cartColumn("product_comment").get(0)));
        // Back on the cart (its view made anew)
        RecyclerView lines = view(page, R.id.list_view);
        TextView totalAgain = view(page, R.id.total_view);
        await(() -> texts(lines).contains("Deliver to rear dock"));

        // A tap on a line's check while the list awaits its new layout checks nothing
        View check = lines.getChildAt(0).findViewById(R.id.checked_indicator);
        // notifyDataSetChanged leaves the list waiting for a new layout, and a check tapped in
        // that state must select nothing.
        lines.getAdapter().notifyDataSetChanged();
        check.performClick();
        assertTrue(((BaseAdapter<?>) lines.getAdapter()).getSelectedItemPositions().isEmpty());
        // Idling for 100 ms lets the pending layout finish before the next check is tapped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        // Delete: check the second line and take the delete action; the count follows
        assertEquals(2, CartManager.getCartCount());
        lines.getChildAt(1).findViewById(R.id.checked_indicator).performClick();
        ((BaseAdapter<?>) lines.getAdapter()).getMultiSelectMenu().onActionItemClicked(null, new RoboMenuItem(R.id.menu_delete));
        await(() -> cartColumn("_id").size() == 1 && lines.getChildCount() == 1);
        // Only the second line was checked, so the line that remains is the first one added.
        assertEquals(descriptions.get(0), cartColumn("description").get(0));
        await(() -> CartManager.getCartCount() == 1 && "1".equals(badge.getText().toString()));
        await(() -> expectedTotal(page).equals(totalAgain.getText().toString()));
    }
}
