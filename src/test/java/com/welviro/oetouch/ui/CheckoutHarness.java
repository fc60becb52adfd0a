package com.welviro.oetouch.ui;

import android.content.ContentValues;
import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Spinner;

import com.maumeesupply.oetouch.R;
import com.welviro.oetouch.managers.CartManager;
import com.welviro.oetouch.managers.ProductRequests;
import com.welviro.oetouch.model.AuthBranch;
import com.welviro.oetouch.model.Product;
import com.welviro.oetouch.model.ShipVia;
import com.welviro.oetouch.provider.ProviderContract;
import com.welviro.sdk.tasks.NovoTaskResult;

import java.util.ArrayList;
import java.util.List;

import app.checkout.ShipInfoFragment;

import org.robolectric.RuntimeEnvironment;

import static com.welviro.oetouch.AppHarness.*;
import static com.welviro.oetouch.SignedInOrders.awaitPage;
import static org.junit.Assert.fail;

/**
 * Steps the cart and checkout tests share (besides SignedInOrders): products put in the cart
 * through CartManager, the checkout form reached from the cart and its choices, and looks at the
 * cart tables.
 */
public class CheckoutHarness {
    /** Puts the products found by the search into the cart, with the quantities given in turn. */
    @SuppressWarnings("unchecked")
    public static void addToCart(String search, int... quantities) {
        // Results are sorted by description; quantities[i] goes to products[i], so more quantities
        // than results throws IndexOutOfBoundsException.
        NovoTaskResult found = run(ProductRequests.searchProductsTask(search, null, ProductRequests.ProductSortOrder.Description, null));
        List<Product> products = ((Product.ProductList) found.getValue()).getProducts();
        List<CartManager.NewCartItem> items = new ArrayList<>();
        for (int i = 0; i < quantities.length; i++) {
            Product product = products.get(i);
            // Each item is added in the product's lowest unit of measure.
            items.add(new CartManager.NewCartItem(product, quantities[i], product.getUomTable().getLowestUom()));
        }
        // All items are added by a single task.
        run(CartManager.createAddItemsTask(items));
    }

    public static <V extends View> V view(Fragment page, int id) {
        return page.getView().findViewById(id);
    }

    /** The checkout form, reached from the cart's checkout button, once its order has loaded. */
    public static ShipInfoFragment openCheckout(MainActivity main) {
        main.getNavigator().pushFromHome(new CartPage());
        CartPage cart = awaitPage(main, CartPage.class);
        // The checkout button is shown only once the cart has loaded.
        await(() -> cart.getView().findViewById(R.id.checkout_btn).isShown());
        view(cart, R.id.checkout_btn).performClick();
        ShipInfoFragment page = awaitPage(main, ShipInfoFragment.class);
        // The ship-via adapter is set once the order has loaded, so the form's choices can be
        // selected.
        await(() -> ((Spinner) view(page, R.id.ship_via_picker)).getAdapter() != null);
        return page;
    }

    /** Chooses the item of the id in the spinner, as a tap on it does. */
    public static void select(Spinner spinner, String id) {
        for (int i = 0; i < spinner.getCount(); i++) {
            Object item = spinner.getItemAtPosition(i);
            // Ship-via and branch items match by their id; any other item must be the id string
            // itself, or the cast throws.
            String itemId = item instanceof ShipVia ? ((ShipVia) item).getId() : item instanceof AuthBranch ? ((AuthBranch) item).getId() : (String) item;
            if (id.equals(itemId)) {
                spinner.setSelection(i);
                // setSelection alone fires the listener only on a later layout pass, so the
                // listener is called here to apply the choice at once.
                spinner.getOnItemSelectedListener().onItemSelected(spinner, null, i, i);
                return;
            }
        }
        fail("No choice " + id);
    }

    /** One column of the cart lines, in the order they were added. */
    public static List<String> cartColumn(String column) {
        List<String> values = new ArrayList<>();
        // Sorting on _id gives the order in which the lines were added.
        Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(
                ProviderContract.CartItemsContract.contentUri, new String[]{column}, null, null, "_id");
        while (cursor.moveToNext()) values.add(cursor.getString(0));
        cursor.close();
        return values;
    }

    /** The saved order row (order_addl) as column values, or null when there is none. */
    public static ContentValues orderRow() {
        // Only the first row is read, and every value is stored as a string.
        Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(
                ProviderContract.OrderAddlContract.contentUri, null, null, null, null);
        ContentValues row = null;
        if (cursor.moveToFirst()) {
            row = new ContentValues();
            for (int i = 0; i < cursor.getColumnCount(); i++) row.put(cursor.getColumnName(i), cursor.getString(i));
        }
        cursor.close();
        return row;
    }
}
