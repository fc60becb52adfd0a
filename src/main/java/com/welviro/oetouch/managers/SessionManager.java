package com.welviro.oetouch.managers;

import android.content.Context;

import com.welviro.oetouch.model.Customer;
import com.welviro.oetouch.model.User;
import com.welviro.sdk.NovoSessionManager;
import com.welviro.sdk.NovoUser;
import com.welviro.sdk.rest.NovoRestTask;
import com.welviro.sdk.rest.ObjectListRequest;
import com.welviro.sdk.rest.ObjectRequest;
import com.welviro.sdk.tasks.NovoTask;
import com.welviro.sdk.tasks.NovoTaskResult;
import com.welviro.sdk.util.CollectionUtils;
import com.welviro.sdk.util.Completion;

import java.util.ArrayList;
import java.util.List;

import lists.ItemList;

/**
 * The app's side of a session: the signed-in user's profile, the customer (ship-to) orders are
 * placed for, and the ship-tos that customer was chosen from. The SDK session (NovoSessionManager)
 * holds the login itself; once it is open, signIn loads the profile and asks for the customer.
 */
public class SessionManager {

    /**
     * Events arrive through onEventReceived: SignedIn once the profile loads and before any
     * ship-to is offered, CustomerChanged after a ship-to's profile loads and just before
     * onSignInComplete(null), and SignedOut from logout after the state is cleared.
     */
    public enum SessionEvent {
        SignedIn,
        CustomerChanged,
        SignedOut
    }

    /**
     * Callbacks go to the listener of the latest signIn. selectCustomer and selectShipTo read it
     * only when their task finishes, so signIn must have run before them.
     */
    public interface SignInListener {
        void onSignInCancelled();

        void onSignInSuccess();

        void onSignInComplete(Exception error);

        void onEventReceived(SessionEvent event);

        void onShipToSelectionRequested(List<Customer> candidates);
    }

    /**
     * Wrapper of the customer lists the platform returns.
     */
    public static class CustomerList implements ItemList<Customer> {
        /**
         * This stays null until set. getItems and getCustomers return this same list.
         */
        private List<Customer> customers;

        @Override
        public List<Customer> getItems() {
            return customers;
        }

        public List<Customer> getCustomers() {
            return customers;
        }

        public void setCustomers(List<Customer> customers) {
            this.customers = customers;
        }
    }

    /**
     * This is null until initialize runs. selectCustomer, selectShipTo and loadProfile use it
     * without a null check.
     */
    private static SessionManager instance;

    private Context context;
    private SignInListener listener;
    private User user;
    private Customer customer;
    private List<Customer> shipTos = new ArrayList<>();

    private SessionManager(Context context) {
        // The singleton holds the application context so it never keeps an activity alive.
        this.context = context.getApplicationContext();
    }

    public static synchronized SessionManager getInstance() {
        return instance;
    }

    public static synchronized void initialize(Context context) {
        // Only the first call creates the manager; contexts passed later are ignored.
        if (instance == null) {
            instance = new SessionManager(context);
        }
    }

    /**
     * Loads the user's profile and then asks for the customer: a user with several ship-tos picks
     * one of them, a user with one gets it, any other user searches the customers. A recalled
     * session that still has its customer in memory completes at once.
     */
    public static void signIn(Context context, final SignInListener listener, boolean recalled) {
        initialize(context);
        final SessionManager mgr = getInstance();
        mgr.listener = listener;

        // A recall reuses the profile and customer in memory and sends no request. Both must be
        // set, or the full flow runs again.
        if (recalled && mgr.user != null && mgr.customer != null) {
            listener.onSignInComplete(null);
            return;
        }

        loadProfile(null, new Completion<User, Exception>() {
            @Override
            public void onComplete(User profile, Exception error) {
                if (error != null) {
                    listener.onSignInComplete(error);
                    return;
                }

                mgr.user = profile;
                // The customer is cleared so isSessionActive stays false until a ship-to is
                // chosen, even when the user had one before.
                mgr.customer = null;
                listener.onEventReceived(SessionEvent.SignedIn);
                // A customer's contact comes with its own ship-tos; anyone else searches first
                if (profile.getCustomerId() != null) {
                    mgr.offerShipTos(profile.getShipTos());
                } else {
                    listener.onSignInSuccess();
                }
            }
        });
    }

