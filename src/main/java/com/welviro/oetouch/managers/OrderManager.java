/*
 * Gathers order, approval and cart operations as static methods that build REST requests and
 * return them either as loaders or as NovoTask instances for the caller to run. Order header
 * details entered locally are kept in the content provider's OrderAddl table as a single row.
 * SaveOrderTask deletes all rows and then inserts one, populateSubmittal reads the first row back
 * into an OrderSubmittal, and clearOrderOverrides blanks its override columns. OrderColumns fixes
 * the column order that populateSubmittal's numeric indexes depend on. The enums turn search
 * choices into numeric query codes, and OrderSearchInfo carries parcelable search criteria.
 */
package com.welviro.oetouch.managers;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.support.v4.content.Loader;
import android.database.Cursor;
import android.os.Parcelable;

import app.display.NumberDisplayFormat;
import app.orders.OrderSubmittalLoader;
import app.sales.SettingsStore;
import com.welviro.oetouch.model.Address;
import com.welviro.oetouch.model.Approval;
import com.welviro.oetouch.model.ApprovalRequest;
import com.welviro.oetouch.model.ApprovalRequestSubmittal;
import com.welviro.oetouch.model.BasicEmailMessage;
import com.welviro.oetouch.model.Order;
import com.welviro.oetouch.model.OrderConfirmation;
import com.welviro.oetouch.model.OrderRelease;
import com.welviro.oetouch.model.OrderSubmittal;
import com.welviro.oetouch.model.PriceOverride;
import com.welviro.oetouch.model.Product;
import com.welviro.oetouch.model.ProductUOMTable;
import com.welviro.oetouch.model.SalespersonSettings;
import com.welviro.oetouch.provider.ProviderContract;
import com.welviro.sdk.rest.NovoLoader;
import com.welviro.sdk.rest.NovoRestCall;
import com.welviro.sdk.rest.NovoRestTask;
import com.welviro.sdk.rest.ObjectListRequest;
import com.welviro.sdk.rest.ObjectRequest;
import com.welviro.sdk.tasks.NovoAsyncTask;
import com.welviro.sdk.tasks.NovoTask;
import com.welviro.sdk.util.CollectionUtils;
import com.welviro.sdk.util.JsonParcelable;
import com.welviro.sdk.util.StringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnore;

public class OrderManager {
    public static Loader<ApprovalRequest> loadApprovalRequest(String approvalId, Context context) {
        ObjectRequest<ApprovalRequest> request = ObjectRequest.GET("/approvals/approvalrequest", ApprovalRequest.class)
                .appendPathComponent(approvalId);
        return NovoLoader.loaderFor(context, request);
    }

    public static Loader<List<Approval>> loadApprovals(Context context) {
        ObjectListRequest<Approval, Approval.ApprovalList> request = ObjectListRequest.GET("/approvals", Approval.class, Approval.ApprovalList.class);
        return NovoLoader.loaderFor(context, request);
    }

    public static Loader<OrderRelease> loadOrderRelease(Context context, String orderReleaseId, String orderReleaseType) {
        ObjectRequest<OrderRelease> request = orderReleaseRequest(context, orderReleaseId, orderReleaseType);
        return NovoLoader.loaderFor(context, request);
    }

    /**
     * Shared by loadOrderRelease and orderReleaseTask, so the loader and the task request the same
     * release path, always with subtotals=YES.
     */
    private static ObjectRequest<OrderRelease> orderReleaseRequest(Context context, String orderReleaseId, String orderReleaseType) {
        return ObjectRequest.GET("/sales/orders", OrderRelease.class)
                .appendPathComponent(orderReleaseId)
                .appendPathComponent("releases")
                .appendPathComponent(orderReleaseType)
                .addQueryParam("subtotals", "YES");
    }

    public static NovoTask orderReleaseTask(Context context, String orderReleaseId, String orderReleaseType) {
        ObjectRequest<OrderRelease> request = orderReleaseRequest(context, orderReleaseId, orderReleaseType);
        return new NovoRestTask<OrderRelease>(request);
    }

