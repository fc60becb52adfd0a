package app.checkout;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TabWidget;

import com.welviro.oetouch.managers.OrderManager;
import com.welviro.oetouch.managers.SessionManager;
import com.welviro.oetouch.model.OrderSubmittal;
import com.welviro.oetouch.ui.views.RuledEditText;
import com.welviro.oetouch.ui.views.TabViewFactory;
import com.welviro.sdk.ui.dialogs.OptionDialog;
import com.welviro.sdk.util.StringUtils;
import com.welviro.sdk.util.UIOutlet;
import com.welviro.sdk.util.UIUtils;
import com.maumeesupply.oetouch.R;

import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import app.actionbar.ActionBarState;
import animation.TabAnimations;
import app.display.UpperCaseFilters;
import app.navigation.NavigationRequest;

/**
 * Presents tabs for editing an order's shipping instructions and internal notes.
 */
@SuppressWarnings({"Convert2Diamond", "Anonymous2MethodRef"})
public class CheckoutNotesFragment extends BasePageFragment implements TextWatcher,
      LoaderManager.LoaderCallbacks<OrderSubmittal>
{
   // Slides the two note fields in the direction of the tab being opened: from the right for
   // internal notes, from the left otherwise.
   private class TabChangeListener extends TabAnimations implements TabHost.OnTabChangeListener
   {
      private TabChangeListener()
      {
         super(getActivity());
      }

      @Override
      public void onTabChanged(String tabId)
      {
         // The tag must equal the one given in setupTabs.
         if ("int_notes".equals(tabId))
         {
            instructionsInput.setAnimation(this.rightOutAnimation());
            notesInput.setAnimation(this.rightInAnimation());
         }
         else
         {
            instructionsInput.setAnimation(this.leftInAnimation());
            notesInput.setAnimation(this.leftOutAnimation());
         }
      }
   }

   @UIOutlet(R.id.instrs_input)
   private RuledEditText instructionsInput;

   @UIOutlet(R.id.notes_input)
   private RuledEditText notesInput;

   @UIOutlet(R.id.tab_view)
   private TabHost tabHost;

   @UIOutlet(android.R.id.tabs)
   private TabWidget tabWidget;

   private OrderSubmittal order;
   // True while the fields are filled from the order, so the resulting text callbacks do not write
   // back.
   private boolean updating;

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
		// Loader id 0 with no arguments; the fields stay empty until the order arrives.
		this.getLoaderManager().initLoader(0, null, this);
	}

   @Override
   public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, @Nullable Bundle icicle)
   {
      View view = this.inflateLayout(inflater, parent, R.layout.page_checkout_notes);
      // Tabs are set up before listeners are attached so that building the tabs does not trigger
      // saves.
      this.setupTabs();

      this.instructionsInput.addTextChangedListener(this);
      this.notesInput.addTextChangedListener(this);

      UpperCaseFilters.applyAllCaps(this.getContext(), this.instructionsInput, this.notesInput);
      return view;
   }

	/**
	 * Called when the loader is reset; clears the fields.
	 *
	 * @param loader The loader that is reseting.
	 */
	@Override
	public void onLoaderReset(@NonNull Loader<OrderSubmittal> loader)
	{
      // Cleared before refilling so that the cleared text is not saved anywhere.
      this.order = null;
      this.populateFields();
	}

	/**
	 * Called after the loader has finished loading a result.
	 *
	 * @param loader The loader that is finished.
     * @param data The object that has been loaded by the loader.
	 */
	@Override
	public void onLoadFinished(@NonNull Loader<OrderSubmittal> loader, OrderSubmittal data)
	{
		this.order = data;
      this.populateFields();
	}

   @Override
   public void onTextChanged(CharSequence s, int start, int before, int count)
   {
      if (!this.updating)
         this.saveFieldsToOrder();
   }

   @Override
   public void afterTextChanged(Editable s)
   {
   }

   @Override
   public void beforeTextChanged(CharSequence s, int start, int count, int after)
   {
   }

   @Override
   protected void setupActionBar(ActionBarState state)
   {
      state.setTitleRes(R.string.ship_info_instrs);
   }

   /**
    * Hides the keyboard and configures the request with the task that saves the order bound to the page.
    *
    * @param request The navigation request populated with the active task.
    */
   @Override
   public void handleAction(NavigationRequest request)
   {
      UIUtils.hideKeyboard(this);
      // Passes the order even when it is null, unlike the shipping page, which skips the request
      // when no order is loaded.
      request.configure(OrderManager.saveOrderTask(this.order), false, OptionDialog.NO_TEXT, R.string.msg_addl_upd_error);
   }

   /**
    * Creates the loader for loading the order submittal.
    *
    * @param loaderId The ID number of the loader to create.
    * @param args Optional string arguments supplied to the loader.
    * @return The loader we've just created.
    */
   @NonNull @Override
   public Loader<OrderSubmittal> onCreateLoader(int loaderId, @Nullable Bundle args)
   {
      return OrderManager.loadOrderSubmittal(this.getActivity());
   }

   // --------------------------------------------------
   // Private methods
   // --------------------------------------------------

   private void setupTabs()
   {
      FragmentActivity context = this.getActivity();
      // setup() is required before tabs are added when TabHost comes from a layout rather than a
      // TabActivity.
      this.tabHost.setup();

      TabHost.TabSpec spec = this.tabHost.newTabSpec("ship_instrs");
      spec.setIndicator(TabViewFactory.newTabView(context, R.string.ship_info_instrs));
      spec.setContent(R.id.instrs_input);
      this.tabHost.addTab(spec);

      spec = this.tabHost.newTabSpec("int_notes");
      spec.setIndicator(TabViewFactory.newTabView(context, R.string.ship_info_notes));
      spec.setContent(R.id.notes_input);
      this.tabHost.addTab(spec);

      // If the user is a customer, hide the tab widget; employee users will see the tabs.
      if (SessionManager.isCustomer())
         this.tabWidget.setVisibility(View.GONE);

      this.tabHost.setOnTabChangedListener(new TabChangeListener());
   }

   private void populateFields()
   {
      // Views are not yet bound; onCreateView runs later and the loader delivers the data again.
      if (this.instructionsInput == null)
         return;

      this.updating = true;

      if (this.order != null)
      {
         this.instructionsInput.setText(this.order.getShipInstr());
         this.notesInput.setText(this.order.getInternalNotes());
      }
      else
      {
         this.instructionsInput.setText(null);
         this.notesInput.setText(null);
      }

      this.updating = false;
   }

   private void saveFieldsToOrder()
   {
      if (this.order == null)
         return;

      // Null text is saved as "" so the order never holds null instructions.
      this.order.setShipInstr(StringUtils.emptyIfNull(UIUtils.getText(this.instructionsInput)));

      if (!SessionManager.isCustomer())
         this.order.setInternalNotes(StringUtils.emptyIfNull(UIUtils.getText(this.notesInput)));
   }
}
