package app.checkout;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.welviro.oetouch.managers.OrderManager;
import com.welviro.oetouch.managers.SessionManager;
import com.welviro.oetouch.model.AuthBranch;
import com.welviro.oetouch.model.AuthorizedBuyer;
import com.welviro.oetouch.model.OrderSubmittal;
import com.welviro.oetouch.model.ShipVia;
import com.welviro.oetouch.model.User;
import com.welviro.oetouch.ui.CheckoutReviewPage;
import com.welviro.sdk.ui.dialogs.OptionDialog;
import com.welviro.sdk.util.CollectionUtils;
import com.welviro.sdk.util.RequiredFieldManager;
import com.welviro.sdk.util.StringUtils;
import com.welviro.sdk.util.UIOutlet;
import com.welviro.sdk.util.UIUtils;
import com.maumeesupply.oetouch.R;

import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import app.actionbar.ActionBarState;
import ui.list.LabelAdapter;
import dialogs.BidFollowupDialog;
import dialogs.DatePickerFragment;
import app.display.NumberDisplayFormat;
import app.display.UpperCaseFilters;
import app.navigation.NavigationRequest;
import app.sales.SettingsStore;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Presents a form used to set shipping and order-by information on an order, as well as other supporting
 * information such as PO number, release number, order status, ship via, and ship branch.
 */
