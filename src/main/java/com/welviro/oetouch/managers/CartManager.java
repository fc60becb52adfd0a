/*
 * Keeps the cart's shared state in static fields: the cart_items rows reached through a
 * ContentResolver, a cached count of top-level lines, and weakly held count listeners. Callers get
 * NovoTasks from the create methods. Most of them extend CartChangeTask, so when they finish the
 * listeners hear cartCount on the main thread. Tasks and registerListener record the application
 * context, and refreshCart needs it to recount later. A refreshing load fetches each line's
 * product again and rewrites its price and availability in both the table and the returned
 * objects.
 */
package com.welviro.oetouch.managers;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.welviro.oetouch.model.PriceOverride;
import com.welviro.oetouch.model.Product;
import com.welviro.oetouch.model.ProductAvailability;
import com.welviro.oetouch.model.ProductPrice;
import com.welviro.oetouch.model.ProductUOMTable;
import com.welviro.oetouch.provider.ProviderContract;
import com.welviro.sdk.rest.NovoRestCall;
import com.welviro.sdk.tasks.NovoAsyncTask;
import com.welviro.sdk.tasks.NovoTask;
import com.welviro.sdk.util.CollectionUtils;
import com.welviro.sdk.util.StringUtils;
import com.maumeesupply.oetouch.R;

import app.analytics.AnalyticsTracker;
import app.display.ProductDisplayFormatter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The cart: its lines live in the cart_items table of the app's content provider. Tasks add,
 * reload, delete and empty the lines; listeners hear the number of cart lines after each change.
 */
public class CartManager {
    public interface CartCountListener {
        void cartCountChanged(int count);
    }

    /**
     * A product to add to the cart: the quantity counts units of the given UOM.
     */
    public static class NewCartItem {
        public final Product product;
        public final int quantity;
        public final ProductUOMTable.UOM uom;

        public NewCartItem(Product product, int quantity, ProductUOMTable.UOM uom) {
            this.product = product;
            this.quantity = quantity;
            this.uom = uom;
        }
    }

    /**
     * One stored cart line. A line with no product id is an order comment, its text held in
     * productDescription. Sub-items are lines stored with this line as their parent.
     */
    public static class CartItem {
        /**
         * The row's _id, which the update and delete tasks use to find the row.
         */
        public long cartId;
        public String productId;
        public String productDescription;
        public String thumbnailUrl;
        public int orderQuantity;
        public String orderUom;
        /**
         * Reads as 0 when the line was stored without a UOM, so totals and availability use
         * Math.max(1, orderUomQty).
         */
        public int orderUomQty;
        public double unitPrice;
        public int availType;
        public String availComment;
        public String productComment;
        /**
         * When set, a refreshing load keeps unitPrice instead of repricing the line from the
         * product.
         */
        public boolean priceOverride;
        public double cogsCost;
        public double commCost;
        public double gpCogs;
        public double gpComm;
        /**
         * Stays null for a line with no sub-items.
         */
        public List<CartItem> subItems;
    }

    /**
     * cart_items columns in the order readItem reads them.
     */
    private static final String[] itemColumns = new String[]{"_id", "parent_id", "product_id", "description",
            "thumbnail_url", "order_qty", "order_uom", "order_uom_qty", "unit_price", "price_ovrd", "avail_type",
            "avail_comment", "product_comment", "cogs_cost", "comm_cost", "gp_cogs", "gp_comm"};

    /**
     * Guarded by synchronizing on the list itself; entries are pruned in liveListeners.
     */
    private static final List<ListenerEntry> listeners = new ArrayList<>();
    /**
     * Lets notifyCartChanged move itself onto the main thread when a background task calls it.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Volatile because background tasks write it and main-thread code reads it.
     */
    private static volatile int cartCount;
    /**
     * Null until a task runs or a listener registers; refreshCart can only notify, without
     * recounting, while it is null.
     */
    private static Context appContext;

    /**
     * Weak references, so registering does not keep a listener or its activity alive.
     */
    private static class ListenerEntry {
        final WeakReference<CartCountListener> listener;
        final WeakReference<Activity> activity;

