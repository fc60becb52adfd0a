/*
 * Exercises `CartManager` through its tasks, run to completion with `AppHarness.run`, and through
 * the app's content provider. The tests cover three cases: added products becoming priced lines,
 * deleting a line together with its sub-items, and placing an order. Placing an order must clear
 * both the cart and the saved order data. Each test reads results back through `getCartItems` and
 * `getCartCount` rather than trusting the task results alone.
 */
package com.welviro.oetouch.managers;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import com.welviro.oetouch.model.Product;
import com.welviro.oetouch.model.ProductPrice;
import com.welviro.oetouch.model.ProductUOMTable;
import com.welviro.oetouch.provider.ProviderContract;
import com.welviro.sdk.tasks.NovoTaskResult;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.welviro.oetouch.AppHarness.run;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class CartManagerTest {
    private ContentResolver resolver;

    @Before
    public void setUp() {
        // The resolver reaches the app's provider in the Robolectric application built for this
        // test.
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
    }

    @Test
    public void addedProductsBecomeLinesPricedPerUnitAndAreCounted() {
        run(CartManager.createAddItemsTask(Arrays.asList(
                new CartManager.NewCartItem(product("P100", 12.0, "BX"), 2, null),
                new CartManager.NewCartItem(product("P200", 4.5, "EA"), 3, null))));

        List<CartManager.CartItem> items = CartManager.getCartItems(resolver);
        assertEquals(2, items.size());
        // P100 is priced 12.0 per BX, and its unit table puts 12 EA in a BX, so the line's unit
        // price is 12.0 / 12 = 1.0.
        assertEquals(1.0, items.get(0).unitPrice, 0.0001);
        // P200 is priced per EA, the one-unit measure, so 4.5 stays 4.5.
        assertEquals(4.5, items.get(1).unitPrice, 0.0001);
        assertEquals(3, items.get(1).orderQuantity);
        // The count is the number of lines (2), not the units ordered (2 + 3 = 5).
        assertEquals(2, CartManager.getCartCount());
    }

    @Test
    public void deletingALineAlsoDeletesItsSubItems() {
        Product valve = product("P300", 10.0, "EA");
        run(CartManager.createAddItemsTask(Arrays.asList(
                new CartManager.NewCartItem(valve, 1, null), new CartManager.NewCartItem(product("P400", 5.0, "EA"), 1, null))));
        // Relies on lines coming back in the order they were added, so index 0 is the valve.
        long parentId = CartManager.getCartItems(resolver).get(0).cartId;
        ContentValues sub = new ContentValues();
        sub.put("parent_id", parentId);
        sub.put("product_id", "P301");
        sub.put("order_qty", 1);
        // A sub-item is a cart row linked to its line by `parent_id`, inserted directly through
        // the provider.
        resolver.insert(ProviderContract.CartItemsContract.contentUri, sub);
        // `getCartItems` nests the sub-item under its parent instead of listing it as a separate
        // line.
        assertEquals(1, CartManager.getCartItems(resolver).get(0).subItems.size());

        NovoTaskResult result = run(CartManager.createDeleteTask(Collections.singletonList(parentId)));

        // Two rows were deleted: the line and its one sub-item.
        assertEquals(2, result.getValue());
        List<CartManager.CartItem> items = CartManager.getCartItems(resolver);
        assertEquals(1, items.size());
        assertEquals("P400", items.get(0).productId);
        assertEquals(1, CartManager.getCartCount());
    }

    @Test
    public void placedOrderEmptiesTheCartAndTheSavedOrderData() {
        run(CartManager.createAddTask(new CartManager.NewCartItem(product("P500", 3.0, "EA"), 4, null)));
        ContentValues order = new ContentValues();
        order.put("customer_po", "PO-77");
        // Extra order data such as a customer PO is kept in its own table, which placing the order
        // must also clear.
        resolver.insert(ProviderContract.OrderAddlContract.contentUri, order);

        assertTrue(run(CartManager.createOrderTask()).succeeded());

        assertEquals(0, CartManager.getCartItems(resolver).size());
        assertEquals(0, CartManager.getCartCount());
        Cursor cursor = resolver.query(ProviderContract.OrderAddlContract.contentUri, null, null, null, null);
        // No order data rows remain after the order.
        assertEquals(0, cursor.getCount());
        cursor.close();
    }

    /**
     * Builds a product whose unit table has EA holding 1 and BX holding 12, priced in the unit
     * given, so unit-price conversion can be checked.
     */
    private static Product product(String id, double price, String priceUom) {
        ProductUOMTable.UOM each = new ProductUOMTable.UOM();
        each.setUom("EA");
        each.setQuantity(1);
        ProductUOMTable.UOM box = new ProductUOMTable.UOM();
        box.setUom("BX");
        box.setQuantity(12);
        ProductUOMTable table = new ProductUOMTable();
        table.setUoms(Arrays.asList(each, box));
        table.setDefaults(Arrays.asList(1, 1, 1, 1, 1));

        ProductPrice productPrice = new ProductPrice();
        productPrice.setPrice(price);
        productPrice.setUom(priceUom);

        Product product = new Product();
        product.setProductId(id);
        product.setDescription("Product " + id);
        product.setUomTable(table);
        product.setPrice(productPrice);
        return product;
    }
}
