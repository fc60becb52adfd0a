/*
 * Runs one sign-in step chosen by the launching intent's action: a searchable customer list, a
 * ship-to list passed in the intent, a logout confirmation, or an immediate logout. The action is
 * read once in onCreate and kept in a field, and both the list setup and onItemClick branch on it.
 * Picking a row hands the customer to SessionManager and finishes the activity. Backing out of a
 * request that is not cancelable cancels the sign-in.
 */
package auth;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.maumeesupply.oetouch.R;
import com.welviro.oetouch.managers.SessionManager;
import com.welviro.oetouch.model.Address;
import com.welviro.oetouch.model.Customer;
import com.welviro.sdk.ui.dialogs.OptionDialog;
import com.welviro.sdk.util.Completion;
import com.welviro.sdk.util.StringUtils;
import com.welviro.sdk.util.UIUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Carries out the AuthIntents actions: the customer search, the ship-to list, the logout prompt
 * and a new login.
 */
public class AuthActivity extends AppCompatActivity implements AdapterView.OnItemClickListener, TextView.OnEditorActionListener {

    /**
     * Set once in onCreate. When the intent carries no action, the activity finishes before this
     * is used.
     */
    private AuthIntents.AuthAction action;
    private CustomerAdapter adapter;
    /**
     * These view fields and the adapter are set only by showCustomerList, so they stay null for
     * the logout actions.
     */
    private EditText searchInput;
    private TextView emptyView;
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        action = AuthIntents.getAction(intent);
        // With no action no content view is set, and the activity closes at once.
        if (action == null) {
            finish();
            return;
        }

        switch (action) {
            case SelectCustomer:
            case SelectShipTo:
                showCustomerList(intent);
                break;
            case PromptForLogout:
                promptForLogout();
                break;
            case RelogUser:
                // The page needs a signed-in user: the guest session ends and the login opens
                SessionManager.logout();
                finish();
                break;
        }
    }

    private void showCustomerList(Intent intent) {
        setContentView(R.layout.auth_select);
        searchInput = findViewById(R.id.search_input);
        emptyView = findViewById(R.id.empty_view);
        listView = findViewById(R.id.list_view);

        adapter = new CustomerAdapter();
        listView.setAdapter(adapter);
        listView.setEmptyView(emptyView);
        listView.setOnItemClickListener(this);

        // Only the customer search gets a working search box. The ship-to list is fixed by the
        // intent, so its search box is hidden.
        if (action == AuthIntents.AuthAction.SelectCustomer) {
            setTitle(R.string.title_select_customer);
            searchInput.setOnEditorActionListener(this);
            // The first load runs with null text, before anything is typed. What null selects is
            // left to SessionManager.searchCustomers.
            search(null);
        } else {
            setTitle(R.string.title_select_ship_to);
            searchInput.setVisibility(View.GONE);
            List<Customer> shipTos = AuthIntents.getCustomers(intent);
            // Null extras become an empty list, so the empty view shows with whatever text the
            // layout gives it.
            adapter.addAll(shipTos != null ? shipTos : new ArrayList<Customer>());
            Customer current = AuthIntents.getCurrentCustomer(intent);
            if (current != null) {
                // Marks every row whose customer id equals the current customer's. The current
                // customer's id must be non-null for the equals call.
                for (int i = 0; i < adapter.getCount(); i++) {
                    if (current.getCustomerId().equals(adapter.getItem(i).getCustomerId())) {
                        listView.setItemChecked(i, true);
                    }
                }
            }
        }
    }

    private void search(String text) {
        // The list is cleared first so the empty view, which shows only while the adapter is
        // empty, displays the loading text during the request.
        emptyView.setText(R.string.msg_loading_customers);
        adapter.clear();
        SessionManager.searchCustomers(this, text, new Completion<List<Customer>, Exception>() {
            @Override
            public void onComplete(List<Customer> result, Exception error) {
                // The result can arrive after the activity has started finishing. Touching the
                // views or showing a dialog then is skipped.
                if (isFinishing()) {
                    return;
                }
                // The empty text becomes "no customers" both on error and on an empty result, so
                // it never stays on loading once a reply comes.
                emptyView.setText(R.string.msg_no_customers);
                if (error != null) {
                    OptionDialog.showErrorMessage(getSupportFragmentManager(), R.string.title_auth_error, error);
                } else if (result != null) {
                    adapter.addAll(result);
                }
            }
        });
    }

    /**
     * Only the positive button logs out. Either button, or dismissing the dialog any other way,
     * reaches onDismiss and finishes the activity.
     */
    private void promptForLogout() {
        new AlertDialog.Builder(this)
                .setMessage(R.string.msg_confirm_logout)
                .setPositiveButton(R.string.nav_logout, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SessionManager.logout();
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        finish();
                    }
                })
                .show();
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only a search action from the keyboard starts a search. The text is trimmed, and null
        // text becomes empty. Returning true consumes the event.
        if (UIUtils.isSearchAction(actionId, event)) {
            search(StringUtils.emptyIfNull(UIUtils.getText(searchInput)).trim());
            return true;
        }
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Customer customer = adapter.getItem(position);
        // The same list serves both actions, so the stored action decides whether the pick becomes
        // the session's customer or its ship-to.
        if (action == AuthIntents.AuthAction.SelectCustomer) {
            SessionManager.selectCustomer(this, customer);
        } else {
            SessionManager.selectShipTo(customer);
        }
        // Finishes right after handing over the choice. Any further sign-in work is left to
        // SessionManager.
        finish();
    }

    @Override
    public void onBackPressed() {
        // Leaving the choice asked for at sign-in cancels the sign-in
        if (!AuthIntents.isCancelable(getIntent())) {
            SessionManager.cancelSignIn();
        }
        super.onBackPressed();
    }

    /**
     * Two-line rows: the customer name on top, and below it the customer id with the address
     * locality, or the id alone when there is no address or the locality is empty.
     */
    private class CustomerAdapter extends ArrayAdapter<Customer> {
        CustomerAdapter() {
            super(AuthActivity.this, android.R.layout.simple_list_item_2, android.R.id.text1);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = super.getView(position, convertView, parent);
            Customer customer = getItem(position);
            ((TextView) view.findViewById(android.R.id.text1)).setText(customer.getName());

            Address address = customer.getAddress();
            // A null address and an empty locality both fall back to the bare customer id.
            String place = address != null ? address.getLocality() : null;
            ((TextView) view.findViewById(android.R.id.text2)).setText(StringUtils.isNullOrEmpty(place)
                    ? customer.getCustomerId()
                    : getString(R.string.customer_id_place, customer.getCustomerId(), place));
            return view;
        }
    }
}
