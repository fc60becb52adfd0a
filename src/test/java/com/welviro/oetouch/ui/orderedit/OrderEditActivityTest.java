/*
 * Drives the order-edit flow end to end under Robolectric. An open release's detail page is shown
 * in the main activity, its edit menu starts the edit activity, and the tests then act on the
 * views of the editor page. One test changes the PO and a line quantity, adds a product found
 * through the search page and its detail page, saves, and hands the result back to the main
 * activity so the detail shows the saved release. The other two check that a search load failing
 * with a message-less error hides the results list, and that saving with an emptied quantity shows
 * a dialog and keeps the editor running.
 */
package com.welviro.oetouch.ui.orderedit;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.maumeesupply.oetouch.R;
import com.welviro.oetouch.AppHarness;
import com.welviro.oetouch.managers.OrderManager;
import com.welviro.oetouch.model.Product;
import com.welviro.oetouch.ui.MainActivity;
import com.welviro.oetouch.ui.OrderDetailPage;
import com.welviro.oetouch.ui.ProductDetailPage;
import com.welviro.sdk.rest.NovoLoader;

import java.net.SocketTimeoutException;
import java.util.List;

import app.ui.search.ProductSearchFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static com.welviro.oetouch.AppHarness.*;
import static com.welviro.oetouch.SignedInOrders.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OrderEditActivityTest {
    @Rule
    public AppHarness harness = new AppHarness();

    /**
     * Collects the texts shown in the detail page's list, so waits can look for a single line such
     * as the PO label.
     */
    private static List<String> detailTexts(OrderDetailPage page) {
        return rowTexts(page.getView().findViewById(R.id.list_view));
    }

    /**
     * Shows the open-type release in the main activity and returns only once its list shows the
     * known PO, so later steps act on the loaded order and not on an empty page.
     */
    private static OrderDetailPage showOpenOrder(MainActivity main) {
        OrderDetailPage detail = new OrderDetailPage();
        detail.setOrderArgs("S1004856", "S1004856.001", OrderManager.OrderType.Open);
        show(main, detail);
        await(() -> detailTexts(detail).contains("PO: RSJ-2231"));
        return detail;
    }

    /**
     * Waits for the editor page and then for its views to show the release number, so the menu
     * actions that follow find the order already loaded into it.
     */
    private static OrderEditPage awaitEditor(OrderEditActivity edit) {
        OrderEditPage editPage = awaitPage(edit, OrderEditPage.class);
        await(() -> texts(editPage.getView()).contains("S1004856.001"));
        return editPage;
    }

    @Test
    public void editsTheHeaderAndAQuantityAddsASearchedProductAndSaves() {
        MainActivity main = jordan().get();
        OrderDetailPage detail = showOpenOrder(main);

        choose(main, R.id.menu_edit);
        // The started intent is captured before the edit activity is awaited so that the same
        // request can be handed back through receiveResult once the save is done.
        Intent editIntent = shadowOf(main).peekNextStartedActivityForResult().intent;
        OrderEditActivity edit = awaitStarted(OrderEditActivity.class).get();
        OrderEditPage editPage = awaitEditor(edit);

        ((EditText) editPage.getView().findViewById(R.id.po_input)).setText("RSJ-2231-B");
        ViewGroup lines = editPage.getView().findViewById(R.id.lines_container);
        // The loaded release has three lines; index 0 is the first, and its quantity becomes 5.
        assertEquals(3, lines.getChildCount());
        ((EditText) lines.getChildAt(0).findViewById(R.id.qty_input)).setText("5");

        // Search a product and add it from its detail
        choose(edit, R.id.menu_add_item);
        ProductSearchFragment search = awaitPage(edit, ProductSearchFragment.class);
        EditText input = search.getView().findViewById(R.id.search_text_input);
        input.setText("seal tape");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView found = search.getView().findViewById(R.id.list_view);
        await(() -> found.getCount() > 0);
        // Clicks the first result by position, with no row view passed.
        found.performItemClick(null, 0, 0);
        ProductDetailPage product = awaitPage(edit, ProductDetailPage.class);
        View addButton = product.getView().findViewById(R.id.add_to_cart_btn);
        // The add button is used only once it is shown; the quantity of 4 is then entered on the
        // product detail and the button clicked.
        await(() -> addButton.isShown());
        ((EditText) product.getView().findViewById(R.id.qty_input)).setText("4");
        addButton.performClick();

        // Adding returns to the same editor page instance, so the PO typed earlier must still be
        // there, and the lines grow from 3 to 4 with the new product and its quantity at index 3.
        awaitPage(edit, editPage);
        ViewGroup linesNow = editPage.getView().findViewById(R.id.lines_container);
        assertEquals(4, linesNow.getChildCount());
        assertTrue(texts(linesNow.getChildAt(3)).containsAll(List.of("PTFE Thread Seal Tape, 1/2 in. x 520 in.", "4")));
        assertEquals("RSJ-2231-B", ((EditText) editPage.getView().findViewById(R.id.po_input)).getText().toString());

        // Saving finishes the edit activity with RESULT_OK and a toast confirming the save.
        choose(edit, R.id.menu_save);
        await(() -> edit.isFinishing());
        assertEquals("The order was saved", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());

        // The detail shows the saved release
        shadowOf(main).receiveResult(editIntent, Activity.RESULT_OK, null);
        // After the result arrives, the detail shows the new PO, and its list must also hold the
        // changed quantity, the added product and the delivery note.
        await(() -> detailTexts(detail).contains("PO: RSJ-2231-B"));
        List<String> texts = detailTexts(detail);
        assertTrue(texts.containsAll(List.of("Qty: 5 coil", "PTFE Thread Seal Tape, 1/2 in. x 520 in.", "Leave at the job trailer")));
    }

    @Test
    public void aSearchFailingWithoutAMessageShowsTheErrorState() {
        MainActivity main = jordan().get();
        showOpenOrder(main);
        choose(main, R.id.menu_edit);
        OrderEditActivity edit = awaitStarted(OrderEditActivity.class).get();
        awaitEditor(edit);
        choose(edit, R.id.menu_add_item);
        ProductSearchFragment search = awaitPage(edit, ProductSearchFragment.class);
        EditText input = search.getView().findViewById(R.id.search_text_input);
        input.setText("seal tape");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView found = search.getView().findViewById(R.id.list_view);
        // Waits for the first search to show results, so that a hidden list afterwards can only
        // come from the failing load.
        await(() -> found.getCount() > 0 && found.isShown());

        // The next load fails with an error that has no message, as a timeout may
        search.onLoadFinished(new NovoLoader<List<Product>>(edit, null) {{
            // A SocketTimeoutException built without arguments has a null message, which is the
            // case under test; the load is handed straight to onLoadFinished with null data,
            // without any request being made.
            setError(new SocketTimeoutException());
        }}, null);

        // The error state replaces the results, so the list is no longer shown.
        assertFalse(found.isShown());
    }

    @Test
    public void aRefusedSaveShowsWhyAndKeepsTheEditorOpen() {
        MainActivity main = jordan().get();
        showOpenOrder(main);
        choose(main, R.id.menu_edit);
        OrderEditActivity edit = awaitStarted(OrderEditActivity.class).get();
        OrderEditPage editPage = awaitEditor(edit);

        ViewGroup lines = editPage.getView().findViewById(R.id.lines_container);
        ((EditText) lines.getChildAt(1).findViewById(R.id.qty_input)).setText("");
        // The quantity of line index 1 was just emptied, so the save is refused: the dialog names
        // that line's product and says its quantity must be above zero, and the edit activity does
        // not finish.
        choose(edit, R.id.menu_save);

        assertEquals("The quantity of 3/4 in. Brass Ball Valve, Full Port, Sweat must be more than zero", awaitDialogMessage());
        assertFalse(edit.isFinishing());
    }
}
