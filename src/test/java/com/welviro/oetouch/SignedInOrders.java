package com.welviro.oetouch;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ListView;

import com.maumeesupply.oetouch.R;
import com.welviro.oetouch.managers.SessionManager;
import com.welviro.oetouch.model.Customer;
import com.welviro.oetouch.ui.MainActivity;
import com.welviro.oetouch.ui.NavigationActivity;

import java.util.function.Consumer;

import app.checkout.BasePageFragment;
import app.navigation.NavigationTarget;
import auth.AuthActivity;
import dialogs.TextInputDialog;

import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.util.ReflectionHelpers;

import static com.welviro.oetouch.AppHarness.*;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The order pages behind the sign-in: a restored session at a ship-to (picked as a tap on its row
 * does), pages pushed through the app's navigator or opened from the drawer, menus as the action bar
 * builds them and passes their items, checked rows and their action menu, names typed in a dialog.
 */
public class SignedInOrders {

    public static ActivityController<MainActivity> signedInAt(String user, String password, String token, String shipTo) {
        // The ship-to is matched by the name shown in its row.
        return signedInAt(user, password, token, choice -> pick(choice, shipTo));
    }

    /** The restored session, the ship-to choice it opens answered by the step given. */
    public static ActivityController<MainActivity> signedInAt(String user, String password, String token,
                                                              Consumer<ActivityController<AuthActivity>> answer) {
        seedSignedInUser(user, password, token);
        return answered(startApp(), answer);
    }

    private static ActivityController<MainActivity> answered(ActivityController<MainActivity> main,
                                                             Consumer<ActivityController<AuthActivity>> answer) {
        // The chooser runs as its own activity. Main stays paused while the chooser is in front,
        // as the system would keep it, and resumes only once a session is active.
        ActivityController<AuthActivity> choice = awaitStarted(AuthActivity.class);
        main.pause();
        answer.accept(choice);
        await(() -> SessionManager.isSessionActive());
        main.resume();
        return main;
    }

    /** Picks the customer of that name in the choice screen, as a tap on its row does. */
    public static void pick(ActivityController<AuthActivity> choice, String name) {
        ListView list = choice.get().findViewById(R.id.list_view);
        // Rows arrive from a background load, so the loop waits until there are any.
        await(() -> list.getCount() > 0);
        for (int i = 0; i < list.getCount(); i++) {
            if (name.equals(((Customer) list.getItemAtPosition(i)).getName())) {
                // Passing a null view still runs the list's click listener, as a tap would. The
                // position doubles as the id.
                list.performItemClick(null, i, i);
                return;
            }
        }
        // Reached only when no row's name matches.
        fail("No customer " + name);
    }

    /** Jordan Miller of Harbor Plumbing at the bill-to, which sees the orders of all its ship-tos. */
    public static ActivityController<MainActivity> jordan() {
        return signedInAt(CUSTOMER_USER, CUSTOMER_PASSWORD, CUSTOMER_TOKEN, "Harbor Plumbing & Heating");
    }

    /** Sam Ortiz of Lakeshore Builders, whose orders go for approval. */
    public static ActivityController<MainActivity> sam() {
        return signedInAt(APPROVAL_USER, APPROVAL_PASSWORD, APPROVAL_TOKEN, "Lakeshore Builders LLC");
    }

    /**
     * Dana Reyes, an employee (she may copy groups, upload product images and change prices), at
     * Harbor Plumbing's bill-to: she picks the customer, then its ship-to.
     */
    public static ActivityController<MainActivity> dana() {
        seedSignedInUser(EMPLOYEE_USER, EMPLOYEE_PASSWORD, EMPLOYEE_TOKEN);
        ActivityController<MainActivity> main = startApp();
        ActivityController<AuthActivity> customers = awaitStarted(AuthActivity.class);
        main.pause();
        // The customer is picked first, while main is paused.
        pick(customers, "Harbor Plumbing & Heating");
        // The ship-to choice opens from the screen the app comes back to
        main.resume();
        // Resuming main lets it open the second chooser, which answered() handles like any ship-to
        // choice.
        return answered(main, shipTos -> pick(shipTos, "Harbor Plumbing & Heating"));
    }

    public static <T extends BasePageFragment> T show(NavigationActivity activity, T page) {
        activity.getNavigator().push(page);
        return awaitPage(activity, page);
    }

    public static <T extends BasePageFragment> T awaitPage(NavigationActivity activity, T page) {
        // Requiring the page to be both resumed and current means a page that was replaced at once
        // does not count.
        await(() -> page.isResumed() && activity.getNavigator().getCurrentPage() == page);
        // The extra idle lets work posted from the page's onResume finish.
        shadowOf(Looper.getMainLooper()).idle();
        return page;
    }

    @SuppressWarnings("unchecked")
    public static <T extends BasePageFragment> T awaitPage(NavigationActivity activity, Class<T> cls) {
        await(() -> cls.isInstance(activity.getNavigator().getCurrentPage()) && activity.getNavigator().getCurrentPage().isResumed());
        shadowOf(Looper.getMainLooper()).idle();
        return (T) activity.getNavigator().getCurrentPage();
    }

    /** A menu item chosen in the action bar: the activity hands it to the current page. */
    public static void choose(NavigationActivity activity, int itemId) {
        // A bare item that carries only the id, which is all the handlers see.
        MenuItem item = new RoboMenuItem(itemId);
        activity.onOptionsItemSelected(item);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The page as the drawer opens it. */
    public static <T extends BasePageFragment> T drawerPage(MainActivity main, NavigationTarget target, Class<T> cls) {
        main.getNavigator().navigateTo(target);
        return awaitPage(main, cls);
    }

    /** The menu of the activity (and its page) as the action bar builds it. */
    public static Menu optionsMenu(Activity activity) {
        Menu menu = new RoboMenu(activity);
        // Both calls are made, as the action bar makes them, because items can be added in create
        // and shown or hidden in prepare.
        activity.onCreateOptionsMenu(menu);
        activity.onPrepareOptionsMenu(menu);
        return menu;
    }

    /** Checks the rows and returns the action menu they bring up. */
    public static Menu check(ListView list, int... positions) {
        for (int position : positions)
            list.setItemChecked(position, true);
        shadowOf(Looper.getMainLooper()).idle();
        // The action mode is read from a private field of the list. It is null when checking the
        // rows started no mode, and getMenu then throws.
        ActionMode mode = ReflectionHelpers.getField(list, "mChoiceActionMode");
        return mode.getMenu();
    }

    /** Types the name into the name dialog of the tag and confirms it. */
    public static void enterName(FragmentActivity activity, String tag, String name) {
        // Idling lets a dialog fragment that was just committed be found by its tag.
        shadowOf(Looper.getMainLooper()).idle();
        TextInputDialog dialog = (TextInputDialog) activity.getSupportFragmentManager().findFragmentByTag(tag);
        AlertDialog alert = (AlertDialog) dialog.getDialog();
        ((EditText) alert.findViewById(R.id.text_input)).setText(name);
        // Confirming through the positive button runs the dialog's own handler.
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
