/*
 * Shows and edits the shipping address of the order submittal loaded by a loader. onLoadFinished
 * stores the order, and populateFields copies the customer name and address into the inputs while
 * updatingFields blocks the text watcher. After that, every edit to an address input runs
 * saveFieldsToOrder, which writes all five inputs back into the order's shipping address. Whether
 * the inputs are editable and required depends on the user's ship-to restriction flag, read when
 * the view is created. handleAction checks the required fields before handing the save-order task
 * to the navigation request, and the change-address button opens a ship-to picker when the user
 * has more than one ship-to.
 */
package app.checkout;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.LoaderManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.welviro.oetouch.managers.OrderManager;
import com.welviro.oetouch.managers.SessionManager;
import com.welviro.oetouch.model.Address;
import com.welviro.oetouch.model.Customer;
import com.welviro.oetouch.model.OrderSubmittal;
import com.welviro.oetouch.model.User;
import com.welviro.sdk.ui.dialogs.OptionDialog;
import com.welviro.sdk.util.CollectionUtils;
import com.welviro.sdk.util.RequiredFieldManager;
import com.welviro.sdk.util.UIOutlet;
import com.maumeesupply.oetouch.R;

import java.util.List;

import app.navigation.NavigationRequest;
import app.display.UpperCaseFilters;
import android.support.v4.content.Loader;
import app.actionbar.ActionBarState;

/**
 * Checkout page where the shipping address is specified
 */
