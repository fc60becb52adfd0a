package app.sales;

import android.content.Context;
import android.support.v4.content.Loader;

import com.welviro.oetouch.managers.SessionManager;
import com.welviro.oetouch.model.Promotion;
import com.welviro.sdk.rest.NovoLoader;
import com.welviro.sdk.rest.ObjectListRequest;

import java.util.List;

/**
 * The promotions offered to the session customer; ProductRequests.searchProducts lists the
 * products of one by its id.
 */
public class PromoRequests {

    public static Loader<List<Promotion>> promotionsLoader(Context context) {
        // The customer id is read when the request is built, so a later change of session customer
        // needs a new loader.
        ObjectListRequest<Promotion, Promotion.PromotionList> request =
                ObjectListRequest.GET("/commerce/promotions", Promotion.class, Promotion.PromotionList.class)
                .addQueryParam("cn", SessionManager.getCustomerId());
        return NovoLoader.loaderFor(context, request);
    }
}
