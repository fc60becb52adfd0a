package app.sales;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.Loader;

import com.welviro.oetouch.model.Branch;
import com.welviro.oetouch.model.BranchAvail;
import com.welviro.sdk.rest.NovoLoader;
import com.welviro.sdk.rest.ObjectListRequest;

import java.util.List;

/**
 * Branch locator requests: all branches, and one product's availability at each branch.
 */
public class BranchRequests {

    /**
     * Every branch is listed; no query parameter narrows the request.
     */
    public static Loader<List<Branch>> branchesLoader(Context context) {
        ObjectListRequest<Branch, Branch.BranchList> request =
                ObjectListRequest.GET("/sales/branches", Branch.class, Branch.BranchList.class);
        return NovoLoader.loaderFor(context, request);
    }

    /**
     * The path becomes /commerce/products/{id}/branchavail; for example, product id 12/4 gives
     * /commerce/products/12%2F4/branchavail, still one segment.
     */
    public static Loader<List<BranchAvail>> branchAvailLoader(Context context, String productId) {
        // The product id is one path segment, so it is encoded like ProductRequests.loadProduct does.
        ObjectListRequest<BranchAvail, BranchAvail.BranchAvailList> request =
                ObjectListRequest.GET("/commerce/products", BranchAvail.class, BranchAvail.BranchAvailList.class)
                .appendPathComponent(Uri.encode(productId))
                .appendPathComponent("branchavail");
        return NovoLoader.loaderFor(context, request);
    }
}