    /**
     * The profile is the user's as seen for a customer: its ship-tos, branches and defaults. A
     * null customer gives a customer contact's own customer and nobody's for anyone else.
     */
    private static void loadProfile(String customerId, final Completion<User, Exception> completion) {
        ObjectRequest<User> request = ObjectRequest.GET("/sales/users/current", User.class);
        request.addQueryParam("cn", customerId);
        NovoTask task = new NovoRestTask<>(request);
        task.execute(getInstance().context, new NovoTask.OnTaskCompleteListener() {
            @Override
            public void onTaskComplete(NovoTask task, NovoTaskResult result) {
                completion.onComplete((User) result.getValue(), result.getError());
            }
        });
    }

    private void offerShipTos(List<Customer> candidates) {
        // The candidates are copied, so later changes to the caller's list don't reach shipTos. A
        // null list counts as none.
        shipTos = candidates != null ? new ArrayList<>(candidates) : new ArrayList<Customer>();
        if (shipTos.size() > 1) {
            // The listener gets the live shipTos list, the same one getShipTos returns.
            listener.onShipToSelectionRequested(shipTos);
        } else if (shipTos.size() == 1) {
            // A single ship-to is taken without asking, which loads the profile a second time for
            // it.
            selectShipTo(shipTos.get(0));
        } else {
            // With no ship-tos, sign-in succeeds with no customer set.
            listener.onSignInSuccess();
        }
    }

    /**
     * Searches the customers the user may order for; a null or empty text lists them all.
     */
    public static void searchCustomers(Context context, String searchText, final Completion<List<Customer>, Exception> completion) {
        // This doesn't touch the singleton and only uses the context passed in.
        ObjectListRequest<Customer, CustomerList> request = ObjectListRequest.GET("/sales/customers", Customer.class, CustomerList.class);
        request.addQueryParam("search", searchText);
        NovoTask task = new NovoRestTask<>(request);
        task.execute(context, new NovoTask.OnTaskCompleteListener() {
            @Override
            public void onTaskComplete(NovoTask task, NovoTaskResult result) {
                CustomerList list = (CustomerList) result.getValue();
                // A failed search can report a null list along with its error.
                completion.onComplete(list != null ? list.getItems() : null, result.getError());
            }
        });
    }

    /**
     * Offers the chosen customer's ship-tos, or takes the customer when it has no others.
     */
    public static void selectCustomer(Context context, Customer chosen) {
        final SessionManager mgr = getInstance();
        ObjectListRequest<Customer, CustomerList> request = ObjectListRequest.GET("/sales/customers", Customer.class, CustomerList.class);
        request.appendPathComponent(chosen.getCustomerId()).appendPathComponent("shiptos");
        NovoTask task = new NovoRestTask<>(request);
        task.execute(context, new NovoTask.OnTaskCompleteListener() {
            @Override
            public void onTaskComplete(NovoTask task, NovoTaskResult result) {
                // A failure ends sign-in with the error, and the session's profile and customer
                // stay as they were.
                if (result.failed()) {
                    mgr.listener.onSignInComplete(result.getError());
                    return;
                }

                CustomerList list = (CustomerList) result.getValue();
                // An empty list ends in onSignInSuccess with no customer chosen. One entry is
                // selected at once, and several are offered to the listener.
                mgr.offerShipTos(list != null ? list.getItems() : null);
            }
        });
    }

