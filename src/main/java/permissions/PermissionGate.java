package permissions;

import java.util.HashSet;
import java.util.Set;

/**
 * Lets a screen ask for a permission once per request code while the app runs, so a refused
 * permission is not asked for again each time the screen resumes.
 */
public class PermissionGate {
    /**
     * The set is static, so it lasts as long as the process does; a new process asks again.
     */
    private static final Set<Integer> requested = new HashSet<Integer>();

    /**
     * True the first time it is called for a request code; the request then counts as made.
     */
    public static synchronized boolean canRequest(int requestCode) {
        return requested.add(requestCode);
    }
}
