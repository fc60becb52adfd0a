/*
 * Lets the user add a line the catalog does not list. The user enters a description, a quantity
 * and a unit, and the page checks them field by field. It then builds a bare Product and a
 * one-size UOM, wraps them in a CartManager add task and starts it under the page's TaskManager.
 * The task's result comes back through onTaskFinished, which either confirms and leaves the page
 * or shows the error.
 */
package com.welviro.oetouch.ui;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.welviro.oetouch.managers.CartManager;
import com.welviro.oetouch.model.Product;
import com.welviro.oetouch.model.ProductUOMTable;
import com.welviro.sdk.tasks.NovoTask;
import com.welviro.sdk.tasks.NovoTaskResult;
import com.welviro.sdk.tasks.TaskManager;
import com.welviro.sdk.ui.dialogs.OptionDialog;
import com.welviro.sdk.util.StringUtils;
import com.welviro.sdk.util.UIOutlet;
import com.welviro.sdk.util.UIUtils;
import com.maumeesupply.oetouch.R;

import app.actionbar.ActionBarState;
import app.checkout.BasePageFragment;

/**
 * Adds an item the catalog does not list (a nonstock item): a description, a quantity and a unit.
 * It becomes a cart line without a product id. Task id 1 is the add-to-cart task.
 */
public class AddNonstockPage extends BasePageFragment implements View.OnClickListener, TaskManager.TaskManagerCallbacks {

  public enum Mode {
    AddToCart
  }

  /**
   * These are filled by the outlet binding in inflateLayout, so they are null until onCreateView
   * has run.
   */
  @UIOutlet(R.id.desc_input) private EditText descInput;
  @UIOutlet(R.id.qty_input) private EditText qtyInput;
  @UIOutlet(R.id.uom_input) private EditText uomInput;
  @UIOutlet(R.id.add_to_cart_btn) private Button addButton;

  /**
   * This only seeds the description input on first creation. It is not saved with the instance
   * state.
   */
  private String description;

  /**
   * The description starts as the given text, such as the search that found nothing.
   */
  public void init(Mode mode, String description) {
    this.description = description;
  }

  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View root = inflateLayout(inflater, container, R.layout.page_add_nonstock);
    // When the page is recreated, the EditText restores what the user had typed. Setting the seed
    // text here too would overwrite that.
    if (savedInstanceState == null) {
      descInput.setText(description);
    }
    addButton.setOnClickListener(this);
    return root;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // This registers the page for task results, so onTaskFinished also receives the add task after
    // a recreation.
    getTaskManager().initManagerCallbacks(this);
  }

  @Override
  protected void setupActionBar(ActionBarState actionBarState) {
    actionBarState.setTitleRes(R.string.title_add_nonstock);
  }

  @Override
  public void onClick(View view) {
    String desc = descInput.getText().toString().trim();
    String uomName = uomInput.getText().toString().trim();
    // Whatever StringUtils.toInt returns for empty or non-numeric text, the check below rejects
    // any result of zero or less.
    int quantity = StringUtils.toInt(qtyInput.getText().toString().trim());

    // The fields are checked top to bottom. Only the first failing one gets an error, and nothing
    // is sent until all three pass.
    if (StringUtils.isNullOrEmpty(desc)) {
      descInput.setError(getString(R.string.msg_req_field, descInput.getHint()));
      return;
    }
    if (quantity <= 0) {
      qtyInput.setError(getString(R.string.msg_qty_required));
      return;
    }
    if (StringUtils.isNullOrEmpty(uomName)) {
      uomInput.setError(getString(R.string.msg_req_field, uomInput.getHint()));
      return;
    }
    UIUtils.hideKeyboard(this);

    Product item = new Product();
    item.setDescription(desc);
    ProductUOMTable.UOM uom = new ProductUOMTable.UOM();
    uom.setUom(uomName);
    // The typed unit is given a size of 1, so the quantity counts units of it directly. For
    // example, 5 units of BOX means 5, not 5 times some pack size.
    uom.setQuantity(1);

    NovoTask addTask = CartManager.createAddTask(new CartManager.NewCartItem(item, quantity, uom));
    // The quantity travels with the task, so the toast in onTaskFinished can report it without
    // reading the inputs again.
    addTask.setExtraData(quantity);
    getTaskManager().startTask(addTask, 1);
  }

  @Override
  public void onTaskFinished(int taskId, NovoTaskResult result) {
    // Only the add task, started under id 1, is handled here.
    if (taskId != 1) {
      return;
    }
    if (result.succeeded()) {
      // This is the Integer stored with setExtraData when the task was started.
      int quantity = (Integer)result.getExtraData();
      showToast(getResources().getQuantityString(R.plurals.toast_added_to_cart, quantity, quantity));
      // Once the item is added the page closes. On failure it stays open with the inputs intact so
      // the user can retry.
      getNavigator().navigateBack();
    } else {
      OptionDialog.showErrorMessage(getFragmentManager(), R.string.title_add_to_cart_error, result.getError());
    }
  }
}
