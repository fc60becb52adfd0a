package com.welviro.oetouch.ui;

import android.content.ContentValues;
import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.view.View;

import com.welviro.oetouch.managers.CartManager;
import com.welviro.oetouch.managers.ProductRequests;
import com.welviro.oetouch.model.Product;
import com.welviro.oetouch.provider.ProviderContract;
import com.welviro.sdk.tasks.NovoTask;
import com.welviro.sdk.tasks.NovoTaskResult;


import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.robolectric.RuntimeEnvironment;

import static com.welviro.oetouch.AppHarness.*;

/**
 * Steps the cart and checkout tests share (besides SignedInOrders): products put in the cart
 * through CartManager, and looks at the cart tables.
 */
public class CheckoutHarness {
    public static final String APPROVAL_USER = "sam.ortiz@lakeshorebuild.example";
    public static final String APPROVAL_PASSWORD = "Welcome2025";
    public static final String APPROVAL_TOKEN = "tok-sortiz-51be7e";

    public static NovoTaskResult run(NovoTask task) {
        final AtomicReference<NovoTaskResult> result = new AtomicReference<>();
        task.execute(RuntimeEnvironment.getApplication(), (t, r) -> result.set(r));
        await(() -> result.get() != null);
        return result.get();
    }

    /** Puts the products found by the search into the cart, with the quantities given in turn. */
    @SuppressWarnings("unchecked")
    public static void addToCart(String search, int... quantities) {
        NovoTaskResult found = run(ProductRequests.searchProductsTask(search, null, ProductRequests.ProductSortOrder.Description, null));
        List<Product> products = ((Product.ProductList) found.getValue()).getProducts();
        List<CartManager.CartItem2> items = new ArrayList<>();
        for (int i = 0; i < quantities.length; i++) {
            Product product = products.get(i);
            items.add(new CartManager.CartItem2(product, quantities[i], product.getUomTable().getLowestUom()));
        }
        run(CartManager.createAddItemsTask(items));
    }

    public static <V extends View> V view(Fragment page, int id) {
        return page.getView().findViewById(id);
    }

    /** One column of the cart lines, in the order they were added. */
    public static List<String> cartColumn(String column) {
        List<String> values = new ArrayList<>();
        Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(
                ProviderContract.CartItemsContract.contentUri, new String[]{column}, null, null, "_id");
        while (cursor.moveToNext()) values.add(cursor.getString(0));
        cursor.close();
        return values;
    }

    /** The saved order row (order_addl) as column values, or null when there is none. */
    public static ContentValues orderRow() {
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
