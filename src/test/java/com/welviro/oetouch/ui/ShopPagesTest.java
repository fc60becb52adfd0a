/*
 * Walks a signed-in shop through its pages: category drill-down, text search with sorting, paging,
 * scanning and errors, product detail with specs and branches, adding to and editing the cart,
 * promotions, the quick pad and nonstock items. The SignedInShop rule starts the activity and runs
 * searches; helpers find rows by product id, since the user's default sort decides the order, and
 * wait for a list to reach a row count. Cart effects are read back through CartManager, the
 * pending-product queue and the latest toast.
 */
package com.welviro.oetouch.ui;

import android.app.Activity;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.maumeesupply.oetouch.R;
import com.welviro.oetouch.managers.CartManager;
import com.welviro.oetouch.managers.PendingProductQueue;
import com.welviro.oetouch.managers.ProductRequests;
import com.welviro.oetouch.model.Product;
import com.welviro.oetouch.model.SalespersonSettings;
import com.welviro.sdk.model.PagingInfo;
import com.welviro.sdk.rest.NovoLoader;

import java.net.SocketTimeoutException;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import app.barcode.BarcodeResult;
import app.checkout.BranchAvailFragment;
import app.checkout.ProductSpecsFragment;
import app.sales.SettingsStore;
import dialogs.QtyPickerDialog;
import dialogs.SortDialog;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import static com.welviro.oetouch.SignedInOrders.awaitPage;
import static com.welviro.oetouch.SignedInOrders.show;
import static com.welviro.oetouch.ui.CheckoutHarness.view;
import static com.welviro.oetouch.ui.SignedInShop.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class ShopPagesTest {

    @Rule
    public SignedInShop shop = new SignedInShop();

    /** The cart count as a badge hears it. */
    private final AtomicInteger badge = new AtomicInteger(-1);
    /**
     * Registered only by the add test; each count it hears replaces the stored one.
     */
    private final CartManager.CartCountListener badgeView = badge::set;

    private static Product product(ListView list, int position) {
        return (Product) list.getItemAtPosition(position);
    }

    /** The row of the product in the list, whatever order the user's default sort gives. */
    private static int rowOf(ListView list, String productId) {
        // Rows with item id -1 are skipped, because the load-more row has that id and is no
        // product.
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (list.getAdapter().getItemId(i) != -1 && productId.equals(product(list, i).getProductId()))
                return i;
        // Throwing makes a bare call an assertion that the product is listed.
        throw new AssertionError("No row for " + productId);
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private ProductSearchPage searchFor(String text) {
        // The page shown before the search is passed on, so the wait ends only on a different
        // ProductSearchPage than the one already showing.
        app.checkout.BasePageFragment before = shop.activity().getNavigator().getCurrentPage();
        shop.search(text);
        return shop.awaitNewPage(ProductSearchPage.class, before);
    }

    private static void awaitRows(ListView list, int count) {
        // Checks the adapter for null first, since a page can be shown before its list has one.
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
    }

    @Test
    public void categoriesLeadDownToALeafThatListsItsProducts() {
        shop.start();
        DrillListPage top = show(shop.activity(), new DrillListPage());
        ListView list = view(top, R.id.list_view);
        // Three top-level categories; clicking the first opens a new drill page titled after it.
        awaitRows(list, 3);
        assertEquals("Select a category", text(top, R.id.title_view));
        assertEquals("Plumbing", list.getItemAtPosition(0).toString());

        clickRow(list, 0);
        DrillListPage plumbing = shop.awaitNewPage(DrillListPage.class, top);
        ListView subList = view(plumbing, R.id.list_view);
        awaitRows(subList, 2);
        assertEquals("Plumbing", text(plumbing, R.id.title_view));
        assertEquals("Valves", subList.getItemAtPosition(0).toString());

        // Valves has no subcategories, so its click lands on a product search page labelled with
        // the category.
        clickRow(subList, 0);
        ProductSearchPage valves = awaitPage(shop.activity(), ProductSearchPage.class);
        ListView products = view(valves, R.id.list_view);
        awaitRows(products, 3);
        assertEquals("Valves", text(valves, R.id.search_text_label));
        assertEquals("3 products found", text(valves, R.id.search_count_label));
        rowOf(products, "100210");
    }

    @Test
    public void textSearchSortsPagesAndSaysWhenNothingMatchesOrTheServerRefuses() {
        shop.start();

        ProductSearchPage page = searchFor("00");
        ListView list = view(page, R.id.list_view);
        // The first page of ten and the load-more row
        awaitRows(list, 11);
        assertEquals("14 products found", text(page, R.id.search_count_label));
        // Position 10, the eleventh row, is the load-more row, known by its item id of -1.
        assertEquals(-1, list.getAdapter().getItemId(10));

        page.onOptionsItemSelected(new RoboMenuItem(R.id.menu_sort));
        await(() -> page.getFragmentManager().findFragmentByTag("sort-by") != null);
        SortDialog sortDialog = (SortDialog) page.getFragmentManager().findFragmentByTag("sort-by");
        await(() -> sortDialog.getDialog() != null);
        sortDialog.onClick(sortDialog.getDialog(), 4);   // Price (high to low)
        // Sorting reloads the first page: still 11 rows, now led by the highest-priced product.
        await(() -> list.getAdapter().getCount() == 11 && "300220".equals(product(list, 0).getProductId()));

        // Loading more brings in the last four, so 10 + 4 = 14 product rows and no load-more row
        // remain.
        page.onLoadMore();
        awaitRows(list, 14);
        assertEquals("14 products found", text(page, R.id.search_count_label));
        // Each neighbouring pair is checked, so equal prices may sit together but no price may
        // rise.
        for (int i = 1; i < 14; i++)
            assertTrue(product(list, i - 1).getPrice().getPrice() >= product(list, i).getPrice().getPrice());

        // With search-on-scan a scanned code is searched in place of the results shown
        SalespersonSettings settings = SettingsStore.loadSettings(page.getContext());
        settings.setScanAsDescription(true);
        SettingsStore.saveSettings(page.getContext(), settings);
        // The scan arrives as an activity result; with the setting saved, the code becomes the
        // search text and the list holds its one matching product.
        page.onActivityResult(0, Activity.RESULT_OK, new BarcodeResult("670240102031").toIntent());
        await(() -> list.getAdapter().getCount() == 1 && "100210".equals(product(list, 0).getProductId()));
        assertEquals("670240102031", text(page, R.id.search_text_label));

        // A load failing with no message (a timeout, say) shows the error in place of the results
        page.onLoadFinished(new NovoLoader<List<Product>>(page.getContext(), null) {{
            setError(new SocketTimeoutException());
        }}, null);
        await(() -> showsText(page.getView(), page.getString(R.string.sdk_default_error_message)));

        ProductSearchPage none = searchFor("no such part");
        await(() -> "No products found".equals(text(none, R.id.search_count_label)));
        // An empty result offers the add-nonstock button.
        assertEquals(View.VISIBLE, view(none, R.id.add_nonstock_btn).getVisibility());

        // The server's refusal is shown in place of the results
        ProductSearchPage refused = searchFor("v");
        await(() -> showsText(refused.getView(), "Please narrow your search"));
    }

    @Test
    public void productDetailShowsPricePackAvailabilitySpecsAndBranches() {
        shop.start();
        ProductSearchPage results = searchFor("ball valve");
        ListView list = view(results, R.id.list_view);
        awaitRows(list, 2);

        clickRow(list, rowOf(list, "100210"));
        ProductDetailPage detail = awaitPage(shop.activity(), ProductDetailPage.class);
        await(() -> view(detail, R.id.detail_view).getVisibility() == View.VISIBLE);

        assertEquals("1/2 in. Brass Ball Valve, Full Port, Sweat", text(detail, R.id.prd_desc_view));
        assertEquals("Product #: 100210", text(detail, R.id.epn_view));
        assertEquals("UPC: 670240102031", text(detail, R.id.upc_view));
        // List 14.85 at the customer's 0.82, less the running 8 % promotion
        assertTrue(rowValue(detail, R.id.price_row).contains("11.2"));
        assertTrue(rowValue(detail, R.id.price_row).endsWith("/ ea"));
        // The two branches listed below hold 148 and 36 ea, which add up to the 184 ea shown here.
        assertEquals("184 ea", rowValue(detail, R.id.avail_row));
        assertEquals("Maumee Main Branch: 148 ea", rowValue(detail, R.id.ship_avail_row));
        assertEquals("1 ea", rowValue(detail, R.id.pack_row));
        assertEquals("4 entries", rowValue(detail, R.id.specs_row));

        view(detail, R.id.specs_row).performClick();
        ProductSpecsFragment specs = awaitPage(shop.activity(), ProductSpecsFragment.class);
        ListView specList = view(specs, R.id.list_view);
        // Links header and one link, specifications header and three specifications
        assertEquals(6, specList.getAdapter().getCount());
        assertTrue(showsText(row(specList, 3), "Size"));

        // Going back must show a ProductDetailPage again, and its detail view must be visible
        // before the branch row is clicked.
        shop.activity().getNavigator().navigateBack();
        ProductDetailPage back = awaitPage(shop.activity(), ProductDetailPage.class);
        await(() -> view(back, R.id.detail_view).getVisibility() == View.VISIBLE);
        view(back, R.id.branch_avail_row).performClick();
        BranchAvailFragment branches = awaitPage(shop.activity(), BranchAvailFragment.class);
        ListView branchList = view(branches, R.id.list_view);
        awaitRows(branchList, 2);
        assertTrue(showsText(row(branchList, 0), "Maumee Main Branch"));
        assertTrue(showsText(row(branchList, 0), "148 ea"));
        assertTrue(showsText(row(branchList, 1), "36 ea"));
    }

    @Test
    public void addingFromResultsAndDetailCountsInTheCart() {
        Activity activity = shop.start();
        // The badge listener hears every later cart change in this test.
        CartManager.registerListener(badgeView, activity);

        ProductSearchPage results = searchFor("1/2");
        ListView list = view(results, R.id.list_view);
        awaitRows(list, 5);

        // No related products: the add is confirmed with a message
        row(list, rowOf(list, "100250")).findViewById(R.id.add_to_cart_button).performClick();
        await(() -> "1 item added to your cart".equals(toast()));
        // The badge counts cart lines, not units: after one unit here and four below it reads 2,
        // not 5.
        await(() -> badge.get() == 1);

        clickRow(list, rowOf(list, "100210"));
        ProductDetailPage detail = awaitPage(shop.activity(), ProductDetailPage.class);
        await(() -> view(detail, R.id.detail_view).getVisibility() == View.VISIBLE);
        ((EditText) view(detail, R.id.qty_input)).setText("4");
        view(detail, R.id.add_to_cart_btn).performClick();
        await(() -> badge.get() == 2);

        // This one has related products, which the follow-up prompt offers
        AddToCartPrompt prompt = awaitStarted(AddToCartPrompt.class).get();
        ListView related = prompt.findViewById(R.id.list_view);
        awaitRows(related, 2);
        rowOf(related, "100211");
        rowOf(related, "100320");
        // Lines keep the order they were added in; the second stores the quantity typed on the
        // detail page and the product's unit.
        List<CartManager.CartItem> lines = CartManager.getCartItems(RuntimeEnvironment.getApplication().getContentResolver());
        assertEquals("100250", lines.get(0).productId);
        assertEquals("100210", lines.get(1).productId);
        assertEquals(4, lines.get(1).orderQuantity);
        assertEquals("ea", lines.get(1).orderUom);
    }

    @Test
    public void detailOfACartLineChangesThatLine() {
        shop.start();
        ProductSearchPage results = searchFor("angle stop");
        ListView list = view(results, R.id.list_view);
        awaitRows(list, 1);
        row(list, 0).findViewById(R.id.add_to_cart_button).performClick();
        await(() -> "1 item added to your cart".equals(toast()));
        CartManager.CartItem line = CartManager.getCartItems(RuntimeEnvironment.getApplication().getContentResolver()).get(0);

        // The info copies the line's cart id, quantity and unit, so in Checkout mode the page
        // edits that line instead of adding one.
        ProductDetailPage.CartItemInfo info = new ProductDetailPage.CartItemInfo();
        info.cartId = line.cartId;
        info.quantity = line.orderQuantity;
        info.uom = line.orderUom;
        ProductDetailPage detail = new ProductDetailPage();
        detail.setProduct(line.productId, null, info);
        detail.setMode(ProductDetailPage.Mode.Checkout);
        show(shop.activity(), detail);
        await(() -> view(detail, R.id.detail_view).getVisibility() == View.VISIBLE);
        assertEquals("Update cart", text(detail, R.id.add_to_cart_btn));
        assertEquals("1", text(detail, R.id.qty_input));

        ((EditText) view(detail, R.id.qty_input)).setText("6");
        view(detail, R.id.add_to_cart_btn).performClick();
        await(() -> "Cart updated".equals(toast()));

        List<CartManager.CartItem> lines = CartManager.getCartItems(RuntimeEnvironment.getApplication().getContentResolver());
        // Still one line, now at 6: the update replaced the quantity rather than adding a line or
        // adding 6 to the old 1.
        assertEquals(1, lines.size());
        assertEquals(6, lines.get(0).orderQuantity);
    }

    @Test
    public void promotionOpensItsProducts() {
        shop.start();
        PromoListPage promos = show(shop.activity(), new PromoListPage());
        ListView list = view(promos, R.id.list_view);
        awaitRows(list, 2);
        // The promotion is the second row of the two.
        assertTrue(showsText(row(list, 1), "Filter Fest"));

        clickRow(list, 1);
        ProductSearchPage page = awaitPage(shop.activity(), ProductSearchPage.class);
        ListView products = view(page, R.id.list_view);
        awaitRows(products, 2);
        assertEquals("Filter Fest", text(page, R.id.search_text_label));
        // Promotion results hide the count label.
        assertEquals(View.GONE, view(page, R.id.search_count_label).getVisibility());
        rowOf(products, "300110");
        rowOf(products, "300112");
    }

    @Test
    public void quickPadQueuesPartNumbersAndSubmitsThemToTheCart() {
        shop.start();
        QuickPadListPage pad = show(shop.activity(), new QuickPadListPage());

        // One match is queued at once, in its sales unit
        ((EditText) view(pad, R.id.pn_input)).setText("100320");
        view(pad, R.id.find_btn).performClick();
        await(() -> PendingProductQueue.pendingCount() == 1);

        // Several matches are offered to pick from
        ((EditText) view(pad, R.id.pn_input)).setText("ball valve");
        view(pad, R.id.find_btn).performClick();
        QuickPadSearchPage pick = awaitPage(shop.activity(), QuickPadSearchPage.class);
        ListView choices = view(pick, R.id.list_view);
        assertEquals(2, choices.getAdapter().getCount());
        // A further page that comes back empty keeps the products shown
        PagingInfo shown = new PagingInfo();
        shown.setEndIndex(1);
        shown.setMaxResults(10);
        pick.onTaskFinished(1, run(ProductRequests.searchProductsTask("ball valve", null, ProductRequests.ProductSortOrder.Description, shown)));
        assertEquals(2, choices.getAdapter().getCount());
        clickRow(choices, rowOf(choices, "100211"));
        // Picking one product queues it beside the earlier one, and the shop returns to the home
        // page.
        assertEquals("2 items in the quick pad", toast());
        awaitPage(shop.activity(), app.checkout.HomePage.class);

        QuickPadListPage again = show(shop.activity(), new QuickPadListPage());
        ListView pending = view(again, R.id.list_view);
        assertEquals(2, pending.getAdapter().getCount());
        assertEquals("2 items to add", text(again, R.id.count_view));

        // The valve starts at no quantity; the picker sets it
        clickRow(pending, 0);
        await(() -> again.getFragmentManager().findFragmentByTag("qty-picker") != null);
        QtyPickerDialog picker = (QtyPickerDialog) again.getFragmentManager().findFragmentByTag("qty-picker");
        await(() -> picker.getDialog() != null);
        AlertDialog dialog = (AlertDialog) picker.getDialog();
        ((EditText) dialog.findViewById(R.id.qty_input)).setText("3");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> PendingProductQueue.getPending().get(0).quantity == 3);

        // Submitting empties the queue into two cart lines: the part-number match keeps quantity 1
        // in its len unit, the picked valve gets 3.
        view(again, R.id.submit_btn).performClick();
        await(() -> "2 items added to your cart".equals(toast()));
        assertEquals(0, PendingProductQueue.pendingCount());
        assertEquals(2, CartManager.getCartCount());
        List<CartManager.CartItem> lines = CartManager.getCartItems(RuntimeEnvironment.getApplication().getContentResolver());
        assertEquals("100320", lines.get(0).productId);
        assertEquals(1, lines.get(0).orderQuantity);
        assertEquals("len", lines.get(0).orderUom);
        assertEquals("100211", lines.get(1).productId);
        assertEquals(3, lines.get(1).orderQuantity);
    }

    @Test
    public void nonstockItemGoesToTheCartWithoutAProduct() {
        shop.start();
        ProductSearchPage none = searchFor("brass gizmo");
        await(() -> view(none, R.id.add_nonstock_btn).getVisibility() == View.VISIBLE);

        view(none, R.id.add_nonstock_btn).performClick();
        AddNonstockPage page = awaitPage(shop.activity(), AddNonstockPage.class);
        // The search text carries over as the item's description.
        assertEquals("brass gizmo", text(page, R.id.desc_input));
        ((EditText) view(page, R.id.qty_input)).setText("5");
        view(page, R.id.add_to_cart_btn).performClick();

        await(() -> "5 items added to your cart".equals(toast()));
        assertEquals(1, CartManager.getCartCount());
        awaitPage(shop.activity(), ProductSearchPage.class);
        CartManager.CartItem line = CartManager.getCartItems(RuntimeEnvironment.getApplication().getContentResolver()).get(0);
        // A nonstock line has no product id; its description, quantity and ea unit sit on the
        // line, and the shop returns to the search page.
        assertNull(line.productId);
        assertEquals("brass gizmo", line.productDescription);
        assertEquals(5, line.orderQuantity);
        assertEquals("ea", line.orderUom);
    }

    private static String rowValue(ProductDetailPage page, int rowId) {
        // Each detail row holds its value in a current_value text view, found inside the row view
        // given by its id.
        return ((android.widget.TextView) page.getView().findViewById(rowId).findViewById(R.id.current_value))
                .getText().toString();
    }
}