    /**
     * Searches the orders of the current session customer. ordertype is always sent, and each
     * other param is added only when its input is set, so a default search sends only ordertype=3.
     * Example: orderType Open, searchType CustPO and searchText "PO12" with nothing else set give
     * ordertype=1, searchtype=1 and searchtext=PO12.
     */
    public static Loader<List<Order>> loadOrders(Context context, OrderSearchInfo orderSearchInfo) {
        ObjectListRequest<Order, Order.OrderList> request = ObjectListRequest.GET("/sales/customers", Order.class, Order.OrderList.class)
                .appendPathComponent(SessionManager.getCustomerId())
                .appendPathComponent("orders")
                .addQueryParam("ordertype", orderSearchInfo.orderType.toQueryValue());

        // searchType is sent only together with non-empty searchText; on its own it changes
        // nothing in the request.
        if (!StringUtils.isNullOrEmpty(orderSearchInfo.searchText)) {
            request.addQueryParam("searchtype", orderSearchInfo.searchType.toQueryValue())
                    .addQueryParam("searchtext", orderSearchInfo.searchText);
        }

        // productSearchType is paired with itemText in the same way, so the default ProdId code 3
        // is sent only when itemText is set.
        if (!StringUtils.isNullOrEmpty(orderSearchInfo.itemText)) {
            request.addQueryParam("itemtype", orderSearchInfo.productSearchType.toQueryValue())
                    .addQueryParam("itemtext", orderSearchInfo.itemText);

        }

        if (orderSearchInfo.startDate != null) {
            request.addQueryParam("stdt", NumberDisplayFormat.formatDate(orderSearchInfo.startDate));
        }

        if (orderSearchInfo.endDate != null) {
            request.addQueryParam("edt", NumberDisplayFormat.formatDate(orderSearchInfo.endDate));
        }

        if (!StringUtils.isNullOrEmpty(orderSearchInfo.customerId)) {
            request.addQueryParam("searchst", orderSearchInfo.customerId);
        }

        // The AR customer type and as-of date are added only for AR invoice searches and are left
        // out for every other order type.
        if (orderSearchInfo.orderType == OrderType.ARInvoices) {
            if (orderSearchInfo.arCustomerType != null) {
                request.addQueryParam("arCustType", orderSearchInfo.arCustomerType.toQueryValue());
            }
            if (orderSearchInfo.arAsOfDate != null) {
                request.addQueryParam("arAsOfDate", NumberDisplayFormat.formatDate(orderSearchInfo.arAsOfDate));
            }
        }

        return NovoLoader.loaderFor(context, request);
    }

    public static String defaultShipBranch(Context context) {
        OrderSubmittal result = new OrderSubmittal();
        result.setShippingAddress(new Address());
        populateSubmittal(context, result);
        return result.getShipBranch();
    }

    /**
     * Printer and printer location come from the saved salesperson settings and pass through
     * StringUtils.emptyIfNull before both are added as query params.
     */
    public static NovoTask printOrderTask(Context context, String orderId) {
        SalespersonSettings settings = SettingsStore.loadSettings(context);

        String printer = StringUtils.emptyIfNull(settings.getPrinterId());
        String printerLocation = StringUtils.emptyIfNull(settings.getPrinterLocationId());

        ObjectRequest<Void> request = ObjectRequest.POST("/sales/orders", Void.class)
                .appendPathComponent(orderId)
                .appendPathComponent("printorder")
                .addQueryParam("printer", printer)
                .addQueryParam("printerlocation", printerLocation);

        return new NovoRestTask<Void>(request);
    }

    public static NovoTask priceOverrideTask(PriceOverride priceOverride) {
        ObjectRequest<PriceOverride> postRequest = ObjectRequest.POST("sales/cart/changePrice", PriceOverride.class)
                .setRequestObject(priceOverride);
        return new NovoRestTask<PriceOverride>(postRequest);
    }

    public static NovoTask sendApprovalTask(String approvalId) {
        ObjectRequest<Void> request = ObjectRequest.GET("/approvals", Void.class)
                .appendPathComponent(approvalId)
                .appendPathComponent("sendapproval");
        return new NovoRestTask<Void>(request);
    }

