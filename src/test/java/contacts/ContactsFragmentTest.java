/*
 * Tests the contact picker on top of an in-memory contacts provider. The first test grants the
 * contacts permission, starts the picker from an order's e-mail menu and checks the lettered list
 * and the search filter. Picking a contact must then place that contact's e-mail address in the
 * order's e-mail dialog. The picker's result is handed back to MainActivity by hand. The second
 * test denies the permission and refuses the picker's request, which must show the
 * permission-denied message.
 */
package contacts;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.EditText;
import android.widget.ListView;

import com.maumeesupply.oetouch.R;
import com.welviro.oetouch.AppHarness;
import com.welviro.oetouch.managers.OrderManager;
import com.welviro.oetouch.ui.MainActivity;
import com.welviro.oetouch.ui.OrderDetailPage;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import static com.welviro.oetouch.AppHarness.*;
import static com.welviro.oetouch.SignedInOrders.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ContactsFragmentTest {
    /**
     * Supplies the signed-in app the tests open MainActivity from.
     */
    @Rule
    public AppHarness harness = new AppHarness();

    /**
     * The device's contacts: the contacts list (all, or those whose name holds the filter text)
     * and their e-mail addresses.
     */
    public static class DeviceContacts extends ContentProvider {
        /**
         * The first five columns match COLUMNS by index; the sixth is the e-mail address, or null
         * when there is none. The row with id 5 has a number for a name and an empty sort key.
         */
        private static final String[][] PEOPLE = {
                // _id, lookup, display_name, photo_thumb_uri, sort_key, email
                {"5", "lk-num", "555-0100", null, "", null},
                {"1", "lk-ann", "Ann Baker", null, "Ann Baker", "ann.baker@example.com"},
                {"2", "lk-bob", "Bob Stone", null, "Bob Stone", "bob@example.com"},
                {"3", "lk-dan", "Dana Pike", null, "Dana Pike", "dana.pike@example.com"},
                {"4", "lk-dev", "Devin Hart", null, "Devin Hart", null},
        };
        /**
         * Maps a requested column name to its index in a PEOPLE row. A name missing from this list
         * gives index -1 and makes the row lookup throw.
         */
        private static final List<String> COLUMNS = List.of(ContactsContract.Contacts._ID, ContactsContract.Contacts.LOOKUP_KEY,
                ContactsContract.Contacts.DISPLAY_NAME_PRIMARY, ContactsContract.Contacts.PHOTO_THUMBNAIL_URI,
                ContactsContract.Contacts.SORT_KEY_PRIMARY);

        @Override
        public boolean onCreate() {
            return true;
        }

        /**
         * Answers two kinds of query. The e-mail URI returns the address of the person whose
         * lookup key is args[0]. Any other URI returns contacts in the requested columns, narrowed
         * by the filter text. selection and sortOrder are ignored, so rows come back in PEOPLE
         * order.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // MatrixCursor rejects a row whose length differs from the column count. E-mail rows
            // carry a single value, so e-mail queries must ask for exactly one column.
            MatrixCursor cursor = new MatrixCursor(projection);
            boolean emails = uri.equals(ContactsContract.CommonDataKinds.Email.CONTENT_URI);
            // For a filter URI ending in /an the filter is "an". With no filter it is "", which
            // every name contains, so all five people are returned.
            String filter = uri.toString().startsWith(ContactsContract.Contacts.CONTENT_FILTER_URI.toString())
                    ? uri.getLastPathSegment().toLowerCase() : "";
            for (String[] person : PEOPLE) {
                if (emails) {
                    // People with no address add no row, so picking one of them finds no e-mail.
                    if (person[1].equals(args[0]) && person[5] != null)
                        cursor.addRow(new Object[]{person[5]});
                } else if (person[2].toLowerCase().contains(filter)) {
                    // The row is built in the order the caller asked for its columns, not in
                    // PEOPLE order.
                    Object[] row = new Object[projection.length];
                    for (int i = 0; i < projection.length; i++)
                        row[i] = person[COLUMNS.indexOf(projection[i])];
                    cursor.addRow(row);
                }
            }
            return cursor;
        }

        /**
         * The provider is read-only: the remaining operations change nothing and report nothing.
         */
        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void aContactFoundBySearchGivesTheOrderEmailItsAddress() {
        // Registering the provider under the contacts authority makes the app's contacts queries
        // reach DeviceContacts.
        Robolectric.setupContentProvider(DeviceContacts.class, ContactsContract.AUTHORITY);
        // With the permission granted beforehand, the picker can load contacts straight away.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        MainActivity main = jordan().get();
        OrderDetailPage order = new OrderDetailPage();
        order.setOrderArgs("S1004702", "S1004702.001", OrderManager.OrderType.Open);
        show(main, order);

        // The menu item starts the picker for a result. The test builds the picker from that
        // captured intent, because Robolectric does not start it.
        choose(main, R.id.menu_email_contact);
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        ContactPickerActivity picker = Robolectric.buildActivity(ContactPickerActivity.class, pick.intent).setup().get();
        ListView list = picker.findViewById(R.id.list_view);
        // Nine rows: five contacts plus four headings: blank, A, B and D.
        await(() -> list.getCount() == 9);
        // A contact with no sort name leads, under a blank heading
        assertEquals(List.of(" ", "555-0100", "A", "Ann Baker", "B", "Bob Stone", "D", "Dana Pike", "Devin Hart"), rows(list));

        EditText search = picker.findViewById(R.id.search_text_input);
        search.setText("an");
        // "an" matches Ann Baker and, without regard to case, Dana Pike. That leaves two contacts
        // under two headings.
        await(() -> rows(list).equals(List.of("A", "Ann Baker", "D", "Dana Pike")));

        // In the filtered list, position 0 is A, 1 Ann Baker, 2 D and 3 Dana Pike.
        list.performItemClick(null, 3, list.getItemIdAtPosition(3));
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // Robolectric does not pass one activity's result to another, so the picker's result
        // intent is handed to MainActivity here.
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());

        await(() -> main.getSupportFragmentManager().findFragmentByTag("email_order") != null);
        EditText address = ((android.support.v4.app.DialogFragment) main.getSupportFragmentManager().findFragmentByTag("email_order"))
                .getDialog().findViewById(R.id.text_input);
        // The address is the one PEOPLE gives for Dana Pike's lookup key.
        assertEquals("dana.pike@example.com", address.getText().toString());
    }

    @Test
    public void aRefusedPermissionShowsItsMessage() {
        // Denied beforehand, so the picker has to ask for the permission when it starts.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_CONTACTS);
        MainActivity main = jordan().get();
        ContactPickerActivity picker = Robolectric.buildActivity(ContactPickerActivity.class,
                ContactPickerActivity.createIntent(main)).setup().get();

        // Asked once while the app runs; the user refuses
        ShadowActivity.PermissionsRequest request = shadowOf(picker).getLastRequestedPermission();
        assertNotNull(request);
        // One PERMISSION_DENIED for each permission the picker asked for, passed back as the
        // user's answer.
        int[] refused = new int[request.requestedPermissions.length];
        java.util.Arrays.fill(refused, PackageManager.PERMISSION_DENIED);
        picker.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, refused);
        assertEquals(main.getString(R.string.msg_permission_denied), awaitDialogMessage());
    }
}
