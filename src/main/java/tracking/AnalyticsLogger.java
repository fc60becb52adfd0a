/*
 * Every public log method hands its event to the private send, which drops it unless TrackingCheck
 * has allowed tracking. It stamps the app id when the session manager is initialized and posts the
 * event asynchronously to the events path. Purchases and placed orders share one transaction type
 * and are told apart only by the "stage" dimension set before sending. A null completion is
 * passed, so nothing waits for or sees the result.
 */
package tracking;

import android.content.Context;

import com.welviro.sdk.NovoSessionManager;
import com.welviro.sdk.analytics.AnalyticsEvent;
import com.welviro.sdk.analytics.AnalyticsProductViewed;
import com.welviro.sdk.analytics.AnalyticsSearchTerm;
import com.welviro.sdk.analytics.AnalyticsTransaction;
import com.welviro.sdk.rest.ObjectRequest;
import com.welviro.sdk.rest.PlatformCall;

/**
 * Sends analytics events to the platform, tagged with the application id, while tracking is
 * allowed (see TrackingCheck).
 */
public final class AnalyticsLogger {
    private static final String EVENTS_PATH = "/analytics/events";

    private AnalyticsLogger() {
    }

    public static void logEvent(Context context, AnalyticsEvent event) {
        send(context, event);
    }

    public static void logProductViewed(Context context, AnalyticsProductViewed event) {
        send(context, event);
    }

    public static void logSearchTerm(Context context, AnalyticsSearchTerm event) {
        send(context, event);
    }

    public static void logPurchase(Context context, AnalyticsTransaction transaction) {
        // The dimension is added before send checks tracking, so the caller's transaction is
        // changed even when nothing is sent.
        transaction.addDimension("stage", "purchase");
        send(context, transaction);
    }

    public static void logOrderPlaced(Context context, AnalyticsTransaction transaction) {
        transaction.addDimension("stage", "orderPlaced");
        send(context, transaction);
    }

    private static void send(Context context, AnalyticsEvent event) {
        if (!TrackingCheck.isAllowed())
            return;

        // Without an initialized session, the event goes out with whatever app id it already
        // carries.
        if (NovoSessionManager.isInitialized())
            event.setAppId(NovoSessionManager.getInstance().getAppId());

        ObjectRequest<Void> request = ObjectRequest.POST(EVENTS_PATH, Void.class).setRequestObject(event);
        // Passing the application context keeps the queued request from holding on to the caller's
        // activity.
        PlatformCall.executeAsync(context.getApplicationContext(), request, null);
    }
}
