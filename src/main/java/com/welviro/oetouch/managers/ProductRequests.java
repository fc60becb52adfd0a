/*
 * Builds product REST requests and wraps them as Loaders, tasks or a direct call: loading one
 * product, searching with sort and paging, fetching by a list of part numbers, and uploading a
 * product image. Each product query sends the current customer id as cn and an include value that
 * includeFlagsToString makes from a bit mask, so callers pick the detail returned by choosing
 * flags.
 */
package com.welviro.oetouch.managers;

import android.content.Context;
import android.support.v4.content.Loader;
import android.net.Uri;

import com.welviro.oetouch.model.Product;
import com.welviro.sdk.model.PagingInfo;
import com.welviro.sdk.rest.NovoFileUploadCall;
import com.welviro.sdk.rest.NovoLoader;
import com.welviro.sdk.rest.NovoRestCall;
import com.welviro.sdk.rest.NovoRestTask;
import com.welviro.sdk.rest.ObjectListRequest;
import com.welviro.sdk.rest.ObjectRequest;
import com.welviro.sdk.tasks.NovoTask;
import com.welviro.sdk.util.CollectionUtils;
import com.welviro.sdk.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class ProductRequests {
    /**
     * Only sortKey reaches the server, as sortby in buildSearchRequest. It differs from code for
     * most constants; for example, MostPopular sends 7.
     */
    public static enum ProductSortOrder {
        MostPopular(0, 7),
        Description(1, 4),
        DescriptionDesc(2, 5),
        PriceDesc(3, 3),
        Price(4, 2),
        Availability(5, 1),
        Brand(6, 6),
        RelevanceInCategory(7, 10),
        LastDate(8, 8),
        LastDateDesc(9, 9);

        private int code;
        private int sortKey;
        ProductSortOrder(int code, int sortKey) {
            this.code = code;
            this.sortKey = sortKey;
        }
        public int getCode() { return code; }
        public int getSortKey() { return sortKey; }
    }

    public static Loader<Product> loadProduct(Context context, String idOrPn, String upc) {
        ObjectRequest<Product> request = ObjectRequest.GET("/commerce/products", Product.class);
        // Uri.encode keeps characters in an id or part number from splitting the path. Flags 111
        // (64+32+8+4+2+1) ask for avail, price, specs, pack, related and reldet, which is every
        // flag except reorderpad.
        request.appendPathComponent(Uri.encode(idOrPn)).addQueryParam("cn", SessionManager.getCustomerId())
                .addQueryParam("include", includeFlagsToString(111))
                .addQueryParam("reltype", "ALL");
        if (!StringUtils.isNullOrEmpty(upc)) request.addQueryParam("upc", upc);
        return NovoLoader.loaderFor(context, request);
    }

    private static ObjectListRequest<Product, Product.ProductList> buildSearchRequest(String search, String drill, String promoid, ProductSortOrder sortOrder, PagingInfo pagingInfo, boolean detailed) {
        // the detailed search additionally includes the reorder pad
        int includeFlags = detailed ? 59 : 43;
        // Flags 43 (32+8+2+1) give avail, price, pack and related; 59 is 43 plus the 0x10 bit.
        ObjectListRequest<Product, Product.ProductList> request = ObjectListRequest.GET("/commerce/products", Product.class, Product.ProductList.class)
                .addQueryParam("cn", SessionManager.getCustomerId())
                .addQueryParam("include", ProductRequests.includeFlagsToString(includeFlags))
                .addQueryParam("sortby", Integer.toString(sortOrder.getSortKey()))
                .addQueryParam("reltype", "ALL");
        if (!StringUtils.isNullOrEmpty(search)) request.addQueryParam("search", search);
        if (!StringUtils.isNullOrEmpty(drill)) request.addQueryParam("drill", drill);
        if (!StringUtils.isNullOrEmpty(promoid)) request.addQueryParam("promoid", promoid);
        if (pagingInfo != null) {
            // Paging asks for the row after the last one already loaded. getEndIndex 49 with 25
            // max results sends startindex=50 and maxresults=25.
            request.addQueryParam("startindex", Integer.toString(pagingInfo.getEndIndex() + 1));
            request.addQueryParam("maxresults", Integer.toString(pagingInfo.getMaxResults()));
        }
        return request;
    }

    /**
     * Part numbers go into one comma-joined pns parameter, so A and B give pns=A,B.
     */
    private static ObjectListRequest<Product, Product.ProductList> buildProductsByPnRequest(List<String> pns, int flags) {
        return ObjectListRequest.GET("/commerce/products", Product.class, Product.ProductList.class)
                .addQueryParam("cn", SessionManager.getCustomerId())
                .addQueryParam("include", ProductRequests.includeFlagsToString(flags))
                .addQueryParam("pns", CollectionUtils.toCommaDelimitedString(pns));
    }

    // Maps include bit flags to the comma-separated "include" query value.
    private static String includeFlagsToString(int flags) {
        List<String> strings = new ArrayList<>();
        // Names are added in bit order, so the output order is fixed whatever the caller passes;
        // 11 (8+2+1) gives avail,price,pack. Bits above 0x40 are ignored, and 0 gives an empty
        // list.
        if ((flags & 1) != 0) strings.add("avail");
        if ((flags & 2) != 0) strings.add("price");
        if ((flags & 4) != 0) strings.add("specs");
        if ((flags & 8) != 0) strings.add("pack");
        if ((flags & 0x10) != 0) strings.add("reorderpad");
        if ((flags & 0x20) != 0) strings.add("related");
        if ((flags & 0x40) != 0) strings.add("reldet");
        return CollectionUtils.toCommaDelimitedString(strings);
    }

    public static Loader<List<Product>> searchProducts(Context context, String search, String drill, String promoId, ProductSortOrder sortOrder) {
        ObjectListRequest<Product, Product.ProductList> listRequest = buildSearchRequest(search, drill, promoId, sortOrder, null, false);

        return NovoLoader.loaderFor(context, listRequest);
    }

    public static NovoTask searchProductsTask(String search, String drill, ProductSortOrder sortOrder, PagingInfo pagingInfo) {
        ObjectListRequest<Product, Product.ProductList> listRequest = buildSearchRequest(search, drill, null, sortOrder, pagingInfo, false);

        return new NovoRestTask<Product.ProductList>(listRequest);
    }

    public static Loader<List<Product>> loadProductsByPn(Context context, List<String> pns) {
        ObjectListRequest<Product, Product.ProductList> listRequest = buildProductsByPnRequest(pns, 11);

        return NovoLoader.loaderFor(context, listRequest);
    }

    /**
     * Executes the call directly instead of wrapping it in a Loader or task, and returns the
     * response holding the result or the error. AddToCartTask calls this from its runTask.
     */
    static NovoRestCall.Response<Product.ProductList> loadProductsSync(Context context, List<String> pns, int flags) {
        ObjectListRequest<Product, Product.ProductList> listRequest = buildProductsByPnRequest(pns, flags);
        NovoRestCall<Product.ProductList> call = new NovoRestCall<>(listRequest);
        return call.execute(context);
    }

    public static Loader<List<Product>> loadSearchProducts(Context context, ProductSortOrder sortOrder, String criteria) {
        ObjectListRequest<Product, Product.ProductList> listRequest = buildSearchRequest(criteria, null, null, sortOrder, null, true);

        return NovoLoader.loaderFor(context, listRequest);
    }

    public static NovoTask uploadProductImage(String productId, Uri imageUri) {
        String fileName = String.format("OETouchProductImage-%s.png", productId);
        // Product id 123 gives the path /images/product/.123 and the file name
        // OETouchProductImage-123.png, uploaded under the imageData field.
        ObjectRequest<Void> request = ObjectRequest.PUT("/images/product", Void.class).appendPathComponent("." + productId);
        NovoFileUploadCall<Void> call = new NovoFileUploadCall<Void>(request);
        call.setFileToUpload("imageData", fileName, imageUri);
        return new NovoRestTask<Void>(call);
    }
}
