/*
 * Drives the group detail page through the main activity: a signed-in fixture starts, the groups
 * page is opened from the drawer and a group row is clicked, which leaves the detail page's list
 * in a field. Helpers read that list as "description x quantity" strings and scroll rows into
 * view, so tests compare whole lists before and after an edit, delete, sort or copy. Each test
 * must set main before calling open, and open must run before items or row, since both read the
 * list field.
 */
package com.welviro.oetouch.ui;

import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.maumeesupply.oetouch.R;
import com.welviro.oetouch.AppHarness;
import com.welviro.oetouch.model.ProductGroup;
import com.welviro.oetouch.model.ProductGroupItem;

import app.checkout.ProductGroupListFragment;

import app.navigation.NavigationTarget;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static com.welviro.oetouch.AppHarness.*;
import static com.welviro.oetouch.SignedInOrders.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GroupDetailFragmentTest {
    @Rule
    public AppHarness harness = new AppHarness();

    /**
     * Set by each test from a sign-in fixture before open is called; the drawer lookup reads it.
     */
    private ActivityController<MainActivity> main;
    /**
     * The detail page's list, set only by open; items and row fail on null until then.
     */
    private ListView list;

    /**
     * Runs the queued main-looper tasks so clicks, selections and layout take effect before the
     * next read.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the group from the groups page, with all groups shown or not. */
    private GroupDetailFragment open(String name, boolean showAll) {
        ProductGroupListFragment groups = drawerPage(main.get(), NavigationTarget.Groups, ProductGroupListFragment.class);
        ListView groupList = groups.getView().findViewById(R.id.list_view);
        // Waiting for more than one row first means the toggle is pressed on a list that has
        // loaded.
        if (showAll) {
            await(() -> groupList.getCount() > 1);
            main.get().onOptionsItemSelected(new RoboMenuItem(R.id.menu_toggle));
        }
        // Waits until the named group is in the adapter, then looks its position up again, since
        // the lambda's result cannot be kept.
        await(() -> position(groupList, name) >= 0);
        int at = position(groupList, name);
        // getChildAt counts only laid-out rows, so the adapter position is made relative to the
        // first visible one: for position 7 with row 5 at the top, child 2 is clicked.
        groupList.performItemClick(groupList.getChildAt(at - groupList.getFirstVisiblePosition()), at, at);
        GroupDetailFragment page = awaitPage(main.get(), GroupDetailFragment.class);
        list = page.getView().findViewById(R.id.list_view);
        return page;
    }

    /**
     * Scans only the rows before the footers, casting each to ProductGroup, and returns -1 when no
     * group has that exact, case-sensitive name.
     */
    private static int position(ListView groupList, String name) {
        for (int i = 0; i < groupList.getCount() - groupList.getFooterViewsCount(); i++)
            if (name.equals(((ProductGroup) groupList.getItemAtPosition(i)).getName()))
                return i;
        return -1;
    }

    /** Items as "description x quantity". */
    private List<String> items() {
        List<String> out = new ArrayList<>();
        // Stops before the footer views, which follow the data rows, so the result has one entry
        // per group item.
        for (int i = 0; i < list.getCount() - list.getFooterViewsCount(); i++) {
            ProductGroupItem item = (ProductGroupItem) list.getItemAtPosition(i);
            out.add(item.getDescription() + " x " + item.getQuantity());
        }
        return out;
    }

    /** The row of the item, scrolled into view. */
    private View row(int position) {
        // setSelection brings the row into the laid-out window and idle lets that layout run;
        // without it getChildAt could return null for a row out of view.
        list.setSelection(position);
        idle();
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    @Test
    public void changesQuantitiesDeletesSortsAndAddsTheItemsToTheCart() {
        main = jordan();
        GroupDetailFragment page = open("Rough-In Kit", false);
        // The items load asynchronously, so the test waits for all four before taking the
        // snapshot.
        await(() -> items().size() == 4);
        List<String> loaded = items();
        assertEquals("Rough-In Kit", ((TextView) page.getView().findViewById(R.id.group_name_view)).getText().toString());
        assertEquals(String.valueOf(((ProductGroupItem) list.getItemAtPosition(0)).getQuantity()),
                ((TextView) row(0).findViewById(R.id.qty_view)).getText().toString());

        // Kept so the expected text can be rebuilt: with quantity 2, "... x 2" must read "... x 3"
        // after one increment.
        int qty = ((ProductGroupItem) list.getItemAtPosition(0)).getQuantity().intValue();
        row(0).findViewById(R.id.qty_inc_btn).performClick();
        // Checks row 1 and runs delete from the menu that check returns; the raised quantity of
        // row 0 must survive the save this triggers.
        check(list, 1).performIdentifierAction(R.id.menu_delete, 0);
        await(() -> items().size() == 3);
        assertEquals("Items deleted", ShadowToast.getTextOfLatestToast());
        // The items as saved: the raised quantity kept, the checked item gone
        assertEquals(loaded.get(0).replace(" x " + qty, " x " + (qty + 1)), items().get(0));
        // The two items after the deleted one move up one position, in their old order.
        assertEquals(loaded.subList(2, 4), items().subList(1, 3));

        // The sort dialog is opened through the options menu and found by its sort-by tag once the
        // looper has run.
        main.get().onOptionsItemSelected(new RoboMenuItem(R.id.menu_sort));
        idle();
        AlertDialog sort = (AlertDialog) ((DialogFragment) main.get().getSupportFragmentManager().findFragmentByTag("sort-by")).getDialog();
        // Expected order: the current strings sorted case-insensitively, descending; the
        // assertNotEquals rules out a list already in that order, which would pass without any
        // sorting.
        List<String> descending = new ArrayList<>(items());
        descending.sort(Collections.reverseOrder(String.CASE_INSENSITIVE_ORDER));
        assertNotEquals(descending, items());
        // Picks entry 2 of the dialog's list, which the test expects to give that descending
        // order.
        sort.getListView().performItemClick(null, 2, 2);
        await(() -> items().equals(descending));

        page.getView().findViewById(R.id.add_to_cart_button).performClick();
        // The three items left after the delete go to the cart, as the toast's count shows.
        await(() -> "3 items added to your cart".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void copiesAViewOnlyGroupUnderANewName() {
        main = dana();
        // This group is opened with all groups shown, and the copy item is titled "Copy group" for
        // this fixture.
        GroupDetailFragment page = open("Counter Favorites", true);
        await(() -> items().size() == 2);
        assertEquals("Copy group", optionsMenu(main.get()).findItem(R.id.menu_copy).getTitle().toString());

        main.get().onOptionsItemSelected(new RoboMenuItem(R.id.menu_copy));
        // A name an existing group already has is refused with a dialog message, so the next
        // attempt starts again from the menu.
        enterName(main.get(), "copy_group", "Rough-In Kit");
        assertEquals(page.getString(R.string.msg_group_exists), awaitDialogMessage());

        main.get().onOptionsItemSelected(new RoboMenuItem(R.id.menu_copy));
        enterName(main.get(), "copy_group", "Counter Copy");
        await(() -> "Group copied".equals(ShadowToast.getTextOfLatestToast()));
        // After the copy the page shows the new group with the same two items, and the copy item
        // is hidden.
        assertEquals("Counter Copy", ((TextView) page.getView().findViewById(R.id.group_name_view)).getText().toString());
        await(() -> items().size() == 2);
        assertFalse(optionsMenu(main.get()).findItem(R.id.menu_copy).isVisible());
    }

    @Test
    public void viewOnlyGroupCannotBeEdited() {
        main = jordan();
        GroupDetailFragment page = open("Counter Favorites", true);
        await(() -> items().size() == 2);
        List<String> loaded = items();

        // On a view-only group the increment button is disabled, so the click leaves the items as
        // loaded.
        row(0).findViewById(R.id.qty_inc_btn).performClick();
        assertFalse(row(0).findViewById(R.id.qty_inc_btn).isEnabled());
        assertEquals(loaded, items());
        // Checking a row offers no delete on this group.
        assertFalse(check(list, 0).findItem(R.id.menu_delete).isVisible());
        assertEquals("View only", optionsMenu(main.get()).findItem(R.id.menu_copy).getTitle().toString());
        // Selecting the copy item, here titled "View only", must open no name dialog.
        main.get().onOptionsItemSelected(new RoboMenuItem(R.id.menu_copy));
        idle();
        assertNull(main.get().getSupportFragmentManager().findFragmentByTag("copy_group"));
    }
}