public class CheckoutAddressFragment extends BasePageFragment implements TextWatcher,
        View.OnClickListener, LoaderManager.LoaderCallbacks<OrderSubmittal> {

    @UIOutlet(R.id.bottom_bar)
    private View bottomBar;
    @UIOutlet(R.id.bottom_separator)
    private View bottomSeparator;
    @UIOutlet(R.id.change_addr_btn)
    private Button changeAddressButton;
    @UIOutlet(R.id.zip_input)
    private EditText zipInput;
    @UIOutlet(R.id.state_input)
    private EditText stateInput;
    @UIOutlet(R.id.city_input)
    private EditText cityInput;
    @UIOutlet(R.id.addr_line2_input)
    private EditText addressLine2Input;
    @UIOutlet(R.id.addr_line1_input)
    private EditText addressLine1Input;
    @UIOutlet(R.id.comp_name_view)
    private EditText companyNameView;

    /**
     * Null until the loader delivers and again after a reset. Edits are written straight into this
     * object.
     */
    private OrderSubmittal orderSubmittal;
    /**
     * True while populateFields sets text, so onTextChanged does not write half-filled values back
     * into the order.
     */
    private boolean updatingFields;
    private RequiredFieldManager requiredFieldManager;

    public CheckoutAddressFragment() {

    }

    // Re-writes the fields back to the order
    private void saveFieldsToOrder() {
        // Before the order has loaded there is nothing to write into, so edits are dropped.
        if (orderSubmittal == null) {
            return;
        }
        Address addr = orderSubmittal.getShippingAddress();
        // Creates the shipping address on first edit when the order has none.
        if (addr == null) {
            addr = new Address();
            orderSubmittal.setShippingAddress(addr);
        }

        // All five inputs are copied on every change, not only the one that changed.
        addr.setAddressLine1(addressLine1Input.getText().toString());
        addr.setAddressLine2(addressLine2Input.getText().toString());
        addr.setLocality(cityInput.getText().toString());
        addr.setRegion(stateInput.getText().toString());
        addr.setPostalCode(zipInput.getText().toString());
    }

    /**
     * The company name view is left out, so its state does not follow the restriction flag.
     */
    private void setFieldsEnabled() {
        EditText[] editTexts = new EditText[]{addressLine1Input, addressLine2Input,
                cityInput, stateInput, zipInput};
        boolean editable = isShipToEditable();
        for (EditText et : editTexts) {
            et.setEnabled(editable);
        }
    }

    /**
     * Returns early when the views are not bound yet. Clearing first ensures no values from an
     * earlier order remain when the new one has no address.
     */
    private void populateFields() {
        if (companyNameView == null) {
            return;
        }
        updatingFields = true;

        clearFields();
        if (orderSubmittal == null) {
            return;
        }

        Customer customer = SessionManager.getCurrentCustomer();
        if (customer != null) {
            companyNameView.setText(customer.getName());
        }

        Address addr = orderSubmittal.getShippingAddress();
        if (addr != null) {
            addressLine1Input.setText(addr.getAddressLine1());
            addressLine2Input.setText(addr.getAddressLine2());
            cityInput.setText(addr.getLocality());
            stateInput.setText(addr.getRegion());
            zipInput.setText(addr.getPostalCode());
        }
        updatingFields = false;

        // The change-address bar is shown only when the user has more than one ship-to, the same
        // threshold openShipToPicker uses.
        User user = SessionManager.getCurrentUser();
        List<Customer> shipTos = user.getShipTos();
        boolean showShipTos = (shipTos != null) && (shipTos.size() > 1);
        bottomSeparator.setVisibility(showShipTos ? View.VISIBLE : View.GONE);
        bottomBar.setVisibility(showShipTos ? View.VISIBLE : View.GONE);
    }

    private void clearFields() {
        companyNameView.setText(null);
        addressLine1Input.setText(null);
        addressLine2Input.setText(null);
        cityInput.setText(null);
        stateInput.setText(null);
        zipInput.setText(null);
    }

    /**
     * Editable only when a user is logged in and the restriction flag is null or false. With no
     * current user the inputs are read-only.
     */
    private boolean isShipToEditable() {
        boolean editable = false;
        User user = SessionManager.getCurrentUser();
        if (user != null) {
            Boolean restricted = user.getEditShipToRestricted();
            editable = (restricted == null) || (!restricted.booleanValue());
        }
        return editable;
    }

    private void setupValidation() {
        requiredFieldManager = new RequiredFieldManager(getActivity(), R.string
                .msg_req_field);
        if (isShipToEditable()) {
            requiredFieldManager.add(addressLine1Input, R.string.ship_addr_addr1);
            requiredFieldManager.add(cityInput, R.string.ship_addr_city);
            requiredFieldManager.add(stateInput, R.string.ship_addr_st);
            requiredFieldManager.add(zipInput, R.string.ship_addr_zip);
        }
    }

    /**
     * Needs a loaded order and at least two ship-tos. The current ship-to is found by matching the
     * order's customer id; if none matches, null is passed and the main activity handles the
     * selection.
     */
    private void openShipToPicker() {
        User user = SessionManager.getCurrentUser();
        List<Customer> shipTos = user.getShipTos();
        if ((orderSubmittal == null) || (CollectionUtils.itemCount(shipTos) <= 1)) {
            return;
        }

        Customer currShipTo = null;
        for (Customer customer : shipTos) {
            if (customer.getCustomerId().equals(orderSubmittal.getCustomerId())) {
                currShipTo = customer;
                break;
            }
        }
        getMainActivity().selectShipTo(shipTos, currShipTo);
    }

    /**
     * Valid input lets navigation go ahead with the save-order task and the given error message.
     * Otherwise the request is cancelled so the page stays open.
     */
    @Override
    public void handleAction(NavigationRequest request) {
        if (validateRequiredFields()) {
            request.configure(OrderManager.saveOrderTask(orderSubmittal), false, OptionDialog.NO_TEXT, R.string
                    .msg_addl_upd_error);
        } else {
            request.cancel();
        }
    }

    @Override
    public void onLoaderReset(@NonNull Loader<OrderSubmittal> loader) {
        orderSubmittal = null;
        clearFields();
    }

    @Override
    public void onLoadFinished(@NonNull Loader<OrderSubmittal> loader,
                               OrderSubmittal data) {
        orderSubmittal = data;
        populateFields();
    }

    /**
     * Shows one general message and focuses the first empty required input. Returns true when
     * nothing is empty.
     */
    public boolean validateRequiredFields() {
        if (requiredFieldManager.areEmptyFields()) {
            OptionDialog.showErrorMessage(getFragmentManager(), OptionDialog.NO_TEXT, R.string
                    .msg_req_info);
            View view = requiredFieldManager.getFirstEmptyField();
            if (view != null) {
                view.requestFocus();
            }
            return false;
        }
        return true;
    }

    @Override
    public void onActivityCreated(Bundle state) {
        super.onActivityCreated(state);
        // Starts loader id 0, whose result arrives in onLoadFinished.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.change_addr_btn) {
            openShipToPicker();
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflateLayout(inflater, container, R.layout.page_checkout_address);

        addressLine1Input.addTextChangedListener(this);
        addressLine2Input.addTextChangedListener(this);
        cityInput.addTextChangedListener(this);
        stateInput.addTextChangedListener(this);
        zipInput.addTextChangedListener(this);
        changeAddressButton.setOnClickListener(this);

        // The ZIP input is left out of the all-caps filter.
        UpperCaseFilters.applyAllCaps(getContext(), addressLine1Input, addressLine2Input,
                cityInput, stateInput);

        // Editability and validation are decided once here. A later change to the user's
        // restriction flag takes effect only when the view is recreated.
        setFieldsEnabled();
        setupValidation();

        return root;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Every edit syncs the order, except during populateFields.
        if (!updatingFields) {
            saveFieldsToOrder();
        }
    }

    @Override
    protected void setupActionBar(ActionBarState actionBarState) {
        actionBarState.setTitleRes(R.string.title_checkout);
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @NonNull
    @Override
    public Loader<OrderSubmittal> onCreateLoader(int id, Bundle args) {
        return OrderManager.loadOrderSubmittal(getActivity());
    }
}
