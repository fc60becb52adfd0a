package auth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import app.notification.PushMessage;
import com.welviro.oetouch.model.Customer;
import com.welviro.oetouch.ui.MainActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the intents of the sign-in steps that follow the login: choosing the customer or the
 * ship-to, the logout prompt and a new login. AuthActivity carries them out.
 */
public class AuthIntents {

    public enum AuthAction {
        SelectCustomer,
        SelectShipTo,
        PromptForLogout,
        RelogUser
    }

    /**
     * The action string is this prefix plus the AuthAction name, so renaming a constant changes
     * the string getAction expects.
     */
    private static final String ACTION_PREFIX = "com.welviro.oetouch.auth.";
    private static final String EXTRA_CUSTOMERS = "com.welviro.oetouch.auth.CUSTOMERS";
    private static final String EXTRA_CURRENT = "com.welviro.oetouch.auth.CURRENT";
    private static final String EXTRA_CANCELABLE = "com.welviro.oetouch.auth.CANCELABLE";
    public static final String EXTRA_PUSH_MESSAGE = "com.welviro.oetouch.PUSH_MESSAGE";

    public static Intent createIntent(AuthAction action, Context context) {
        Intent intent = new Intent(context, AuthActivity.class);
        intent.setAction(ACTION_PREFIX + action.name());
        // The application context starts these too, which needs a task of its own
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    public static AuthAction getAction(Intent intent) {
        String action = intent.getAction();
        if (action == null || !action.startsWith(ACTION_PREFIX)) {
            return null;
        }
        // An unknown name after the prefix makes valueOf throw IllegalArgumentException.
        return AuthAction.valueOf(action.substring(ACTION_PREFIX.length()));
    }

    public static void putCustomers(Intent intent, List<Customer> customers) {
        // Copied into an ArrayList, which the parcelable list extra requires; the caller's list
        // itself is not stored.
        intent.putParcelableArrayListExtra(EXTRA_CUSTOMERS, new ArrayList<>(customers));
    }

    public static List<Customer> getCustomers(Intent intent) {
        return intent.getParcelableArrayListExtra(EXTRA_CUSTOMERS);
    }

    public static void putCurrentCustomer(Intent intent, Customer current) {
        intent.putExtra(EXTRA_CURRENT, current);
    }

    public static Customer getCurrentCustomer(Intent intent) {
        return intent.getParcelableExtra(EXTRA_CURRENT);
    }

    /**
     * A choice the user may leave without picking; the one asked for at sign-in is not.
     */
    public static void setCancelable(Intent intent, boolean cancelable) {
        intent.putExtra(EXTRA_CANCELABLE, cancelable);
    }

    public static boolean isCancelable(Intent intent) {
        // A missing extra counts as not cancelable, so back then cancels the sign-in.
        return intent.getBooleanExtra(EXTRA_CANCELABLE, false);
    }

    /**
     * Opens the app on the main screen with the pushed message attached.
     */
    public static Intent fromMessage(PushMessage message, Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra(EXTRA_PUSH_MESSAGE, message);
        // Activities above a running main screen are closed. That screen then receives this intent
        // in onNewIntent instead of being created again.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return intent;
    }
}