        ListenerEntry(CartCountListener listener, Activity activity) {
            this.listener = new WeakReference<>(listener);
            this.activity = new WeakReference<>(activity);
        }
    }

    public static NovoTask createLoadTask(boolean refreshFromServer) {
        return new LoadCartTask(refreshFromServer);
    }

    public static NovoTask createAddTask(NewCartItem item) {
        return new AddItemsTask(Collections.singletonList(item));
    }

    public static NovoTask createAddItemsTask(List<NewCartItem> items) {
        return new AddItemsTask(items);
    }

    /**
     * Sub-items of the given lines are deleted with them.
     */
    public static NovoTask createDeleteTask(List<Long> cartIds) {
        return new DeleteItemsTask(cartIds);
    }

    public static NovoTask createQuantityTask(long cartId, int quantity) {
        ContentValues cv = new ContentValues();
        cv.put("order_qty", quantity);
        return new UpdateLineTask(cartId, cv);
    }

    /**
     * An order comment line keeps its text as the line's description; any other line keeps it as
     * its product comment.
     */
    public static NovoTask createCommentTask(long cartId, String comment, boolean orderComment) {
        ContentValues cv = new ContentValues();
        cv.put(orderComment ? "description" : "product_comment", comment);
        return new UpdateLineTask(cartId, cv);
    }

    /**
     * Stores the price the server accepted for the line, with its costs and gross profit.
     */
    public static NovoTask createPriceOverrideTask(long cartId, PriceOverride accepted) {
        ContentValues cv = new ContentValues();
        cv.put("unit_price", accepted.getUnitPrice());
        // Marks the line as overridden, so a later refreshing load leaves this unit_price alone.
        cv.put("price_ovrd", 1);
        // Missing cost and profit figures are stored as 0.
        cv.put("cogs_cost", accepted.getCogsCost() != null ? accepted.getCogsCost() : 0d);
        cv.put("comm_cost", accepted.getCommCost() != null ? accepted.getCommCost() : 0d);
        cv.put("gp_cogs", accepted.getGpCogs() != null ? accepted.getGpCogs() : 0d);
        cv.put("gp_comm", accepted.getGpComm() != null ? accepted.getGpComm() : 0d);
        return new UpdateLineTask(cartId, cv);
    }

    /**
     * Empties the cart and the saved order data once an order has gone to the server.
     */
    public static NovoTask createOrderTask() {
        return new OrderPlacedTask();
    }

    /**
     * The number of cart lines (sub-items not counted) as of the last change or refresh.
     */
    public static int getCartCount() {
        return cartCount;
    }

    /**
     * Stores one line per item. Runs on the calling thread, so it must be called off the main
     * thread.
     */
    public static void addItems(List<NewCartItem> items, ContentResolver resolver) {
        // A null list inserts nothing but still recounts.
        if (items != null) {
            for (NewCartItem item : items) {
                // valuesFor sets no parent_id, so each item is stored as its own line.
                resolver.insert(ProviderContract.CartItemsContract.contentUri, valuesFor(item));
            }
        }
        // The count is queried again rather than raised by items.size(), so it matches whatever is
        // actually stored.
        cartCount = countLines(resolver);
    }

    /**
     * Counts the lines again in the background and tells the listeners.
     */
    public static void refreshCart() {
        // Copied to a local because the background work needs a context that is known to be
        // non-null.
        final Context context = appContext;
        if (context == null) {
            // Without a context the listeners hear the cached count, which may be stale.
            notifyCartChanged();
            return;
        }

        // doInBackground queries off the main thread, and onPostExecute runs on the main thread,
        // so the count is written and listeners are called there.
        new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... params) {
                return countLines(context.getContentResolver());
            }

