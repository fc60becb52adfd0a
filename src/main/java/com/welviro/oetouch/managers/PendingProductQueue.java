/*
 * Keeps one process-wide list of products picked for the cart but not yet submitted, each with a
 * quantity and unit name that can be edited. Products enter at the front through addPending and
 * are edited by id through updatePending. They leave through removePending or clearPending.
 * submitPending turns the whole list into one add-to-cart task without emptying it.
 */
package com.welviro.oetouch.managers;

import android.util.Pair;

import app.display.ProductDisplayFormatter;
import com.welviro.oetouch.model.Product;
import com.welviro.oetouch.model.ProductPackInfo;
import com.welviro.oetouch.model.ProductUOMTable;
import com.welviro.sdk.tasks.NovoTask;
import com.welviro.sdk.util.CollectionUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PendingProductQueue {
    private static final PendingProductQueue instance = new PendingProductQueue();
    /**
     * Source of PendingProduct ids. It starts at 0 and only grows, so ids stay unique for the life
     * of the process even after entries are removed or cleared.
     */
    private long nextId = 0;
    private List<PendingProduct> items;

    public static class PendingProduct {
        public long id;
        public Product product;
        public int quantity;
        public String uomName;
    }

    private PendingProductQueue() {
        items = new ArrayList<>();
    }

    public static void addPending(Product product) {
        if (product == null) return;

        PendingProduct pending = new PendingProduct();
        pending.id = instance.nextId++;
        pending.product = product;
        pending.quantity = 0;
        pending.uomName = "ea";
        ProductPackInfo packInfo = product.getPackInfo();
        if (packInfo != null) {
            Pair<Integer, String> salesQuantity = ProductDisplayFormatter.salesQuantity(packInfo.getSellPackQty(), packInfo.getSellPackUOM(), product.getUomTable());
            // A sell pack of one leaves the quantity at 0; otherwise the formatter's quantity is
            // used, while the unit name always comes from the formatter.
            if (packInfo.getSellPackQty() == 1) pending.quantity = 0;
            else pending.quantity = salesQuantity.first;
            pending.uomName = salesQuantity.second;
        }
        // Inserting at index 0 keeps the newest entry first in getPending.
        instance.items.add(0, pending);
    }

    public static void removePending(List<PendingProduct> pendingProducts) {
        if (CollectionUtils.hasItems(pendingProducts)) {
            // Removal builds a new list and swaps it in, so a view returned earlier by getPending
            // keeps its old contents. PendingProduct does not override equals, so only the very
            // same instances are removed.
            List<PendingProduct> copy = new ArrayList<>(instance.items);
            for (PendingProduct pending : pendingProducts) {
                copy.remove(pending);
            }
            instance.items = copy;
        }
    }

    public static void updatePending(long id, int quantity, String uomName) {
        for (PendingProduct pending : instance.items) {
            if (pending.id == id) {
                pending.quantity = quantity;
                pending.uomName = uomName;
                break;
            }
        }
    }

    public static void clearPending() {
        instance.items = new ArrayList<>();
    }

    public static int pendingCount() {
        return instance.items.size();
    }

    public static List<PendingProduct> getPending() {
        return Collections.unmodifiableList(instance.items);
    }

    /**
     * Returns null when nothing is pending. The loop walks backward so the cart gets items oldest
     * first, the reverse of getPending's order.
     */
    public static NovoTask submitPending() {
        if (!CollectionUtils.hasItems(instance.items)) return null;

        List<CartManager.NewCartItem> cartItems = new ArrayList<>();
        for (int i = instance.items.size() - 1; i >= 0; i--) {
            PendingProduct pending = instance.items.get(i);
            ProductUOMTable.UOM uom = pending.product.getUomTable().findUomByName(pending.uomName);
            cartItems.add(new CartManager.NewCartItem(pending.product, pending.quantity, uom));
        }
        return CartManager.createAddItemsTask(cartItems);
    }
}
