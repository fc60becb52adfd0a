/*
 * Fills its content with a ContactsFragment and, once that fragment reports a pick, finishes with
 * RESULT_OK and a result built from the name, the id and an e-mail looked up on the device.
 */
package contacts;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;

import com.welviro.oetouch.ui.NavigationActivity;
import com.maumeesupply.oetouch.R;

/**
 * Lets the user search the device contacts and pick one. The result holds the contact's name,
 * id and first e-mail address (null when it has none).
 */
public class ContactPickerActivity extends NavigationActivity implements ContactPickListener {

    /**
     * Keys under which the caller finds the picked contact in the result intent.
     */
    public static final String EXTRA_NAME = "contact_name";
    public static final String EXTRA_ID = "contact_id";
    public static final String EXTRA_EMAIL = "contact_email";

    public static Intent createIntent(Context context) {
        return new Intent(context, ContactPickerActivity.class);
    }

    /**
     * The contacts list hands over the contact's lookup key as its id.
     */
    private String findEmail(String lookupKey) {
        // Reads the Email data rows of the contact; when it has several addresses, the first row
        // the provider returns is used.
        Cursor c = getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Email.ADDRESS},
                ContactsContract.CommonDataKinds.Email.LOOKUP_KEY + " = ?", new String[]{lookupKey}, null);
        if (c == null) {
            return null;
        }
        try {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.title_pick_contact);
        // On recreation the fragment manager restores the fragment itself, so adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, new ContactsFragment())
                    .commit();
        }
    }

    @Override
    public void onContactPicked(String name, String id, String photoUri) {
        Intent result = new Intent();
        result.putExtra(EXTRA_NAME, name);
        result.putExtra(EXTRA_ID, id);
        // The e-mail query runs on the main thread before finishing; photoUri is not passed on.
        result.putExtra(EXTRA_EMAIL, findEmail(id));
        setResult(Activity.RESULT_OK, result);
        finish();
    }
}