    /**
     * The address and message travel in the request body as a BasicEmailMessage; the response body
     * is declared as Void.
     */
    public static NovoTask sendEmailTask(String orderId, String emailAddress, String message) {
        BasicEmailMessage emailRequest = new BasicEmailMessage();
        emailRequest.setEmailAddress(emailAddress);
        emailRequest.setMessage(message);

        ObjectRequest<Void> request = ObjectRequest.PUT("/sales/orders", Void.class)
                .appendPathComponent(orderId)
                .appendPathComponent("sendemail")
                .setRequestObject(emailRequest);

        return new NovoRestTask<Void>(request);
    }

    /**
     * The submittal is the PUT body, and the reply is read as an ApprovalRequest.
     */
    public static NovoTask approveOrderTask(ApprovalRequestSubmittal requestSubmittal) {
        ObjectRequest<ApprovalRequest> request = ObjectRequest.PUT("/approvals/orderapproval", ApprovalRequest.class)
                .setRequestObject(requestSubmittal);
        return new NovoRestTask<ApprovalRequest>(request);
    }

    /**
     * Posts the submittal to the orders of the current session customer; the reply is read as an
     * OrderConfirmation.
     */
    public static NovoTask submitOrderTask(OrderSubmittal orderSubmittal) {
        ObjectRequest<OrderConfirmation> request = ObjectRequest.POST("/sales/customers", OrderConfirmation.class)
                .appendPathComponent(SessionManager.getCustomerId())
                .appendPathComponent("orders")
                .setRequestObject(orderSubmittal);

        return new NovoRestTask<OrderConfirmation>(request);
    }

    public static NovoTask updateHeaderTask(OrderRelease orderRelease) {
        return updateReleaseTask(orderRelease, "updateOrderHeader");
    }

    public static NovoTask updateLinesTask(OrderRelease orderRelease) {
        return updateReleaseTask(orderRelease, "updateOrderLines");
    }

    /**
     * Shared by updateHeaderTask and updateLinesTask, which differ only in the last path segment.
     * Both ids come from release.getOrder(), so the release must carry its order, and the whole
     * release is sent as the body.
     */
    private static NovoTask updateReleaseTask(OrderRelease release, String type) {
        ObjectRequest<OrderRelease> request = ObjectRequest.PUT("/sales/orders/", OrderRelease.class)
                .appendPathComponent(release.getOrder().getOrderId())
                .appendPathComponent("releases")
                .appendPathComponent(release.getOrder().getOrderReleaseId())
                .appendPathComponent(type)
                .setRequestObject(release);

        return new NovoRestTask<OrderRelease>(request);
    }

