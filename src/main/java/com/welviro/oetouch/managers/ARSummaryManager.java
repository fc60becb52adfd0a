/*
 * Builds a loader for the session customer's accounts-receivable summary. SessionManager's
 * customer id and "summary" go into the path, and the customer type and as-of date go in as query
 * params. CustomerType maps each choice to the numeric code that is sent.
 */
package com.welviro.oetouch.managers;

import android.content.Context;
import android.support.v4.content.Loader;

import app.display.NumberDisplayFormat;
import com.welviro.oetouch.model.ARSummary;
import com.welviro.sdk.rest.NovoLoader;
import com.welviro.sdk.rest.ObjectRequest;

import java.util.Date;

public class ARSummaryManager {

    public static Loader<ARSummary> loadArSummary(Context context, CustomerType customerType, Date asOfDate){
        ObjectRequest<ARSummary> request = ObjectRequest.GET("/ar/customers", ARSummary.class)
                .appendPathComponent(SessionManager.getCustomerId())
                .appendPathComponent("summary")
                .addQueryParam("customerType", customerType.toQueryValue())
                .addQueryParam("asOfDate", NumberDisplayFormat.formatDate(asOfDate));

        return NovoLoader.loaderFor(context, request);
    }

    public static enum CustomerType {
        ShipTo(1),
        BillTo(2);

        private int code;

        private CustomerType(int code) {
            this.code = code;
        }

        /**
         * The code is sent as its decimal string, so BillTo becomes "2".
         */
        public String toQueryValue() {
            return Integer.toString(code);
        }
    }
}