            @Override
            protected void onPostExecute(Integer count) {
                cartCount = count;
                notifyCartChanged();
            }
        }.execute();
    }

    /**
     * Tells every listener the current count, on the main thread. Listeners whose activity is gone
     * are dropped.
     */
    public static void notifyCartChanged() {
        // Background tasks call this too, so it reposts itself to the main thread and returns.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    notifyCartChanged();
                }
            });
            return;
        }

        // The volatile field is read once, so every listener hears the same value.
        int count = cartCount;
        // liveListeners returns a copy made under the lock, so a callback can register a listener
        // without changing the list being iterated.
        for (CartCountListener listener : liveListeners()) {
            listener.cartCountChanged(count);
        }
    }

    /**
     * Reads every line, ordered as added; sub-items are put under their parent line.
     */
    public static List<CartItem> getCartItems(ContentResolver resolver) {
        List<CartItem> items = new ArrayList<>();
        Map<Long, CartItem> parents = new HashMap<>();
        List<CartItem> subItems = new ArrayList<>();
        List<Long> parentIds = new ArrayList<>();
        // Rows come back in _id order, which gives the order the lines were added.
        Cursor cursor = resolver.query(ProviderContract.CartItemsContract.contentUri, itemColumns, null, null, "_id");
        try {
            while (cursor != null && cursor.moveToNext()) {
                CartItem item = readItem(cursor);
                // Column 1 is parent_id; a NULL parent marks a top-level line.
                if (cursor.isNull(1)) {
                    items.add(item);
                    parents.put(item.cartId, item);
                } else {
                    subItems.add(item);
                    // CartItem has no parent field, so the parent id is kept at the same index in
                    // a parallel list.
                    parentIds.add(cursor.getLong(1));
                }
            }
        } finally {
            if (cursor != null) cursor.close();
        }

        // A sub-item whose parent is not a top-level line is left out.
        for (int i = 0; i < subItems.size(); i++) {
            // Parents are matched after the whole cursor is read, so it does not matter whether a
            // parent's row comes before or after its sub-item's.
            CartItem parent = parents.get(parentIds.get(i));
            if (parent != null) {
                if (parent.subItems == null) parent.subItems = new ArrayList<>();
                parent.subItems.add(subItems.get(i));
            }
        }
        return items;
    }

    /**
     * The listener hears the current count at once and again after a recount. It is kept only as
     * long as both it and its activity are alive.
     */
    public static void registerListener(CartCountListener listener, Activity activity) {
        // The application context is kept rather than the activity, so the static field does not
        // hold the activity.
        appContext = activity.getApplicationContext();
        synchronized (listeners) {
            boolean found = false;
            for (ListenerEntry entry : listeners) {
                // Listeners are compared by identity; registering the same one twice keeps the
                // first entry and its activity.
                if (entry.listener.get() == listener) found = true;
            }
            if (!found) listeners.add(new ListenerEntry(listener, activity));
        }
        // The listener first hears the cached count on the calling thread; refreshCart then
        // recounts and notifies every listener again.
        listener.cartCountChanged(cartCount);
        refreshCart();
    }

    // ========================================
    // Helpers
    // ========================================

    private static List<CartCountListener> liveListeners() {
        List<CartCountListener> live = new ArrayList<>();
        synchronized (listeners) {
            // The list is walked backwards so removing index i does not shift entries not yet
            // visited; add(0, ...) keeps the copy in registration order.
            for (int i = listeners.size() - 1; i >= 0; i--) {
                ListenerEntry entry = listeners.get(i);
                CartCountListener listener = entry.listener.get();
                Activity activity = entry.activity.get();
                // An entry is dropped once its listener is collected, or its activity is collected
                // or destroyed.
                if (listener == null || activity == null || activity.isDestroyed()) {
                    listeners.remove(i);
                } else {
                    live.add(0, listener);
                }
            }
        }
        return live;
    }

    private static int countLines(ContentResolver resolver) {
        Cursor cursor = resolver.query(ProviderContract.CartItemsContract.contentUri, new String[]{"_id"},
                "parent_id IS NULL", null, null);
        try {
            // A null cursor counts as an empty cart.
            return cursor != null ? cursor.getCount() : 0;
        } finally {
            if (cursor != null) cursor.close();
        }
    }

    /**
     * The indexes follow itemColumns; column 1, parent_id, is read by getCartItems rather than
     * here.
     */
    private static CartItem readItem(Cursor cursor) {
        CartItem item = new CartItem();
        item.cartId = cursor.getLong(0);
        item.productId = cursor.getString(2);
        item.productDescription = cursor.getString(3);
        item.thumbnailUrl = cursor.getString(4);
        item.orderQuantity = cursor.getInt(5);
        item.orderUom = cursor.getString(6);
        item.orderUomQty = cursor.getInt(7);
        item.unitPrice = cursor.getDouble(8);
        // price_ovrd is stored as an integer flag, with 1 meaning overridden.
        item.priceOverride = cursor.getInt(9) != 0;
        item.availType = cursor.getInt(10);
        item.availComment = cursor.getString(11);
        item.productComment = cursor.getString(12);
        item.cogsCost = cursor.getDouble(13);
        item.commCost = cursor.getDouble(14);
        item.gpCogs = cursor.getDouble(15);
        item.gpComm = cursor.getDouble(16);
        return item;
    }

    private static ContentValues valuesFor(NewCartItem item) {
        Product product = item.product;
        ContentValues cv = new ContentValues();
        cv.put("product_id", product.getProductId());
        cv.put("description", product.getDescription());
        cv.put("thumbnail_url", product.getThumbnailURL());
        cv.put("order_qty", item.quantity);
        // With no UOM, order_uom and order_uom_qty are left unset.
        if (item.uom != null) {
            cv.put("order_uom", item.uom.getUom());
            // A UOM without a quantity is stored as a size of 1.
            cv.put("order_uom_qty", item.uom.getQuantity() != null ? item.uom.getQuantity() : 1);
        }
        cv.put("unit_price", unitPrice(product));
        return cv;
    }

    /**
     * The price per single unit: the product's price divided by the size of the UOM it is quoted
     * in, so that quantity x UOM size x unit price gives the line's extended price. For example
     * 12.00 per BX of 12 gives 1.00.
     */
    private static double unitPrice(Product product) {
        ProductPrice price = product.getPrice();
        // A product with no price is stored at 0.
        if (price == null || price.getPrice() == null) return 0d;

        int priceUomQty = 1;
        ProductUOMTable uomTable = product.getUomTable();
        ProductUOMTable.UOM priceUom = uomTable != null ? uomTable.findUomByName(price.getUom()) : null;
        // The divisor stays 1 when the price UOM is not in the table or its size is missing or not
        // positive, so a price quoted in an unknown UOM is kept as is and there is no division by
        // zero.
        if (priceUom != null && priceUom.getQuantity() != null && priceUom.getQuantity() > 0) {
            priceUomQty = priceUom.getQuantity();
        }
        return price.getPrice() / priceUomQty;
    }

    /**
     * How well the stock covers a line: 1 covered, 2 partly covered, 3 not in stock, 4 the
     * product is no longer sold or was not found. The comment is the availability text shown with
     * it.
     */
    private static void putAvailability(ContentValues cv, CartItem item, Product product, Context context) {
        // A null product means the refresh returned nothing for the line's product id.
        if (product == null) {
            cv.put("avail_type", 4);
            cv.put("avail_comment", context.getString(R.string.title_prod_not_found));
            return;
        }

        ProductAvailability availability = product.getAvailability();
        // With no availability, the fixed code -9003 goes through the same checks below as a value
        // from the server.
        int quantity = availability != null ? availability.getQuantity() : -9003;
        int uomQty = 1;
        ProductUOMTable uomTable = product.getUomTable();
        if (uomTable != null) {
            // The inventory UOM's size turns the stock quantity into single units.
            ProductUOMTable.UOM inventoryUom = uomTable.getUomByDefaultType(ProductUOMTable.DefaultType.Inventory);
            if (inventoryUom.getQuantity() != null && inventoryUom.getQuantity() > 0) uomQty = inventoryUom.getQuantity();
        }

        int availType;
        // The checks run in order, so an unavailable code gives 4 before any stock comparison is
        // made.
        if (ProductDisplayFormatter.isUnavailableCode(quantity)) {
            availType = 4;
        } else if (!ProductDisplayFormatter.isInStockQuantity(quantity)) {
            availType = 3;
        } else if (quantity > 0 && (long) quantity * uomQty < (long) item.orderQuantity * Math.max(1, item.orderUomQty)) {
            availType = 2;
        } else {
            availType = 1;
        }

        cv.put("avail_type", availType);
        cv.put("avail_comment", ProductDisplayFormatter.getAvailabilityText(product, context));
    }

    // ========================================
    // Tasks
    // ========================================

    /**
     * A task after which the listeners hear the cart count, whether it succeeded or not.
     */
    private abstract static class CartChangeTask<R> extends NovoAsyncTask<R> {
        @Override
        protected void onResult(R result, Exception error) {
            // This runs on failure too, so listeners may hear a cartCount the task never updated.
            notifyCartChanged();
        }
    }

    /**
     * Reads the cart. When refreshing, the lines' products are fetched again so each line gets the
     * current price (unless it was overridden) and availability.
     */
    private static class LoadCartTask extends CartChangeTask<List<CartItem>> {
        private final boolean refreshFromServer;

        LoadCartTask(boolean refreshFromServer) {
            this.refreshFromServer = refreshFromServer;
        }

        @Override
        protected List<CartItem> runTask(Context context) throws Exception {
            appContext = context.getApplicationContext();
            ContentResolver resolver = context.getContentResolver();
            List<CartItem> items = getCartItems(resolver);

            if (refreshFromServer) {
                // Parents and sub-items are flattened into one list so that every stored line gets
                // refreshed.
                List<CartItem> lines = new ArrayList<>();
                List<String> productIds = new ArrayList<>();
                for (CartItem item : items) {
                    lines.add(item);
                    if (item.subItems != null) lines.addAll(item.subItems);
                }
                for (CartItem line : lines) {
                    // Order comment lines have no product id and are skipped; each id is requested
                    // only once.
                    if (!StringUtils.isNullOrEmpty(line.productId) && !productIds.contains(line.productId)) {
                        productIds.add(line.productId);
                    }
                }

                if (!productIds.isEmpty()) {
                    NovoRestCall.Response<Product.ProductList> response = ProductRequests.loadProductsSync(context, productIds, 11);
                    // A failed fetch throws before any line is rewritten, so the stored cart is
                    // unchanged; CartChangeTask still notifies.
                    if (response.error != null) throw response.error;

                    List<Product> products = response.result != null ? response.result.getProducts() : null;
                    for (CartItem line : lines) {
                        if (StringUtils.isNullOrEmpty(line.productId)) continue;

                        Product product = null;
                        // The lines are matched to the returned products by id with a linear
                        // search for each line.
                        if (CollectionUtils.hasItems(products)) {
                            for (Product candidate : products) {
                                if (line.productId.equals(candidate.getProductId())) {
                                    product = candidate;
                                    break;
                                }
                            }
                        }

                        ContentValues cv = new ContentValues();
                        // Overridden lines keep their price. A line whose product was not returned
                        // also keeps its price, but putAvailability still marks it 4.
                        if (product != null && !line.priceOverride) cv.put("unit_price", unitPrice(product));
                        putAvailability(cv, line, product, context);
                        // Each line is written as its own single-row update keyed by _id.
                        resolver.update(ProviderContract.CartItemsContract.contentUri, cv, "_id = ?",
                                new String[]{Long.toString(line.cartId)});
                        // The line in memory takes the stored values, so the cart need not be read again.
                        if (cv.containsKey("unit_price")) line.unitPrice = cv.getAsDouble("unit_price");
                        // putAvailability always sets both of these keys, on every path.
                        line.availType = cv.getAsInteger("avail_type");
                        line.availComment = cv.getAsString("avail_comment");
                    }
                }
            }

            // The count is taken from top-level lines only, as countLines does.
            cartCount = items.size();
            if (refreshFromServer) {
                double total = 0d;
                for (CartItem item : items) {
                    // Each line adds quantity times UOM size times unit price, through
                    // roundedProduct. For example, 2 BX of 12 at 1.00 gives a product of 24.00,
                    // and a line with UOM size 0 counts as size 1.
                    total += ProductDisplayFormatter.roundedProduct(item.orderQuantity, Math.max(1, item.orderUomQty), item.unitPrice);
                    if (item.subItems != null) {
                        for (CartItem sub : item.subItems) {
                            total += ProductDisplayFormatter.roundedProduct(sub.orderQuantity, Math.max(1, sub.orderUomQty), sub.unitPrice);
                        }
                    }
                }
                // The total is tracked only on a refresh, because only then are the prices
                // current.
                AnalyticsTracker.trackCartTotal(items.size(), total, context);
            }
            return items;
        }
    }

    private static class AddItemsTask extends CartChangeTask<Integer> {
        private final List<NewCartItem> items;

        AddItemsTask(List<NewCartItem> items) {
            this.items = items;
        }

        @Override
        protected Integer runTask(Context context) throws Exception {
            appContext = context.getApplicationContext();
            // addItems stores the lines and recounts; a null list returns 0 before any tracking.
            addItems(items, context.getContentResolver());
            if (items == null) return 0;
            for (NewCartItem item : items) {
                // Only items whose product has an id are tracked.
                if (!StringUtils.isNullOrEmpty(item.product.getProductId())) {
                    AnalyticsTracker.trackCartItem(item.product.getProductId(), item.quantity, context);
                }
            }
            return items.size();
        }
    }

    /**
     * Deletes the given lines together with their sub-items.
     */
    private static class DeleteItemsTask extends CartChangeTask<Integer> {
        private final List<Long> cartIds;

        DeleteItemsTask(List<Long> cartIds) {
            this.cartIds = cartIds;
        }

        @Override
        protected Integer runTask(Context context) throws Exception {
            appContext = context.getApplicationContext();
            ContentResolver resolver = context.getContentResolver();
            int deleted = 0;
            if (CollectionUtils.hasItems(cartIds)) {
                StringBuilder marks = new StringBuilder();
                // Each id appears twice in args, because the placeholder list is used once for _id
                // and once for parent_id. For example, ids [5, 9] give "_id IN (?,?) OR parent_id
                // IN (?,?)" with args ["5","9","5","9"].
                String[] args = new String[cartIds.size() * 2];
                for (int i = 0; i < cartIds.size(); i++) {
                    marks.append(i == 0 ? "?" : ",?");
                    args[i] = Long.toString(cartIds.get(i));
                    args[i + cartIds.size()] = args[i];
                }
                // The returned count includes the sub-item rows.
                deleted = resolver.delete(ProviderContract.CartItemsContract.contentUri,
                        "_id IN (" + marks + ") OR parent_id IN (" + marks + ")", args);
            }
            // The count is recounted from the table even when nothing was deleted.
            cartCount = countLines(resolver);
            return deleted;
        }
    }

    /**
     * This task extends NovoAsyncTask directly, so listeners are not notified. It returns the
     * number of rows updated, which is 0 when no row has that id.
     */
    private static class UpdateLineTask extends NovoAsyncTask<Integer> {
        private final long cartId;
        private final ContentValues values;

        UpdateLineTask(long cartId, ContentValues values) {
            this.cartId = cartId;
            this.values = values;
        }

        @Override
        protected Integer runTask(Context context) throws Exception {
            return context.getContentResolver().update(ProviderContract.CartItemsContract.contentUri, values, "_id = ?",
                    new String[]{Long.toString(cartId)});
        }
    }

    private static class OrderPlacedTask extends CartChangeTask<Void> {
        @Override
        protected Void runTask(Context context) throws Exception {
            appContext = context.getApplicationContext();
            ContentResolver resolver = context.getContentResolver();
            // A null selection deletes every row, sub-items included.
            resolver.delete(ProviderContract.CartItemsContract.contentUri, null, null);
            OrderManager.deleteAllOrders(resolver);
            // The count is set to 0 directly rather than recounted.
            cartCount = 0;
            return null;
        }
    }
}
