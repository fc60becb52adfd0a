/*
 * Takes a signed-in session from the cart through the checkout form to CheckoutReviewPage, then
 * submits or edits. It checks the app's cart and order tables, and the server's records fetched
 * over HTTP with the user's bearer token. The submit tests cover a normal order with a
 * product-less comment line, a bid chosen through the order status, and a user whose orders go to
 * approval. The others cover deleting checked review rows and overriding a line price on
 * CartLineEditPage. Most steps wait because loads and cart writes finish asynchronously.
 */
package com.welviro.oetouch.ui;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.maumeesupply.oetouch.R;
import com.welviro.oetouch.AppHarness;
import com.welviro.oetouch.managers.CartManager;
import com.welviro.oetouch.managers.SessionManager;
import com.welviro.oetouch.model.Product;
import com.welviro.sdk.StandInPlatform;

import app.checkout.CartLineEditPage;
import app.checkout.HomePage;
import app.checkout.ShipInfoFragment;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import miralia.sdk.core.NovoSdk;

import org.codehaus.jackson.JsonNode;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static com.welviro.oetouch.AppHarness.*;
import static com.welviro.oetouch.SignedInOrders.*;
import static com.welviro.oetouch.ui.CheckoutHarness.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class CheckoutReviewPageTest {
    @Rule
    public AppHarness harness = new AppHarness();

    /** From the cart through the checkout form (PO and status filled in) to the loaded review. */
    private static CheckoutReviewPage review(MainActivity main, String po, String status) {
        // openCheckout already waits for the ship-via choices. A null status leaves the form's
        // default status in place.
        ShipInfoFragment info = openCheckout(main);
        ((EditText) view(info, R.id.po_input)).setText(po);
        if (status != null)
            select(view(info, R.id.order_stat_picker), status);
        view(info, R.id.next_btn).performClick();
        CheckoutReviewPage page = awaitPage(main, CheckoutReviewPage.class);
        ListView lines = view(page, R.id.list_view);
        // Waits for at least four rows, so at least one cart line is bound after the customer card
        // and the rows before the lines.
        await(() -> lines.getCount() >= 4);
        return page;
    }

    /** The cart's only line opened for editing, once its price section shows. */
    private static CartLineEditPage editTheLine(MainActivity main) {
        // Expects a one-line cart and waits for the price section, so the price input and button
        // can be used at once.
        main.getNavigator().pushFromHome(new CartPage());
        CartPage cart = awaitPage(main, CartPage.class);
        android.support.v7.widget.RecyclerView list = view(cart, R.id.list_view);
        await(() -> list.getChildCount() == 1);
        list.getChildAt(0).performClick();
        CartLineEditPage edit = awaitPage(main, CartLineEditPage.class);
        await(() -> view(edit, R.id.price_section).isShown());
        return edit;
    }

    /** What the stand-in answers to an account-bound GET, as the signed-in user. */
    private static String serverGet(String path, String token) throws Exception {
        // The base URL comes from the SDK's configuration, so requests reach the same server the
        // app talks to.
        HttpURLConnection c = (HttpURLConnection) new URL(NovoSdk.getConfiguration().getPlatformUrl() + path).openConnection();
        c.setRequestProperty("Authorization", "Bearer " + token);
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
            // The \A delimiter makes the Scanner return the whole response body as one token.
            return s.useDelimiter("\\A").next();
        }
    }

    private static JsonNode lastEvent() {
        // Takes the last element of the events array, which is the most recent event recorded.
        JsonNode events = StandInPlatform.get("/analytics/events");
        return events.get(events.size() - 1);
    }

    @Test
    public void submittedOrderOpensItsDetailAndEmptiesTheCart() throws Exception {
        MainActivity main = jordan().get();
        addToCart("Ball Valve", 2, 1);
        // An order comment, as the search's "add as comment" makes one: no product, no quantity
        Product comment = new Product();
        comment.setDescription("Call before delivery");
        // A quantity of 0 and a null unit of measure make this a comment line like the one the
        // search's comment suggestion creates.
        run(CartManager.createAddTask(new CartManager.NewCartItem(comment, 0, null)));
        CheckoutReviewPage page = review(main, "PO-5120", null);

        view(page, R.id.submit_btn).performClick();

        OrderDetailPage detail = awaitPage(main, OrderDetailPage.class);
        // Submitting clears the cart lines and the saved order_addl row.
        await(() -> CartManager.getCartCount() == 0);
        assertTrue(cartColumn("_id").isEmpty());
        assertNull(orderRow());
        TextView orderId = view(detail, R.id.oid_view);
        // Order numbers fill in after the detail loads. This order should start with "S", and the
        // bid test expects "B".
        await(() -> orderId.getText().toString().startsWith("S"));
        assertTrue(texts(detail.getView()).toString().contains("PO-5120"));
        // The order comment went with the order as a line of its own
        String release = serverGet("/sales/orders/" + orderId.getText() + "/releases/1", CUSTOMER_TOKEN);
        assertTrue(release.contains("\"productDescription\":\"Call before delivery\""));
        // The placed order is reported with the customer
        await(() -> lastEvent().get("dimensions").has("stage"));
        JsonNode placed = lastEvent();
        assertEquals("orderPlaced", placed.get("dimensions").get("stage").getTextValue());
        assertEquals(SessionManager.getCustomerId(), placed.get("customer").get("customerId").getTextValue());
    }

    @Test
    public void bidIsSubmittedAsABid() throws Exception {
        MainActivity main = jordan().get();
        addToCart("Ball Valve", 1);
        // The status is chosen by its id in the order-status spinner, whose items select()
        // compares as plain strings.
        CheckoutReviewPage page = review(main, "QUOTE-12", "B-Bid");

        view(page, R.id.submit_btn).performClick();

        OrderDetailPage detail = awaitPage(main, OrderDetailPage.class);
        TextView orderId = view(detail, R.id.oid_view);
        await(() -> orderId.getText().toString().startsWith("B"));
        // The order number must show up in the customer's order list requested with ordertype=0.
        assertTrue(serverGet("/sales/customers/HARB100/orders?ordertype=0", CUSTOMER_TOKEN).contains(orderId.getText().toString()));
        assertEquals(0, CartManager.getCartCount());
    }

    @Test
    public void orderOfAUserNeedingApprovalIsSentForApproval() throws Exception {
        MainActivity main = sam().get();
        // Snapshots the approval list first, so growth after the submit shows that a new approval
        // was added.
        String before = serverGet("/approvals", APPROVAL_TOKEN);
        addToCart("Ball Valve", 3);
        CheckoutReviewPage page = review(main, "LB-88", null);

        view(page, R.id.submit_btn).performClick();

        await(() -> main.getString(R.string.msg_approval_success).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, CartManager.getCartCount());
        String after = serverGet("/approvals", APPROVAL_TOKEN);
        assertTrue(after.length() > before.length() && after.contains("LB-88"));
        // An order sent for approval shows a toast and returns home instead of opening an order
        // detail.
        awaitPage(main, HomePage.class);
    }

    @Test
    public void deleteOfCheckedLinesAndTheCustomerRowDeletesTheLinesOnly() {
        MainActivity main = jordan().get();
        addToCart("Ball Valve", 1, 1);
        CheckoutReviewPage page = review(main, "PO-7300", null);
        ListView lines = view(page, R.id.list_view);

        // Row 1 is the customer card, row 3 the first line
        check(lines, 1, 3).performIdentifierAction(R.id.menu_delete, 0);

        await(() -> cartColumn("_id").size() == 1);
    }

    @Test
    public void priceOverrideOnALineIsKeptWithItsGrossProfit() {
        MainActivity main = dana().get();
        addToCart("1/2 in. Brass Ball Valve", 2);
        CartLineEditPage edit = editTheLine(main);
        ((EditText) view(edit, R.id.price_input)).setText("11.50");
        view(edit, R.id.price_btn).performClick();

        // The override is written asynchronously, so the test waits for price_ovrd to become "1"
        // before reading the price and gross profit.
        await(() -> "1".equals(cartColumn("price_ovrd").get(0)));
        assertEquals(11.5, Double.parseDouble(cartColumn("unit_price").get(0)), 0.0001);
        // The stand-in's cost for this valve is 8.10: (11.50 - 8.10) / 11.50 = 29.57 %
        assertEquals(29.57, Double.parseDouble(cartColumn("gp_cogs").get(0)), 0.001);
        TextView gp = view(edit, R.id.gp_view);
        // The page shows the gross profit to one decimal place, so 29.57 appears as 29.6.
        await(() -> gp.isShown() && gp.getText().toString().contains("29.6"));
    }

    @Test
    public void refusedPriceChangeIsReportedAndLeavesTheLine() {
        MainActivity main = dana().get();
        addToCart("1/2 in. Brass Ball Valve", 1);
        String price = cartColumn("unit_price").get(0);
        CartLineEditPage edit = editTheLine(main);
        ((EditText) view(edit, R.id.price_input)).setText("0");

        view(edit, R.id.price_btn).performClick();

        // A zero price raises a dialog, and the row keeps price_ovrd "0" and the unit price it had
        // before the edit.
        assertEquals("Enter a price above zero", awaitDialogMessage());
        assertEquals("0", cartColumn("price_ovrd").get(0));
        assertEquals(price, cartColumn("unit_price").get(0));
    }
}
