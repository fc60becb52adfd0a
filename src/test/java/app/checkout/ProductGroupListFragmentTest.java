/*
 * Runs the product group list through a single signed-in session, covering filtering, creating,
 * renaming, deleting several groups and switching to all groups. Fields hold the activity
 * controller and the list view for the helpers, and the test sets them first, so the helpers work
 * only after that. Every change is awaited, because the list reloads after each action. Name
 * dialogs are filled through enterName with a dialog tag, and check turns on selection and returns
 * the action menu.
 */
package app.checkout;

import android.content.DialogInterface;
import android.view.Menu;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.maumeesupply.oetouch.R;
import com.welviro.oetouch.AppHarness;
import com.welviro.oetouch.model.ProductGroup;
import com.welviro.oetouch.ui.MainActivity;

import app.navigation.NavigationTarget;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static com.welviro.oetouch.AppHarness.await;
import static com.welviro.oetouch.AppHarness.awaitDialogMessage;
import static com.welviro.oetouch.AppHarness.texts;
import static com.welviro.oetouch.SignedInOrders.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class ProductGroupListFragmentTest {
    @Rule
    public AppHarness harness = new AppHarness();

    private ActivityController<MainActivity> main;
    private ListView list;

    private List<String> names() {
        List<String> out = new ArrayList<>();
        // Stops before the footer views, so only group rows are cast to ProductGroup.
        for (int i = 0; i < list.getCount() - list.getFooterViewsCount(); i++)
            out.add(((ProductGroup) list.getItemAtPosition(i)).getName());
        return out;
    }

    private void awaitNames(String... names) {
        await(() -> names().equals(List.of(names)));
    }

    private CheckedTextView indicator(int position) {
        // getChildAt indexes visible children, so the list position is offset by the first visible
        // position. For example, position 2 with the first visible row at 0 is child 2.
        return list.getChildAt(position - list.getFirstVisiblePosition()).findViewById(R.id.checked_indicator);
    }

    @Test
    public void filtersCreatesRenamesDeletesAndShowsAllGroups() {
        main = jordan();
        ProductGroupListFragment page = drawerPage(main.get(), NavigationTarget.Groups, ProductGroupListFragment.class);
        list = page.getView().findViewById(R.id.list_view);
        TextView count = page.getView().findViewById(R.id.search_count_label);
        awaitNames("Rough-In Kit", "Service Van Restock");
        assertEquals("2 groups found", count.getText().toString());

        EditText search = page.getView().findViewById(R.id.search_text_input);
        search.setText("van");
        awaitNames("Service Van Restock");
        search.setText("");

        // A forbidden character is refused before anything is sent, then the name can be corrected
        page.getView().findViewById(R.id.add_grp_btn).performClick();
        // The underscore is refused with a message dialog, and that dialog has to be dismissed
        // before a name can be entered again.
        enterName(main.get(), "new_group", "Van_Stock");
        assertEquals(page.getString(R.string.msg_bad_group_name), awaitDialogMessage());
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A name differing only in case from an existing group still ends in the add error, shown
        // in the page's content host.
        enterName(main.get(), "new_group", "rough-in kit");
        await(() -> texts(page.getContentHost()).contains(page.getString(R.string.title_group_add_error)));

        page.getView().findViewById(R.id.add_grp_btn).performClick();
        enterName(main.get(), "new_group", "Water Heater Swap");
        // Groups are listed by name, so the new group comes last.
        awaitNames("Rough-In Kit", "Service Van Restock", "Water Heater Swap");
        assertEquals("Group created", ShadowToast.getTextOfLatestToast());

        enterRename(page, 2, "Heater Swap");
        // After the rename the list is sorted again, and "Heater Swap" moves to the front.
        awaitNames("Heater Swap", "Rough-In Kit", "Service Van Restock");

        // Two groups are checked here, and while more than one is checked the edit action is
        // hidden. Deleting removes both at once.
        Menu actions = check(list, 0, 2);
        assertTrue(indicator(2).isChecked());
        assertFalse(indicator(1).isChecked());
        assertFalse(actions.findItem(R.id.menu_edit).isVisible());
        actions.performIdentifierAction(R.id.menu_delete, 0);
        awaitNames("Rough-In Kit");
        assertEquals("Groups deleted", ShadowToast.getTextOfLatestToast());

        main.get().onOptionsItemSelected(new RoboMenuItem(R.id.menu_toggle));
        // The toggle adds "Counter Favorites", and its row's checked indicator is disabled.
        awaitNames("Counter Favorites", "Rough-In Kit");
        assertFalse(indicator(0).isEnabled());
    }

    private void enterRename(ProductGroupListFragment page, int position, String name) {
        // Checks the single row at the position, which brings up the action menu, then chooses
        // edit and fills the rename dialog tagged "ren_group".
        check(list, position).performIdentifierAction(R.id.menu_edit, 0);
        enterName(main.get(), "ren_group", name);
    }
}