@SuppressWarnings({"Convert2Diamond", "Anonymous2MethodRef"})
public class ShipInfoFragment extends BasePageFragment implements TextWatcher,
      View.OnClickListener, Spinner.OnItemSelectedListener, DatePickerFragment.DateSelectedListener,
      LoaderManager.LoaderCallbacks<OrderSubmittal>, BidFollowupDialog.Listener
{
   @UIOutlet(R.id.po_input)
   private EditText poInput;

   @UIOutlet(R.id.rel_input)
   private EditText releaseInput;

   @UIOutlet(R.id.reqdt_btn)
   private Button requiredDateButton;

   @UIOutlet(R.id.order_stat_picker)
   private Spinner orderStatusPicker;

   @UIOutlet(R.id.ship_via_picker)
   private Spinner shipViaPicker;

   @UIOutlet(R.id.ship_br_picker)
   private Spinner shipBranchPicker;

   @UIOutlet(R.id.contact_heading)
   private TextView contactHeading;

   @UIOutlet(R.id.cnt_name_spinner)
   private Spinner contactNameSpinner;

   @UIOutlet(R.id.cnt_name_input)
   private EditText contactNameInput;

   @UIOutlet(R.id.cnt_phone_input)
   private EditText contactPhoneInput;

   @UIOutlet(R.id.cnt_email_input)
   private EditText contactEmailInput;

   // The order loaded by the loader; null until the first load finishes and again after a reset,
   // so every write path checks it first.
   private OrderSubmittal     order;
   // Set while the form is being filled from the order, so text and selection callbacks raised by
   // that filling do not write half-populated values back to the order.
   private boolean            updating;
   // The buyer position whose contact details the phone and email fields hold, or -1.
   private int                buyerPosition = -1;
   // Built in onCreateView from the user's PO/release setting; validateRequiredFields reads it
   // when Next is pressed.
   private RequiredFieldManager requiredFields;

   @UIOutlet(R.id.next_btn)
   private FloatingActionButton nextButton;

   // --------------------------------------------------
   // Public methods
   // --------------------------------------------------

	/**
	 * Called once the activity has been created, here we initialize the order loader.
     * @param icicle The saved bundle if we're restarting.
	 */
	@Override
	public void onActivityCreated(Bundle icicle)
	{
		super.onActivityCreated(icicle);
		// Loader id 0 with no arguments; onLoadFinished then binds the order to the form, so the
		// form stays empty until then.
		this.getLoaderManager().initLoader(0, null, this);
	}

	@Override
   public void onClick(View v)
   {
      switch(v.getId())
      {
         case R.id.reqdt_btn:
            // The tag is matched again in onDateSelected; the two strings must stay identical or
            // the picked date is dropped. No picker opens before the order has loaded.
            if (this.order != null)
               DatePickerFragment.show(this.getFragmentManager(), order.getRequiredDate(), "INSTRS_REQ_DT", this);
            break;

         case R.id.next_btn:
            UIUtils.hideKeyboard(this);

            if (this.validateRequiredFields())
            {
               // Orders needing approval skip the bid follow-up dialog and go straight to the
               // review page.
               if (this.requiresOrderApproval())
                  this.showConfirmation();
               else if (this.canRequestBidFollowup())
                  this.showBidFollowupDialog();
               else
                  this.showConfirmation();
            }
            break;
      }
   }

   @Override public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup group, Bundle icicle)
   {
      View view = this.inflateLayout(inflater, group, R.layout.page_checkout_ship_info, R.id.content_host);
      this.poInput.addTextChangedListener(this);
      this.releaseInput.addTextChangedListener(this);
      this.contactNameInput.addTextChangedListener(this);
      this.contactPhoneInput.addTextChangedListener(this);
      this.contactEmailInput.addTextChangedListener(this);

      // Converts PO, release and contact name to upper case as they are typed; phone and email
      // keep the user's case.
      UpperCaseFilters.applyAllCaps(this.getContext(), this.poInput, this.releaseInput, this.contactNameInput);
      this.requiredDateButton.setOnClickListener(this);
      this.nextButton.setOnClickListener(this);

      this.orderStatusPicker.setOnItemSelectedListener(this);
      this.shipViaPicker.setOnItemSelectedListener(this);
      this.shipBranchPicker.setOnItemSelectedListener(this);
      this.contactNameSpinner.setOnItemSelectedListener(this);

      User user = SessionManager.getCurrentUser();

      // Compared by identity with Boolean.TRUE, so a null flag leaves the status picker shown.
      if ((user != null) && (user.getHideOrderStatus() == Boolean.TRUE))
         this.orderStatusPicker.setVisibility(View.GONE);

      // Visibility must be set before populateForm, because populateOrderBy and saveFormToOrder
      // rely on the same approval and buyer-list checks that decide which contact fields are
      // shown.
      this.setupRequiredFields();
      this.updateFieldVisibility();
      // The view may be rebuilt after the order has loaded; filling here keeps the new views in
      // step with it.
      this.populateForm();

      return view;
   }

   @Override
   public void afterTextChanged(Editable s)
   {
   }

   @Override
   public void beforeTextChanged(CharSequence s, int start, int count, int after)
   {
   }

   /**
    * Called when an item is selected in any of the form's pickers.
    *
    * @param parent The AdapterView to which the selection refers.
    * @param view The view within the AdapterView that was clicked (this will be a view provided by the adapter).
    * @param position The position of the view in the adapter.
    * @param id The row ID of the item that is selected.
    */
   @Override
   public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
   {
      if (!this.updating)
      {
         int control = parent.getId();

         // Buyer contact details are copied into the phone and email fields before saving, so the
         // save picks up the new buyer's values. The buyer the order already names keeps the
         // order's own phone and email.
         if ((control == R.id.cnt_name_spinner) && (position != this.buyerPosition))
         {
            this.buyerPosition = position;
            this.fillBuyerContact((AuthorizedBuyer) parent.getItemAtPosition(position));
         }

         // Every picker change writes the whole form back, not only the changed field.
         this.saveFormToOrder();

         // Branch visibility follows the ship-via that was just saved; the branch picked under the
         // old carrier has already been written at this point.
         if (control == R.id.ship_via_picker)
            this.updateShipBranchVisibility();
      }
   }

   /**
    * Called when the selection disappears from one of the form's pickers, this method syncs the form back to the
    * order instance it is bound to.
    *
    * @param parent The AdapterView to which the selection refers.
    */
   @Override
   public void onNothingSelected(AdapterView<?> parent)
   {
      if (!this.updating)
         this.saveFormToOrder();
   }

   /**
    * Called when an item in the options menu is selected.
    *
    * @param item The option menu item selected.
    * @return Whether the selection was handled successfully.
    */
   @Override
   public boolean onOptionsItemSelected(MenuItem item)
   {
      // If the Edit Instructions option is selected, display the Instructions editor.
      if (item.getItemId() == R.id.menu_edit_instrs)
      {
         this.openInstructionsEditor();
         return true;
      }

      return super.onOptionsItemSelected(item);
   }

	/**
	 * Called when the loader is reset; clears the form.
	 *
	 * @param loader The loader that is reseting.
	 */
	@Override public void onLoaderReset(@NonNull Loader<OrderSubmittal> loader)
	{
      // Drop the reference first; clearing the fields fires text callbacks, and saveFormToOrder
      // ignores them once order is null.
      this.order = null;
      this.clearFields();
	}

	/**
	 * Called after the loader has finished loading a result.
	 *
	 * @param loader The loader that is finished.
	 */
	@Override
	public void onLoadFinished(@NonNull Loader<OrderSubmittal> loader, OrderSubmittal data)
	{
		this.order = data;
      this.populateForm();
	}

	@Override
   public void onFollowupCleared()
   {
      // Clearing the follow-up removes both the date and the notes before moving to the review
      // page.
      this.order.setBidFollowupDate(null);
      this.order.setBidFollowupNotes(null);
      this.showConfirmation();
   }

	/**
	 * Called when the user selects a follow-up date and/or optional notes in the bid follow-up dialog.
	 *
	 * @param followupDate The selected follow-up date.
	 * @param followupNotes The selected follow-up notes.
	 */
	@Override
	public void onFollowupSaved(Date followupDate, String followupNotes)
	{
		this.order.setBidFollowupDate(followupDate);
		this.order.setBidFollowupNotes(followupNotes);
		this.showConfirmation();
	}

   /**
    *   Called when a date is selected by the user.
    *
    * @param tag The tag of the date picker used to identify the purpose of the selected date.
    *   @param date The date selected by the user.
    */
   @Override
   public void onDateSelected(String tag, Calendar date)
   {
      // Other date pickers may report to this listener; only the required-date tag changes the
      // order.
      if (tag.equals("INSTRS_REQ_DT"))
      {
         Date reqdt = date.getTime();
         this.order.setRequiredDate(reqdt);
         this.requiredDateButton.setText(NumberDisplayFormat.formatDate(reqdt));
      }
   }

   @Override public void onTextChanged(CharSequence s, int start, int before, int count)
   {
      if (!this.updating)
         this.saveFormToOrder();
   }

      /**
    * Validates this page's form values and returns a value indicating whether the user has completed all required
    * information. If the user has not entered all of the required information, a message is displayed to inform the
    * user and focus is moved to the first field that is missing a value.
    *
    * @return Whether the page has been completed properly.
    */
   public boolean validateRequiredFields()
   {
      // If there are any invalid fields, notify the user and focus the first field that needs a value.
      if (this.requiredFields.areEmptyFields())
      {
         // No title is passed, leaving only the required-info message.
         OptionDialog.showErrorMessage(this.getFragmentManager(), OptionDialog.NO_TEXT, R.string.msg_req_info);
         View emptyField = this.requiredFields.getFirstEmptyField();

         if (emptyField != null)
            emptyField.requestFocus();

         return false;
      }

      return true;
   }

   @Override
   protected void setupActionBar(ActionBarState state)
   {
      state.setTitleRes(R.string.title_checkout);

      // The instructions menu is left out for orders needing approval, so the notes editor cannot
      // be opened from this page for them.
      if (!this.requiresOrderApproval())
         state.setMenuRes(R.menu.checkout_instrs);
   }

   @Override
   public void onNavigationChanged(boolean expanded)
   {
      if (expanded)
         this.nextButton.hide();
      else
         this.nextButton.show();
   }

   @Override
   public void handleAction(NavigationRequest request)
   {
     // With no order loaded there is nothing to save, and the request is left unconfigured.
     if (this.order != null)
     {
        // The form is written back first so that edits not yet saved are part of the order being
        // stored.
        this.saveFormToOrder();
        request.configure(OrderManager.saveOrderTask(this.order), false, OptionDialog.NO_TEXT, R.string.msg_addl_upd_error);
     }
   }

   /**
    * Creates the order loader that retrieves the OrderSubmittal objects for the order associated with this loader.
    *
    * @param id The ID of the loader for which we need to create a loader.
    * @param args The arguments supplied to the loader at creation.
    * @return The order loader we've created.
    */
   @NonNull @Override
   public Loader<OrderSubmittal> onCreateLoader(int id, @Nullable Bundle args)
   {
      return OrderManager.loadOrderSubmittal(this.getActivity());
   }

   // --------------------------------------------------
   // Private methods
   // --------------------------------------------------

   /**
    * Clears any values entered into the form.
    */
   private void clearFields()
   {
      this.poInput.setText(null);
      this.releaseInput.setText(null);
      this.requiredDateButton.setText(null);

      // Removing the adapters leaves each picker with no selection, so a later save reads null
      // status and ship-via. The branch picker is not cleared here; populateShipBranches always
      // rebinds it.
      this.orderStatusPicker.setAdapter(null);
      this.shipViaPicker.setAdapter(null);
      this.contactNameSpinner.setAdapter(null);
      this.contactNameInput.setText(null);
      this.contactPhoneInput.setText(null);
      this.contactEmailInput.setText(null);
   }

   /**
    * Depending upon the user's session configuration, hide or show portions of the form that relate to
    * contact information.
    */
   private void updateFieldVisibility()
   {
      if (this.requiresOrderApproval())
      {
         // If the order requires approval, hide the contact information editing UI.
         this.contactHeading.setVisibility(TextView.GONE);
         this.contactNameSpinner.setVisibility(TextView.GONE);
         this.contactNameInput.setVisibility(TextView.GONE);
         this.contactPhoneInput.setVisibility(TextView.GONE);
         this.contactEmailInput.setVisibility(TextView.GONE);

         // The same icon is set in both branches; only the contact fields differ between them.
         this.nextButton.setImageResource(R.drawable.ic_arrow_forward);
      }
      else
      {
         // Otherwise, show the order-by contact fields for the customer or employee.
         boolean hasBuyerList   = SessionManager.usesAuthorizedBuyers();
         int labelRes           = SessionManager.isCustomer() ? R.string.section_orderby_cust : R.string.section_orderby_emp;
         this.contactHeading.setText(labelRes);
         this.contactHeading.setVisibility(TextView.VISIBLE);
         // Exactly one of the spinner and the free-text name is shown: the spinner when a buyer
         // list exists, the text field otherwise.
         this.contactNameSpinner.setVisibility((hasBuyerList ? TextView.VISIBLE : TextView.GONE));
         this.contactNameInput.setVisibility(((!hasBuyerList) ? TextView.VISIBLE : TextView.GONE));

         this.contactPhoneInput.setVisibility(TextView.VISIBLE);
         this.contactEmailInput.setVisibility(TextView.VISIBLE);
         this.nextButton.setImageResource(R.drawable.ic_arrow_forward);
      }
   }

   /**
    * Sets up the required fields for this form, which are any fields that the user must fill in prior to being able
    * to progress past the page.
    */
   private void setupRequiredFields()
   {
      this.requiredFields         = new RequiredFieldManager(this.getActivity(), R.string.msg_req_field);
      User user                   = SessionManager.getCurrentUser();
      // The user is dereferenced without a null check, so a session user must exist when the view
      // is created.
      String porel                = user.getPoRelRequired();

      // Only the first character counts: 'B' needs PO and release, 'P' only PO, 'R' only release,
      // and any other value nothing. Orders needing approval never require either.
      if (!StringUtils.isNullOrEmpty(porel) && !this.requiresOrderApproval())
      {
         switch(porel.charAt(0))
         {
            case 'B':
               this.requiredFields.add(this.poInput, R.string.ship_info_po);
               this.requiredFields.add(this.releaseInput, R.string.ship_info_rel);
               break;

            case 'P':
               this.requiredFields.add(this.poInput, R.string.ship_info_po);
               break;

            case 'R':
               this.requiredFields.add(this.releaseInput, R.string.ship_info_rel);
               break;

            default:
               break;
         }
      }
   }

   /**
    * Depending upon the user's session configuration, populate the order by name, phone, and email fields
    * with values from the user's session information.
    */
   private void populateOrderBy()
   {
      // If the order requires approval, no order-by entry is shown.
      if (this.requiresOrderApproval())
         return;

      // Depending upon the user type, the order-by name field is either locked (showing the user's contact name),
      // editable, or presented as a list of the user's authorized buyers.
      User user   = SessionManager.getCurrentUser();
      // The saved override seeds the name field, and in the buyer list it is matched against each
      // buyer's name.
      String name = this.order.getOrderByOverride();

      if (SessionManager.isCustomer())
      {
         // A customer with a contact first name sees that name locked in; without one, the name
         // field is editable and starts from the override.
         if (StringUtils.isNullOrEmpty(user.getContactFirstName()))
         {
            this.contactNameInput.setText(name);
            this.contactNameInput.setEnabled(true);
         }
         else
         {
            this.contactNameInput.setText(String.format("%s %s", user.getContactFirstName(),
                  user.getContactLastName()));
            this.contactNameInput.setEnabled(false);
         }
      }
      else if (SessionManager.usesAuthorizedBuyers())
      {
         List<AuthorizedBuyer> buyers  = user.getAuthorizedBuyers();
         int buyerCount                = buyers.size();
         int selected                  = 0;
         this.buyerPosition            = -1;

         // The last matching buyer wins; with no match the first buyer (index 0) is selected.
         for (int i = 0; i < buyerCount; i++)
         {
            AuthorizedBuyer buyer   = buyers.get(i);

            // Default the order-bye name if it's present; the order saves a buyer's contact id
            // when it has one.
            if ((name != null) && (name.equals(buyer.getBuyer()) || name.equals(buyer.getContactId())))
               selected = this.buyerPosition = i;
         }

         LabelAdapter<AuthorizedBuyer> adapter   =
               new LabelAdapter<AuthorizedBuyer>(this.getActivity(), R.string.title_name, buyers);

         adapter.setLabeler(new BuyerLabeler());
         this.contactNameSpinner.setAdapter(adapter);
         // The spinner reports this selection after layout, when updating is false again; a
         // matched buyer's position is kept so that report leaves the order's phone and email.
         this.contactNameSpinner.setSelection(selected);
      }
      else
         this.contactNameInput.setText(name);

      this.contactPhoneInput.setText(this.order.getOrderByPhone());
      this.contactEmailInput.setText(this.order.getOrderByEmail());
   }

   /**
    * Populates the form with the values from the order being edited.
    */
   private void populateForm()
   {
      // The form can be filled only once the views exist; a load finishing before onCreateView
      // just stores the order.
      if (this.poInput == null)
         return;

      this.updating = true;
      this.clearFields();

      // updating is left true here, so with no order the cleared form never writes back; the next
      // call sets it again.
      if (this.order == null)
         return;

      User user               = SessionManager.getCurrentUser();
      List<String> statuses   = user.getValidStatuses();

      // With no valid statuses, "B-Bid" is the only choice offered.
      if (!CollectionUtils.hasItems(statuses))
      {
         statuses = new ArrayList<String>();
         statuses.add("B-Bid");
      }

      List<ShipVia> shipvias  = user.getValidShipVias();

      // With no valid carriers, one placeholder carrier with id "Use Default" is offered, and that
      // id is what is saved to the order.
      if (!CollectionUtils.hasItems(shipvias))
      {
         ShipVia shipVia   = new ShipVia();
         shipVia.setId("Use Default");
         shipvias          = new ArrayList<ShipVia>();
         shipvias.add(shipVia);
      }

      this.poInput.setText(this.order.getCustomerPo());
      this.releaseInput.setText(this.order.getReleaseNumber());
      this.requiredDateButton.setText(NumberDisplayFormat.formatDate(this.order.getRequiredDate()));

      this.populateOrderStatus(this.order.getOrderStatus(), statuses);
      this.populateShipVia(this.order.getShipVia(), shipvias);
      this.populateShipBranches();
      // Branch visibility depends on the ship-via selected just above, so it must run after
      // populateShipVia.
      this.updateShipBranchVisibility();
      this.populateOrderBy();

      this.updating = false;
   }

   /**
    * Displays the Shipping Instructions editor.
    */
   private void openInstructionsEditor()
   {
      CheckoutNotesFragment fragment   = new CheckoutNotesFragment();
      this.getNavigator().push(fragment);
   }

   /**
    * Navigates to the checkout review page, where the user reviews the order and the delivery information they
    * have provided.
    */
   private void showConfirmation()
   {
      CheckoutReviewPage page = new CheckoutReviewPage();
      this.getNavigator().push(page);
   }

   /**
    * Displays the bid follow-up dialog to allow the user to request a follow-up on the bid being submitted.
    */
   private void showBidFollowupDialog()
   {
      BidFollowupDialog.show(this.getFragmentManager(), this.order.getBidFollowupDate(),
            this.order.getBidFollowupNotes(), this);
   }

   /**
    * Populates the ship-to branch picker with the branches that are authorized for the session user.  When the
    * list is bound, a branch will be selected.  If the order has a ship-to branch, that will be selected.  If not,
    * then the default branch will be selected.
    *
    * NOTE:  If the user does not have any authorized branches, a fake branch will be inserted into the list.  The
    * branch will have an ID and Name of 'Use Default'.
    */
   private void populateShipBranches()
   {
      User user                  = SessionManager.getCurrentUser();
      List<AuthBranch> branches  = user != null ? user.getAuthorizedBranches() : null;

      if (!CollectionUtils.hasItems(branches))
      {
         // With no authorized branches, display a single 'Use Default' branch.
         branches   = new ArrayList<AuthBranch>();
         AuthBranch branch = new AuthBranch();
         branch.setId("Use Default");
         branch.setName("Use Default");
         branch.setDefault(true);
         branches.add(branch);
      }

      // The branch already on the order is selected first; failing that, the last branch marked
      // default; failing that, the first branch.
      String shipbr        = (this.order != null) ? this.order.getShipBranch() : null;
      int defaultIndex     = 0;
      // -1 means no branch on the order matched.
      int selectedIndex    = -1;
      int branchCount      = branches.size();

      // Search the branches for the default and/or currently selected ship-to branch.
      for (int i = 0; i < branchCount; i++)
      {
         AuthBranch branch = branches.get(i);

         if ((shipbr != null) && shipbr.equals(branch.getId()))
            selectedIndex  = i;

         if (branch.isDefault())
            defaultIndex   = i;
      }

      // If a ship-to branch wasn't selected, select the default branch.
      selectedIndex        = ((selectedIndex >= 0) ? selectedIndex : defaultIndex);
      LabelAdapter<AuthBranch> adapter   = new LabelAdapter<AuthBranch>(this.getContext(), R.string.ship_info_br, branches);
      adapter.setLabeler(new BranchLabeler());
      adapter.setTextColor(UIUtils.getColor(this.getContext(), R.color.red_text));
      this.shipBranchPicker.setAdapter(adapter);
      this.shipBranchPicker.setSelection(selectedIndex);
   }

   /**
    * Populates the order status picker with the list of order status values that the user is allowed to select.
    *
    * @param ordstat The status defined for the order (if NULL, the status picker will be cleared).
    * @param statuses A list of all the order status values that the user can assign to the order.
    */
   private void populateOrderStatus(String ordstat, List<String> statuses)
   {
      // An order without a status gets an empty picker even when statuses exist, so a later save
      // stores a null status. An unmatched status falls back to the first entry.
      if ((ordstat != null) && CollectionUtils.hasItems(statuses))
      {
         int selected   = 0;
         int statusCount= statuses.size();

         for (int i = 0; i < statusCount; i++)
         {
            String status  = statuses.get(i);

            if (ordstat.equals(status))
            {
               selected    = i;
               break;
            }
         }

         LabelAdapter<String> adapter   =
               new LabelAdapter<String>(this.getActivity(), R.string.ship_info_stat, statuses);

         this.orderStatusPicker.setAdapter(adapter);
         this.orderStatusPicker.setSelection(selected);
      }
      else
         this.orderStatusPicker.setAdapter(null);
   }

   /**
    * Populates the ship-via picker with the list of carriers that are valid for the user.
    *
    * @param shipvia The ship-via on the order to be selected.
    * @param shipvias A list of all of the ship-via carriers defined for the order.
    */
   private void populateShipVia(String shipvia, List<ShipVia> shipvias)
   {
      // As with status: no ship-via on the order leaves the picker empty, which also hides the
      // branch picker and saves a null branch.
      if ((shipvia != null) && CollectionUtils.hasItems(shipvias))
      {
         int selected   = 0;
         int shipCount  = shipvias.size(); 

         for (int i = 0; i < shipCount; i++)
         {
            ShipVia viaObj = shipvias.get(i);

            if (shipvia.equals(viaObj.getId()))
            {
               selected = i;
               break;
            }
         }

         LabelAdapter<ShipVia> adapter  =
               new LabelAdapter<ShipVia>(this.getActivity(), R.string.ship_info_method, shipvias);

         adapter.setLabeler(new ShipViaLabeler());
         this.shipViaPicker.setAdapter(adapter);
         this.shipViaPicker.setSelection(selected);
      }
      else
         this.shipViaPicker.setAdapter(null);
   }

   /**
    * Shows or hides the ship-to branch picker control, based on whether the selected ship-via carrier will allow
    * the branch to be overridden.
    */
   private void updateShipBranchVisibility()
   {
      int visibility = this.isShipBranchOverridable() ? View.VISIBLE : View.GONE;
      this.shipBranchPicker.setVisibility(visibility);
   }

   /**
    * Fills in a buyer's phone and email contact information once the buyer has been selected in the buyers list.
    *
    * @param buyer The selected buyer.
    */
   private void fillBuyerContact(AuthorizedBuyer buyer)
   {
      // Guards the phone and email edits from each saving the order part-way through; the caller
      // saves once afterwards.
      if (!this.updating)
      {
         this.updating   = true;
         this.contactPhoneInput.setText(buyer.getPhone());
         this.contactEmailInput.setText(buyer.getEmail());
         this.updating   = false;
      }
   }

   /**
    * Saves the values entered into the form fields to the order being edited.
    */
   private void saveFormToOrder()
   {
      if (this.order == null)
         return;

      // Text fields are always stored as strings, so cleared fields are saved as "" rather than
      // null.
      this.order.setCustomerPo(this.poInput.getText().toString());
      this.order.setReleaseNumber(this.releaseInput.getText().toString());
      this.order.setOrderStatus((String) this.orderStatusPicker.getSelectedItem());

      // The ship-via picker has no selection when it was bound without a ship-via.
      ShipVia shipVia            = (ShipVia) this.shipViaPicker.getSelectedItem();
      this.order.setShipVia((shipVia != null) ? shipVia.getId() : null);

      String branch              = null;
      AuthBranch shipToBranch    = null;

      // A branch is saved only when the selected carrier allows the branch to be overridden;
      // otherwise null is stored.
      if (this.isShipBranchOverridable())
      {
         shipToBranch   = (AuthBranch) this.shipBranchPicker.getSelectedItem();

         if (shipToBranch != null)
            branch   = shipToBranch.getId();
      }

      // If the order requires approval, the ship-to branch is always taken from the branch picker.
      if (this.requiresOrderApproval() && StringUtils.isNullOrEmpty(branch))
      {
         shipToBranch   = (AuthBranch) this.shipBranchPicker.getSelectedItem();

         if (shipToBranch != null)
            branch      = shipToBranch.getId();
      }

      this.order.setShipBranch(branch);

      // Now, depending upon the user type, update the order-by name on the order.
      User user   = SessionManager.getCurrentUser();

      if (SessionManager.isCustomer())
      {
         if (StringUtils.isNullOrEmpty(user.getContactFirstName()))
            this.order.setOrderByOverride(this.contactNameInput.getText().toString());
      }
      else if (SessionManager.usesAuthorizedBuyers())
      {
         AuthorizedBuyer buyer   = (AuthorizedBuyer) this.contactNameSpinner.getSelectedItem();

         if (buyer != null)
            this.order.setOrderByOverride(StringUtils.firstNonEmpty(buyer.getContactId(), buyer.getBuyer()));
      }
      else
         this.order.setOrderByOverride(this.contactNameInput.getText().toString());

      this.order.setOrderByPhone(this.contactPhoneInput.getText().toString());
      this.order.setOrderByEmail(this.contactEmailInput.getText().toString());
   }

   /**
    * Gets a value indicating whether the selected ship-via supports overriding the order ship branch.
    *
    * @return Whether the ship-via supports overriding the order ship branch.
    */
   private boolean isShipBranchOverridable()
   {
      ShipVia via   = (ShipVia) this.shipViaPicker.getSelectedItem();
      // False while the ship-via picker has no adapter.
      return (via != null) && via.getCanOverrideShipBranch();
   }

   /**
    * Gets a value indicating whether the order being submitted requires approval.
    *
    * @return Whether the order being submitted requires order approval.
    */
   private boolean requiresOrderApproval()
   {
      User user   = SessionManager.getCurrentUser();
      return (user != null) && (user.getUseOrderApproval() == Boolean.TRUE);
   }

   /**
    * Gets a value indicating whether the order being submitted can request a bid follow-up.
    *
    * @return Whether the order being submitted can request a bid follow-up.
    */
   private boolean canRequestBidFollowup()
   {
      // Assumes an order is loaded; Next is expected only after onLoadFinished.
      return this.order.isBid() && SettingsStore.loadSettings(getContext()).isPromptForFollowup();
   }

   // --------------------------------------------------
   // Private classes
   // --------------------------------------------------

   /**
    * Provides branch labels for the ship-to branch picker.
    */
   private static class BranchLabeler implements LabelAdapter.Labeler<AuthBranch>
   {
      @Override
      public String getLabel(AuthBranch branch)
      {
         String name    = branch.getName();

         // Fall back to the branch ID when the branch has no name.
         if (StringUtils.isNullOrEmpty(name))
            name  = branch.getId();

         return name;
      }
   }

   /**
    * Provides customer buyer labels for the customer contact picker.
    */
   private static class BuyerLabeler implements LabelAdapter.Labeler<AuthorizedBuyer>
   {
      @Override
      public String getLabel(AuthorizedBuyer buyer)
      {
         return buyer.getBuyer();
      }
   }

   /**
    * Provides carrier names for the ship via carrier picker.
    */
   private static class ShipViaLabeler implements LabelAdapter.Labeler<ShipVia>
   {
      @Override
      public String getLabel(ShipVia via)
      {
         String name    = via.getDescription();

         if (StringUtils.isNullOrEmpty(name))
            name        = via.getId();

         return name;
      }
   }
}
