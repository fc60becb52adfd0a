/*
 * Builds REST requests and background tasks for a customer's product groups: creating, copying,
 * renaming, deleting and listing groups, loading and updating a group's items, and adding a
 * group's items to the cart. Most write calls flag both the resource and the customer's group list
 * path for content-changed notices. Adding items to a group that has no id yet falls back to
 * CreateGroupTask, which creates the group with those items in one request. AddToCartTask fetches
 * the listed products, picks a unit of measure for each, and hands the result to CartManager.
 */
package com.welviro.oetouch.managers;

import android.content.Context;
import android.support.v4.content.Loader;

import com.welviro.oetouch.model.GroupViewOnlyStatus;
import com.welviro.oetouch.model.Product;
import com.welviro.oetouch.model.ProductGroup;
import com.welviro.oetouch.model.ProductGroupItem;
import com.welviro.oetouch.model.ProductPackInfo;
import com.welviro.oetouch.model.ProductUOMTable;
import com.welviro.oetouch.model.SimpleStringValue;
import com.welviro.oetouch.model.User;
import com.welviro.sdk.rest.NovoLoader;
import com.welviro.sdk.rest.NovoRestCall;
import com.welviro.sdk.rest.NovoRestTask;
import com.welviro.sdk.rest.ObjectListRequest;
import com.welviro.sdk.rest.ObjectRequest;
import com.welviro.sdk.tasks.NovoAsyncTask;
import com.welviro.sdk.tasks.NovoTask;
import com.welviro.sdk.util.CollectionUtils;
import com.welviro.sdk.util.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ProductGroupRequests {
    /**
     * Characters that containsUnsafeChars looks for in a group name. That method sorts this array
     * before searching it, as binarySearch needs a sorted array.
     */
    private static final char[] unsafeChars = new char[] {'_', '~'};

    /**
     * getSortKey is the value loadGroupItems sends as the sort query parameter; for these
     * constants it equals the code.
     */
    public enum GroupSortOrder {
        Default(0, 0),
        Description(1, 1),
        DescriptionDesc(2, 2),
        CustPN(3, 3),
        CustPNDesc(4, 4);

        private int code;
        private int sortKey;
        GroupSortOrder(int code, int sortKey) {
            this.code = code;
            this.sortKey = sortKey;
        }

        public int getCode() { return code; }
        public int getSortKey() { return sortKey; }
    }

    /**
     * POSTs the group to the current customer's productgroups path; for example, customer id C
     * gives /commerce/customers/C/productgroups. Shared by createGroup and CreateGroupTask.
     */
    private static ObjectRequest<ProductGroup> buildCreateGroupRequest(ProductGroup group) {
        return ObjectRequest.POST("/commerce/customers", ProductGroup.class)
                .appendPathComponent(SessionManager.getCustomerId())
                .appendPathComponent("productgroups")
                .setRequestObject(group);
    }

    /**
     * createEmptyGroup reaches this with null items. Only this resource is flagged for a notice;
     * no extra paths are added.
     */
    public static NovoTask createGroup(String name, List<ProductGroupItem> items) {
        ProductGroup group = new ProductGroup();
        group.setName(name);
        group.setItems(items);
        ObjectRequest<ProductGroup> request = buildCreateGroupRequest(group);
        NovoRestCall<ProductGroup> call = new NovoRestCall<ProductGroup>(request);
        call.sendContentChangedToThisResource(true);
        return new NovoRestTask<>(call);
    }

    public static NovoTask createEmptyGroup(String name) {
        return createGroup(name, null);
    }

    public static NovoTask addItemToGroup(ProductGroupItem groupItem, ProductGroup group) {
        List<ProductGroupItem> items = new ArrayList<>();
        items.add(groupItem);
        return addItemsToGroup(items, group);
    }

    public static NovoTask addItemsToGroup(List<ProductGroupItem> items, ProductGroup group) {
        // A group without an id has not been created on the server yet. It is created together
        // with the items by CreateGroupTask instead of POSTing to an items path that has no id.
        if (StringUtils.isNullOrEmpty(group.getId())) return new CreateGroupTask(group, items);

        ObjectRequest<ProductGroupItem.ProductGroupItemList> request =
                ObjectRequest.POST("/commerce/productgroups",
                        ProductGroupItem.ProductGroupItemList.class)
                .appendPathComponent(group.getId())
                .appendPathComponent("items");
        ProductGroupItem.ProductGroupItemList list = new ProductGroupItem.ProductGroupItemList();
        list.setItems(items);
        request.setRequestObject(list);
        NovoRestCall call = new NovoRestCall(request);
        call.sendContentChangedToThisResource(true);
        // The customer's group list path, for example /commerce/customers/C/productgroups, is also
        // flagged for a content-changed notice, besides the group's items resource.
        call.sendContentChangeToAddlPaths(String.format("/commerce/customers/%s/productgroups", SessionManager.getCustomerId()));
        return new NovoRestTask(call);
    }

    /**
     * PUTs the new name to the source group's copy path under the current customer; id G and
     * customer C give commerce/productgroups/G/customer/C/copy. The task is typed to the
     * ProductGroup the server sends back.
     */
    public static NovoTask copyGroup(String id, String name) {
        String customerId = SessionManager.getCustomerId();
        ObjectRequest<ProductGroup> request =
                ObjectRequest.PUT("commerce/productgroups", ProductGroup.class)
                .appendPathComponent(id)
                .appendPathComponent("customer")
                .appendPathComponent(customerId)
                .appendPathComponent("copy")
                .setRequestObject(new SimpleStringValue(name));
        NovoRestCall<ProductGroup> call = new NovoRestCall<>(request);
        call.sendContentChangedToThisResource(true);
        call.sendContentChangeToAddlPaths(String.format("/commerce/customers/%s/productgroups", customerId));
        return new NovoRestTask<ProductGroup>(call);
    }

    public static NovoTask deleteGroups(List<String> ids) {
        // All ids go into one path component through makeString with a plus separator. Ids A and B
        // make a single DELETE on /commerce/productgroups/A+B rather than one call per id.
        String joined = StringUtils.makeString(ids, "+");
        ObjectRequest request =
                ObjectRequest.DELETE("/commerce/productgroups")
                .appendPathComponent(joined);
        NovoRestCall call = new NovoRestCall<>(request);
        call.sendContentChangedToThisResource(true);
        call.sendContentChangeToAddlPaths(String.format("/commerce/customers/%s/productgroups", SessionManager.getCustomerId()));
        return new NovoRestTask<>(call);
    }

    /**
     * The sort parameter carries the enum's sort key; for example, DescriptionDesc sends sort=2.
     */
    public static Loader<List<ProductGroupItem>> loadGroupItems(Context context, String groupId, GroupSortOrder sortOrder) {
        ObjectListRequest<ProductGroupItem, ProductGroupItem.ProductGroupItemList> request =
                ObjectListRequest.GET("/commerce/productgroups", ProductGroupItem.class, ProductGroupItem.ProductGroupItemList.class)
                .appendPathComponent(groupId)
                .appendPathComponent("items")
                .addQueryParam("sort", Integer.toString(sortOrder.getSortKey()));

        return NovoLoader.loaderFor(context, request);
    }

    private static ObjectListRequest<ProductGroup, ProductGroup.ProductGroupList> buildGroupListRequest(boolean includeFavorites, boolean filterByUserRights, boolean forViewOnlyCustomer) {
        ObjectListRequest<ProductGroup, ProductGroup.ProductGroupList> request =
                ObjectListRequest.GET("/commerce/customers", ProductGroup.class, ProductGroup.ProductGroupList.class)
                .appendPathComponent(SessionManager.getCustomerId())
                .appendPathComponent("productgroups");
        // Each flag adds its query parameter only when true (type=all, limit=user, view=select).
        // With all three false the request carries no query parameters.
        if (includeFavorites) request.addQueryParam("type", "all");
        if (filterByUserRights) request.addQueryParam("limit", "user");
        if (forViewOnlyCustomer) request.addQueryParam("view", "select");

        return request;
    }

    public static Loader<List<ProductGroup>> loadGroups(Context context, boolean includeFavorites, boolean filterByUserRights, boolean forViewOnlyCustomer) {
        ObjectListRequest<ProductGroup, ProductGroup.ProductGroupList> request = buildGroupListRequest(includeFavorites, filterByUserRights, forViewOnlyCustomer);

        return NovoLoader.loaderFor(context, request);
    }

    /**
     * Same request as loadGroups, but run as a task that yields the ProductGroupList wrapper
     * instead of a Loader.
     */
    public static NovoTask groupListTask(boolean includeFavorites, boolean filterByUserRights, boolean forViewOnlyCustomer) {
        return new NovoRestTask<ProductGroup.ProductGroupList>(buildGroupListRequest(includeFavorites, filterByUserRights, forViewOnlyCustomer));
    }

    public static NovoTask renameGroup(String groupId, String name) {
        ObjectRequest<Void> request = ObjectRequest.PUT("/commerce/productgroups", Void.class)
                .appendPathComponent(groupId)
                .appendPathComponent("name")
                .setRequestObject(new SimpleStringValue(name));
        NovoRestCall<Void> call = new NovoRestCall<>(request);
        call.sendContentChangedToThisResource(true);
        call.sendContentChangeToAddlPaths(String.format("/commerce/customers/%s/productgroups", SessionManager.getCustomerId()));
        return new NovoRestTask<Void>(call);
    }

    public static NovoTask updateGroupItems(List<ProductGroupItem> items, String id) {
        ObjectRequest<ProductGroupItem.ProductGroupItemList> request =
                ObjectRequest.PUT("/commerce/productgroups", ProductGroupItem.ProductGroupItemList.class)
                .appendPathComponent(id)
                .appendPathComponent("items");
        ProductGroupItem.ProductGroupItemList list = new ProductGroupItem.ProductGroupItemList();
        list.setItems(items);
        request.setRequestObject(list);
        NovoRestCall call = new NovoRestCall(request);
        // Unlike the other group writes here, the group's own resource is passed false; only the
        // customer's group list path is flagged.
        call.sendContentChangedToThisResource(false);
        call.sendContentChangeToAddlPaths(String.format("/commerce/customers/%s/productgroups", SessionManager.getCustomerId()));
        return new NovoRestTask(call);
    }

    public static NovoTask createAddToCartTask(List<ProductGroupItem> items) {
        return new AddToCartTask(items);
    }

    /**
     * When getCurrentUser returns null the status is ViewOnly, while a user whose status is null
     * counts as NotViewOnly.
     */
    public static GroupViewOnlyStatus currentViewOnlyStatus() {
        User user = SessionManager.getCurrentUser();
        GroupViewOnlyStatus status = user == null ? GroupViewOnlyStatus.ViewOnly : user.getGroupViewOnlyStatus();
        return status == null ? GroupViewOnlyStatus.NotViewOnly : status;
    }

    /**
     * name must not be null. The loop stops at the first character found in unsafeChars, so
     * "my_list" returns true.
     */
    public static boolean containsUnsafeChars(String name) {
        Arrays.sort(unsafeChars);
        boolean unsafe = false;
        for (char ch : name.toCharArray()) {
            if (Arrays.binarySearch(unsafeChars, ch) >= 0) {
                unsafe = true;
                break;
            }
        }
        return unsafe;
    }

    /**
     * Its result type matches addItemsToGroup's POST, so callers get a ProductGroupItemList
     * whichever path runs.
     */
    private static class CreateGroupTask extends NovoAsyncTask<ProductGroupItem.ProductGroupItemList> {
        private final ProductGroup group;
        private final List<ProductGroupItem> items;

        public CreateGroupTask(ProductGroup group, List<ProductGroupItem> items) {
            this.group = group;
            this.items = items;
        }

        @Override
        protected ProductGroupItem.ProductGroupItemList runTask(Context context) throws Exception {
            ProductGroup newGroup = new ProductGroup();
            // Only the name is taken from the caller's group; the items passed to addItemsToGroup
            // replace any item list it held.
            newGroup.setName(group.getName());
            newGroup.setItems(items);
            ObjectRequest<ProductGroup> request = buildCreateGroupRequest(newGroup);
            NovoRestCall<ProductGroup> call = new NovoRestCall<>(request);
            call.sendContentChangedToThisResource(true);
            NovoRestCall.Response<ProductGroup> response = call.execute(context);
            ProductGroupItem.ProductGroupItemList result = null;
            Exception error = response.error;
            // A response error is recorded, but any result present is still turned into the
            // created group's item list; result stays null when the server returned none.
            if (error != null) setError(error);
            if (response.result != null) {
                result = new ProductGroupItem.ProductGroupItemList();
                result.setItems(response.result.getItems());
            }
            return result;
        }
    }

    /**
     * Yields the number of cart items built. This can be fewer than the group items when the
     * lookup does not return a product.
     */
    private static class AddToCartTask extends NovoAsyncTask<Integer> {
        private final List<ProductGroupItem> items;

        public AddToCartTask(List<ProductGroupItem> items) {
            this.items = items;
        }

        private List<CartManager.NewCartItem> buildCartItems(List<Product> products) {
            List<CartManager.NewCartItem> cartItems = new ArrayList<>();
            // The outer loop keeps the group's item order. The inner loop takes the first product
            // whose id matches, and group items with no match are skipped.
            for (ProductGroupItem groupItem : items) {
                for (Product product : products) {
                    if (product.getProductId().equals(groupItem.getId())) {
                        ProductUOMTable.UOM uom = new ProductUOMTable.UOM();
                        ProductUOMTable table = product.getUomTable();
                        ProductUOMTable.UOM lowestUOM = table.getLowestUom();
                        ProductUOMTable.UOM salesUOM = table.getUomByDefaultType(ProductUOMTable.DefaultType.Sales);
                        ProductPackInfo packInfo = product.getPackInfo();
                        // A sell pack divisible by a nonzero sales quantity, or of at most one,
                        // uses the sales UOM; any other sell pack uses the lowest UOM with
                        // quantity 1. Pack 12 with sales quantity 6 gives packSize 6, and 12 % 6
                        // == 0, so the pack info becomes 2 and the unit is the sales UOM with
                        // quantity 6. Pack 1 with sales quantity 6 keeps the sales UOM and its own
                        // quantity. Pack 10 with sales quantity 6 falls to the lowest UOM.
                        if (salesUOM != null && packInfo != null) {
                            int salesQty = salesUOM.getQuantity() != null ? salesUOM.getQuantity() : 0;
                            int sellPackQty = packInfo.getSellPackQty();
                            // max keeps packSize at least 1, so the modulo and division never
                            // divide by zero when the sales quantity is missing or 0.
                            int packSize = Math.max(1, salesQty);
                            if ((sellPackQty % packSize == 0 && salesQty != 0) || sellPackQty <= 1) {
                                if (sellPackQty >= packSize) {
                                    int newQty = sellPackQty / packSize;
                                    // This writes into the fetched product's own pack info; the
                                    // cart quantity below still comes from the group item.
                                    packInfo.setSellPackQty(newQty);
                                    uom.setUom(salesUOM.getUom());
                                    uom.setQuantity(packSize);
                                } else {
                                    uom.setUom(salesUOM.getUom());
                                    uom.setQuantity(salesUOM.getQuantity());
                                }
                            } else {
                                uom.setUom(lowestUOM.getUom());
                                uom.setQuantity(1);
                            }
                        } else {
                            // Without a sales UOM or pack info, the group item's default UOM is
                            // used with quantity 1.
                            uom.setQuantity(1);
                            uom.setUom(groupItem.getDefaultUom());
                        }
                        // groupItem.getQuantity() must not be null, since intValue is called on
                        // it.
                        CartManager.NewCartItem cartItem = new CartManager.NewCartItem(product, groupItem.getQuantity().intValue(), uom);
                        cartItems.add(cartItem);
                        break;
                    }
                }
            }
            return cartItems;
        }

        @Override
        protected Integer runTask(Context context) throws Exception {
            int numAdded = 0;
            if (!CollectionUtils.hasItems(items)) return numAdded;

            // Ids are de-duplicated so a product listed twice in the group is fetched once;
            // buildCartItems still makes one cart item per group item.
            List<String> productIds = new ArrayList<>();
            for (ProductGroupItem item : items) {
                if (!productIds.contains(item.getId()))
                    productIds.add(item.getId());
            }
            // includeFlagsToString maps flags 10 (8 + 2) to price and pack.
            NovoRestCall.Response<Product.ProductList> listResponse = ProductRequests.loadProductsSync(context, productIds, 10);
            Exception error = listResponse.error;
            // On error nothing is added and 0 is returned. Without an error, listResponse.result
            // is used as non-null.
            if (error != null) setError(error);
            else {
                List<Product> products = listResponse.result.getProducts();
                if (CollectionUtils.hasItems(products)) {
                    List<CartManager.NewCartItem> cartItems = buildCartItems(products);
                    numAdded = cartItems.size();
                    CartManager.addItems(cartItems, context.getContentResolver());
                }
            }
            return numAdded;
        }

        /**
         * The cart is refreshed whether the task succeeded, failed or added nothing, before the
         * base class delivers the result.
         */
        @Override
        protected void onResult(Integer result, Exception error) {
            CartManager.refreshCart();
            super.onResult(result, error);
        }
    }
}