    /**
     * Copies the stored order row into submittal. Only the first row is read, which matches
     * SaveOrderTask keeping one row. With no row or a null cursor the submittal is left unchanged.
     * The cursor is closed in finally even when a setter throws.
     */
    public static void populateSubmittal(Context context, OrderSubmittal submittal) {
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = null;

        try {
            cursor = resolver.query(ProviderContract.OrderAddlContract.contentUri, OrderColumns.orderColumns,
                    null /* selection */, null /* selectionArgs */, null /* sortOrder */);

            // Column indexes follow OrderColumns.orderColumns.
            if (cursor != null && cursor.moveToFirst()) {
                if (cursor.getString(9) != null) {
                    Address addr = submittal.getShippingAddress();
                    addr.setAddressLine1(cursor.getString(9));
                    addr.setAddressLine2(cursor.getString(10));
                    addr.setLocality(cursor.getString(11));
                    addr.setRegion(cursor.getString(12));
                    addr.setPostalCode(cursor.getString(13));
                }

                submittal.setCustomerPo(cursor.getString(1));
                submittal.setReleaseNumber(cursor.getString(2));
                // SaveOrderTask stores null for "no required date", which stays null here.
                submittal.setRequiredDate(cursor.isNull(3) ? null : new Date(cursor.getLong(3)));
                submittal.setShipVia(cursor.getString(5));
                submittal.setShipBranch(cursor.getString(6));
                submittal.setOrderStatus(cursor.getString(4));
                submittal.setShipInstr(cursor.getString(7));
                submittal.setInternalNotes(cursor.getString(8));
                submittal.setOrderByPhone(cursor.getString(14));
                submittal.setOrderByEmail(cursor.getString(15));
                submittal.setOrderByOverride(cursor.getString(16));

                // SaveOrderTask stores 0 for a missing follow-up date, so any value of 0 or less
                // leaves the bid follow-up date unset.
                long followupDateMillis = cursor.getLong(17);
                if (followupDateMillis > 0) {
                    submittal.setBidFollowupDate(new Date(followupDateMillis));
                }

                submittal.setBidFollowupNotes(cursor.getString(18));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Blanks the address overrides and the order-by phone and email overrides on the stored order
     * row. orderby_ovrd and the other header fields are left as they are. Nothing happens when no
     * row exists.
     */
    static void clearOrderOverrides(Context context){
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = null;

        try {
            cursor = resolver.query(ProviderContract.OrderAddlContract.contentUri, OrderColumns.idOnlyColumns,
                    null, null, null);

            if (cursor != null && cursor.moveToFirst()) {
                long orderId = cursor.getLong(0);
                // The cursor is closed and set to null before the update, so the finally block
                // does not close it a second time.
                cursor.close();
                cursor = null;

                ContentValues cv = new ContentValues();
                cv.putNull("st_addr1_ovrd");
                cv.putNull("st_addr2_ovrd");
                cv.putNull("st_city_ovrd");
                cv.putNull("st_st_ovrd");
                cv.putNull("st_zip_ovrd");
                cv.putNull("orderby_phone_ovrd");
                cv.putNull("orderby_email_ovrd");
                // The update targets the row by the _id just read; because SaveOrderTask keeps a
                // single row, that is the only row.
                resolver.update(ProviderContract.OrderAddlContract.contentUri, cv, "_id = ?", new String[]{Long.toString(orderId)});
            }

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Each code is the value sent as ordertype; ARInvoices is sent as "4", and only for that type
     * does loadOrders add the AR params.
     */
    public static enum OrderType {
        Bids(0),
        Open(1),
        Invoices(2),
        All(3),
        ARInvoices(4);

        int code;

        private OrderType(int code) {
            this.code = code;
        }

        public String toQueryValue() {
            return Integer.toString(code);
        }
    }

    /**
     * Codes sent as searchtype; All is the OrderSearchInfo default.
     */
    public static enum SearchType {
        OrderId(0),
        CustPO(1),
        RelNum(2),
        All(3);

        int code;

        private SearchType(int code) {
            this.code = code;
        }

        public String toQueryValue() {
            return Integer.toString(code);
        }
    }

    /**
     * Codes sent as itemtype; ProdId is the OrderSearchInfo default.
     */
    public static enum ProductSearchType {
        CustPN(0),
        CatNum(1),
        Keyword(2),
        ProdId(3);

        int code;

        private ProductSearchType(int code) {
            this.code = code;
        }

        public String toQueryValue() {
            return Integer.toString(code);
        }
    }

    /**
     * Search criteria read by loadOrders, made parcelable through JsonParcelable's creator. A null
     * field or an empty string means loadOrders leaves that filter out of the request.
     */
    public static class OrderSearchInfo extends JsonParcelable {
        @JsonIgnore
        public static final Parcelable.Creator<OrderSearchInfo> CREATOR = JsonParcelable.createCreator(OrderSearchInfo.class);
        public OrderType orderType;
        public SearchType searchType;
        public String searchText;
        public String itemText;
        public ProductSearchType productSearchType;
        public String searchProduct;
        public Date startDate;
        public Date endDate;
        public String customerId;
        public boolean flagOne;
        public boolean flagTwo;
        public ARSummaryManager.CustomerType arCustomerType;
        public Date arAsOfDate;

        /**
         * Defaults: all order types, all search fields, and matching by product id.
         */
        public OrderSearchInfo() {
            orderType = OrderType.All;
            searchType = SearchType.All;
            productSearchType = ProductSearchType.ProdId;
        }

        @Override
        public String toString() {
            // Lists only some criteria; itemText, the two flags and the AR fields are not
            // included.
            StringBuilder result = new StringBuilder();

            result.append("Order Type: ").append(orderType).append("\n")
                    .append("Search Type: ").append(searchType).append("\n")
                    .append("Search Text: ").append(searchText).append("\n")
                    .append("Search Prd Type: ").append(productSearchType).append("\n")
                    .append("Search Product: ").append(searchProduct).append("\n")
                    .append("Start Date: ").append(NumberDisplayFormat.formatDate(startDate)).append("\n")
                    .append("End Date: ").append(NumberDisplayFormat.formatDate(endDate)).append("\n")
                    .append("Cust Id: ").append(customerId);


            return result.toString();
        }
    }

    public static Loader<OrderSubmittal> loadOrderSubmittal(Context context) {
        return new OrderSubmittalLoader(context);
    }


    public static NovoTask deleteApprovalsTask(List<Approval> approvals) {
        return new DeleteApprovalsTask(approvals);
    }

    /**
     * Deletes the given approvals one request at a time, in list order, and returns the approval
     * list from the last successful response. On the first error the error is recorded and the
     * loop stops. Later approvals are then not deleted, and the list from the previous success, or
     * null, is returned. An empty input returns null.
     */
    private static class DeleteApprovalsTask extends NovoAsyncTask<List<Approval>> {
        private final List<Approval> approvals;

        private DeleteApprovalsTask(List<Approval> approvals) {
            this.approvals = approvals;
        }

        @Override
        protected List<Approval> runTask(Context context) throws Exception {
            List<Approval> resultApprovals = null;

            for (Approval approvalToDelete : approvals) {
                ObjectListRequest<Approval, Approval.ApprovalList> request = ObjectListRequest.DELETE("approvals", Approval.class, Approval.ApprovalList.class)
                        .appendPathComponent(approvalToDelete.getApprovalId())
                        .appendPathComponent("approval");

                NovoRestCall<Approval.ApprovalList> call = new NovoRestCall<Approval.ApprovalList>(request);
                NovoRestCall.Response<Approval.ApprovalList> response = call.execute(context);

                if (response.error != null) {
                    setError(response.error);
                    break;
                }

                if (response.result != null) {
                    resultApprovals = response.result.getApprovals();
                }
            }

            return resultApprovals;
        }
    }

    public static NovoTask syncApprovalProducts(ApprovalRequest approvalRequest) {
        return new ProductSyncTask(approvalRequest);
    }

    /**
     * Adds the products of an approval request to the cart and returns how many cart lines were
     * added. It returns 0 when there is nothing to add, when no products come back, or when the
     * product lookup fails.
     */
    private static class ProductSyncTask extends NovoAsyncTask<Integer> {
        private final ApprovalRequest approvalRequest;

        private ProductSyncTask(ApprovalRequest approvalRequest) {
            this.approvalRequest = approvalRequest;
        }

        @Override
        protected Integer runTask(Context context) throws Exception {
            if (approvalRequest == null || CollectionUtils.itemCount(approvalRequest.getProducts()) == 0) {
                return 0;
            }

            // Product ids are deduplicated in first-seen order, so each product is requested once
            // even when several items share it.
            List<String> productIds = new ArrayList<String>();
            for (ApprovalRequest.Item item : approvalRequest.getProducts()) {
                if (!productIds.contains(item.getProductId())) {
                    productIds.add(item.getProductId());
                }
            }

            NovoRestCall.Response<Product.ProductList> response = ProductRequests.loadProductsSync(context, productIds, 10);
            if (response.error != null) {
                setError(response.error);
                return 0;
            }

            List<Product> products = response.result.getProducts();
            if (!CollectionUtils.hasItems(products)) {
                return 0;
            }

            List<CartManager.NewCartItem> cartItems = buildLineItems(products);
            int syncedCount = cartItems.size();

            CartManager.addItems(cartItems, context.getContentResolver());
            return syncedCount;
        }

        /**
         * Makes one cart line per approval item, in item order, from the first loaded product
         * whose id matches. Items whose product was not returned are skipped, and items that share
         * a product each get their own line. Example: items A, A and B with only product A loaded
         * give two lines, both for A, so the task reports 2.
         */
        private List<CartManager.NewCartItem> buildLineItems(List<Product> products) {
            List<CartManager.NewCartItem> cartItems = new ArrayList<CartManager.NewCartItem>();
            for (ApprovalRequest.Item item : approvalRequest.getProducts()) {
                for (Product product : products) {
                    if (product.getProductId().equals(item.getProductId())) {
                        ProductUOMTable.UOM uom = new ProductUOMTable.UOM();
                        uom.setQuantity(item.getUomQty());
                        uom.setUom(item.getUom());
                        CartManager.NewCartItem cartItem = new CartManager.NewCartItem(product, item.getQuantity(), uom);
                        cartItems.add(cartItem);
                        break;
                    }
                }
            }
            return cartItems;
        }

        /**
         * The cart change is announced before the base handling runs, including after an error or
         * a zero count.
         */
        @Override
        protected void onResult(Integer result, Exception error) {
            CartManager.notifyCartChanged();
            super.onResult(result, error);
        }
    }

    public static NovoTask saveOrderTask(OrderSubmittal submittal) {
        return new SaveOrderTask(submittal);
    }

    /**
     * Replaces the stored order row with the submittal's header fields. The submittal's shipping
     * address must be non-null, because its fields are read without a check.
     */
    private static class SaveOrderTask extends NovoAsyncTask<Void> {
        private final OrderSubmittal submittal;

        public SaveOrderTask(OrderSubmittal orderSubmittal) {
            submittal = orderSubmittal;
        }

        @Override
        protected Void runTask(Context context) throws Exception {
            ContentValues cv = new ContentValues();
            cv.put("customer_po", submittal.getCustomerPo());
            cv.put("release_number", submittal.getReleaseNumber());
            // A null required date is stored as null, and populateSubmittal turns it back into
            // null.
            cv.put("required_dt", toEpochMillis(submittal.getRequiredDate()));
            cv.put("ship_via", submittal.getShipVia());
            cv.put("ship_branch", submittal.getShipBranch());
            cv.put("order_status", submittal.getOrderStatus());
            cv.put("ship_instructions", submittal.getShipInstr());
            cv.put("internal_notes", submittal.getInternalNotes());
            cv.put("orderby_phone_ovrd", submittal.getOrderByPhone());
            cv.put("orderby_email_ovrd", submittal.getOrderByEmail());
            cv.put("orderby_ovrd", submittal.getOrderByOverride());

            Date followupDate = submittal.getBidFollowupDate();
            // A missing follow-up date is stored as 0 rather than null, and populateSubmittal
            // treats 0 as unset.
            cv.put("followup_date", followupDate != null ? followupDate.getTime() : 0L);
            cv.put("followup_note", submittal.getBidFollowupNotes());

            Address addr = submittal.getShippingAddress();
            cv.put("st_addr1_ovrd", addr.getAddressLine1());
            cv.put("st_addr2_ovrd", addr.getAddressLine2());
            cv.put("st_city_ovrd", addr.getLocality());
            cv.put("st_st_ovrd", addr.getRegion());
            cv.put("st_zip_ovrd", addr.getPostalCode());

            ContentResolver resolver = context.getContentResolver();
            // Deleting first keeps the table to a single row; populateSubmittal and
            // clearOrderOverrides rely on this by reading only the first row.
            deleteAllOrders(resolver);

            resolver.insert(ProviderContract.OrderAddlContract.contentUri, cv);

            return null;
        }

        private Long toEpochMillis(Date date) {
            return date == null ? null : date.getTime();
        }

    }

    /**
     * A null selection matches every row, so the whole OrderAddl table is emptied.
     */
    static void deleteAllOrders(ContentResolver resolver) {
        resolver.delete(ProviderContract.OrderAddlContract.contentUri, null, null);
    }

    /**
     * Projections for the OrderAddl queries. populateSubmittal reads orderColumns by position, so
     * index 9 must stay st_addr1_ovrd and index 17 followup_date. Adding or moving a column means
     * updating those indexes.
     */
    private interface OrderColumns {
        static final String[] orderColumns = new String[]{"_id",
                "customer_po",
                "release_number",
                "required_dt",
                "order_status",
                "ship_via",
                "ship_branch",
                "ship_instructions",
                "internal_notes",
                "st_addr1_ovrd",
                "st_addr2_ovrd",
                "st_city_ovrd",
                "st_st_ovrd",
                "st_zip_ovrd",
                "orderby_phone_ovrd",
                "orderby_email_ovrd",
                "orderby_ovrd",
                "followup_date",
                "followup_note"};

        static final String[] idOnlyColumns = new String[]{"_id"};
    }
}
