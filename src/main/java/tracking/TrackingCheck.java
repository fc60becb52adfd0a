package tracking;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.welviro.sdk.util.Completion;

/**
 * Decides whether analytics events may be sent: the application's manifest meta-data
 * "com.welviro.oetouch.AnalyticsTracking" turns tracking on or off. The answer is kept for
 * AnalyticsLogger, which sends nothing until a check has allowed it.
 */
public final class TrackingCheck {
    /**
     * volatile, so a value stored by check on one thread is seen by isAllowed on another; false
     * until some check has stored a result.
     */
    private static volatile boolean allowed;

    private TrackingCheck() {
    }

    public static void check(Context context, Completion<Boolean, Exception> completion) {
        boolean result = false;
        Exception error = null;
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // A missing meta-data bundle or key reads as false, so tracking stays off unless the
            // manifest turns it on.
            result = info.metaData != null && info.metaData.getBoolean("com.welviro.oetouch.AnalyticsTracking");
        } catch (PackageManager.NameNotFoundException e) {
            error = e;
        }

        // Stored even when the lookup failed, so a failed check turns tracking off.
        allowed = result;
        if (completion != null)
            completion.onComplete(result, error);
    }

    public static boolean isAllowed() {
        return allowed;
    }
}
