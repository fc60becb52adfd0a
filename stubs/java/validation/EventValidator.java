package validation;

import android.os.Bundle;

import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the Firebase analytics connector's checks on what an outside origin may log (an
 * internal of firebase-analytics-connector, not served here). Origins, events, parameters and
 * user properties that belong to the measurement library itself are refused.
 */
public final class EventValidator {
    /** Origins the measurement library logs under itself. */
    private static final List<String> OWN_ORIGINS = Arrays.asList("auto", "app", "am");
    /** Events the measurement library logs on its own. */
    private static final List<String> AUTOMATIC_EVENTS =
            Arrays.asList("_e", "_f", "_iap", "_s", "_au", "_ui", "_cd", "app_open");
    /** Parameters that mark an event as the library's own. */
    private static final List<String> OWN_PARAMS = Arrays.asList("_r", "_dbg");
    /** Prefixes reserved for user properties the library sets. */
    private static final List<String> RESERVED_PREFIXES = Arrays.asList("firebase_", "google_", "ga_");

    private EventValidator() {
    }

    public static boolean isValidOrigin(String origin) {
        return !OWN_ORIGINS.contains(origin);
    }

    public static boolean isValidEvent(String name, Bundle params) {
        if (AUTOMATIC_EVENTS.contains(name)) {
            return false;
        }
        for (String key : OWN_PARAMS) {
            if (params.containsKey(key)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Campaign events ("_cmp") are taken only from messaging ("fcm") and dynamic links ("fdl").
     */
    public static boolean isAllowedEvent(String origin, String name, Bundle params) {
        if (!"_cmp".equals(name)) {
            return true;
        }
        return "fcm".equals(origin) || "fdl".equals(origin);
    }

    public static boolean isValidUserProperty(String origin, String name) {
        if ("_ce1".equals(name) || "_ce2".equals(name)) {
            return "fcm".equals(origin) || "frc".equals(origin);
        }
        if ("_ln".equals(name)) {
            return "fcm".equals(origin) || "fiam".equals(origin);
        }
        for (String prefix : RESERVED_PREFIXES) {
            if (name.startsWith(prefix)) {
                return false;
            }
        }
        return true;
    }
}