    /**
     * Makes the ship-to the session's customer once the profile for it is loaded.
     */
    public static void selectShipTo(final Customer shipTo) {
        final SessionManager mgr = getInstance();
        loadProfile(shipTo.getCustomerId(), new Completion<User, Exception>() {
            @Override
            public void onComplete(User profile, Exception error) {
                // On error the previous user and customer stay in place. onSignInComplete runs
                // either way, after CustomerChanged on success.
                if (error == null) {
                    mgr.user = profile;
                    mgr.customer = shipTo;
                    mgr.listener.onEventReceived(SessionEvent.CustomerChanged);
                }
                mgr.listener.onSignInComplete(error);
            }
        });
    }

    public static void cancelSignIn() {
        SessionManager mgr = getInstance();
        // This only notifies the listener; the profile and customer are left as they were.
        if (mgr != null && mgr.listener != null) {
            mgr.listener.onSignInCancelled();
        }
    }

    /**
     * Forgets the profile and customer and closes the SDK session, which logs the user out and
     * opens the login screen again.
     */
    public static void logout() {
        SessionManager mgr = getInstance();
        if (mgr != null) {
            // State is cleared before SignedOut, so listeners reading it see no user or customer.
            mgr.user = null;
            mgr.customer = null;
            // A new list is assigned rather than calling clear(), so a list already handed to the
            // listener keeps its entries.
            mgr.shipTos = new ArrayList<>();
            if (mgr.listener != null) {
                mgr.listener.onEventReceived(SessionEvent.SignedOut);
            }
        }

        NovoSessionManager session = NovoSessionManager.getInstance();
        // Without an SDK session, NovoUser.logOut still signs the user out.
        if (session != null) {
            session.close();
        } else {
            NovoUser.logOut();
        }
    }

    public List<Customer> getShipTos() {
        return shipTos;
    }

    //region user and customer

    public static User getCurrentUser() {
        SessionManager mgr = getInstance();
        return mgr != null ? mgr.user : null;
    }

    public static Customer getCurrentCustomer() {
        SessionManager mgr = getInstance();
        return mgr != null ? mgr.customer : null;
    }

    public static String getCustomerId() {
        Customer customer = getCurrentCustomer();
        return customer != null ? customer.getCustomerId() : null;
    }

    //endregion

    //region session flags

    public static boolean isLoggedIn() {
        return NovoUser.isLoggedIn();
    }

    /**
     * Pages that need a signed-in user ask for a new sign-in while the session is a guest's or
     * has none.
     */
    public static boolean isLoginRequired() {
        return !NovoUser.isLoggedIn();
    }

    /**
     * This is false after a sign-in that ended with no ship-to.
     */
    public static boolean isSessionActive() {
        return getCurrentUser() != null && getCurrentCustomer() != null;
    }

    /**
     * These read the SDK user's type, not the profile loaded here.
     */
    public static boolean isGuest() {
        return NovoUser.getCurrentUser().isAnonymousUser();
    }

    public static boolean isCustomer() {
        return NovoUser.getCurrentUser().getUserType() == NovoUser.UserType.Customer;
    }

    public static boolean isSalesRep() {
        return NovoUser.getCurrentUser().getUserType() == NovoUser.UserType.Employee;
    }

    /**
     * Sessions of anyone but a sales rep leave out the salesperson settings.
     */
    public static boolean isLimitedSession() {
        // Guests and customer contacts both count as limited.
        return !isSalesRep();
    }

    /**
     * Employees ordering for a customer pick the order-by contact from its authorized buyers.
     */
    public static boolean usesAuthorizedBuyers() {
        User user = getCurrentUser();
        // This is false when no profile is loaded, for customer users, and when the profile lists
        // no authorized buyers.
        return user != null && !isCustomer() && CollectionUtils.itemCount(user.getAuthorizedBuyers()) > 0;
    }

    /**
     * A customer's own contact details are the order-by contact.
     */
    public static boolean shouldFillOrderByFromUser() {
        return isCustomer();
    }

    /**
     * Negative quantities are credits, allowed only when the profile allows credits.
     */
    public static boolean allowsNegativeQty() {
        User user = getCurrentUser();
        // A null flag counts as not allowed.
        return user != null && Boolean.TRUE.equals(user.getCreditsAllowed());
    }

    //endregion
}
