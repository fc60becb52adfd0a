/*
 * Builds an order from typed part numbers and sends it to the cart in one step. Products are held
 * in the static PendingProductQueue rather than in this fragment. Each change goes to the queue
 * first, and refreshPending copies the queue into the list, count and submit button. The search
 * (task 1) carries its typed text as extra data, and the submit (task 2) carries the item count
 * taken when it starts. Rows open a QtyPickerDialog that can step through the list, and checked
 * rows can be deleted together.
 */
package com.welviro.oetouch.ui;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.welviro.oetouch.managers.PendingProductQueue;
import com.welviro.oetouch.managers.ProductRequests;
import com.welviro.oetouch.model.Product;
import com.welviro.oetouch.ui.views.CheckableActionListView;
import com.welviro.oetouch.ui.views.QtyPickerView;
import com.welviro.sdk.tasks.NovoTask;
import com.welviro.sdk.tasks.NovoTaskResult;
import com.welviro.sdk.tasks.TaskManager;
import com.welviro.sdk.ui.dialogs.OptionDialog;
import com.welviro.sdk.util.CollectionUtils;
import com.welviro.sdk.util.StringUtils;
import com.welviro.sdk.util.UIOutlet;
import com.welviro.sdk.util.UIUtils;
import com.maumeesupply.oetouch.R;

import app.actionbar.ActionBarState;
import app.checkout.BasePageFragment;
import app.holders.ProductItemHolder;
import dialogs.QtyPickerDialog;
import ui.list.ItemAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The quick pad: part numbers (or any search text) are entered one after the other and the
 * products found are queued in PendingProductQueue with a quantity each; the queue then goes to
 * the cart at once. A search with one result queues it, one with several opens QuickPadSearchPage
 * to pick from. Task id 1 is the search, task id 2 the submit.
 */
public class QuickPadListPage extends BasePageFragment
    implements View.OnClickListener, TextView.OnEditorActionListener, AdapterView.OnItemClickListener,
               TaskManager.TaskManagerCallbacks, ItemAdapter.ItemAdapterBinder<PendingProductQueue.PendingProduct>,
               CheckableActionListView.OnCheckableActionListener, QtyPickerDialog.QtyPickerListener,
               QtyPickerView.QtyPickerViewCallbacks {

  @UIOutlet(R.id.pn_input) private EditText pnInput;
  @UIOutlet(R.id.find_btn) private Button findButton;
  @UIOutlet(R.id.count_view) private TextView countView;
  @UIOutlet(R.id.list_view) private CheckableActionListView listView;
  @UIOutlet(R.id.submit_btn) private Button submitButton;

  private ItemAdapter<PendingProductQueue.PendingProduct> adapter;
  /**
   * Computed once in onCreateView, before the adapter first binds a row.
   */
  private int thumbnailSize;

  @Override
  protected void setupActionBar(ActionBarState actionBarState) {
    actionBarState.setTitleRes(R.string.title_quickpad);
    actionBarState.setMenuRes(R.menu.cart_only);
  }

  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View root = inflateLayout(inflater, container, R.layout.page_quickpad, R.id.content_host);
    thumbnailSize = UIUtils.dpToPixels(48, getActivity());

    adapter = new ItemAdapter<>(getActivity(), R.layout.list_item_product, this);
    listView.setAdapter(adapter);
    listView.setOnItemClickListener(this);
    // The delete menu on checked rows is handled in onCheckableActionClick.
    listView.configureCheckableActions(R.menu.delete_item_context, this);

    // Every editor action from the keyboard starts a search, whatever its action id.
    pnInput.setOnEditorActionListener(this);
    findButton.setOnClickListener(this);
    submitButton.setOnClickListener(this);

    getContentHost().setEmptyCaption(R.string.msg_qp_empty);
    getContentHost().setContentSource(adapter);
    // The queue outlives this view, so the list is rebuilt from it whenever the view is created.
    refreshPending();
    return root;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    getTaskManager().initManagerCallbacks(this);
  }

  @Override
  public void onClick(View view) {
    // Every click other than submit comes from the find button.
    if (view.getId() == R.id.submit_btn) {
      submitPending();
    } else {
      findProduct();
    }
  }

  @Override
  public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
    findProduct();
    // Returning true marks the action as handled.
    return true;
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    showQtyPickerDialog(toPickerItem(adapter.getItem(position)));
  }

  @Override
  public void bind(View view, PendingProductQueue.PendingProduct item, boolean dropDown) {
    // The holder is cached in the row's tag so a recycled row is not rebuilt.
    ProductItemHolder holder = (ProductItemHolder)view.getTag();
    if (holder == null) {
      holder = new ProductItemHolder(view, getImageDisplayer(), thumbnailSize);
      holder.setAddToCartVisible(false);
      view.setTag(holder);
    }
    holder.bindProduct(item.product);
    holder.setQtyVisible(true);
    holder.bindQuantity(item.quantity, item.uomName);
  }

  @Override
  public void onTaskFinished(int taskId, NovoTaskResult result) {
    // Both tasks turned the loading indicator on, so it is turned off before any result is
    // handled, failures included.
    getContentHost().hideLoadingTask();
    if (!result.succeeded()) {
      OptionDialog.showErrorMessage(getFragmentManager(),
          taskId == 1 ? R.string.title_prod_search_error : R.string.title_add_to_cart_error, result.getError());
      return;
    }

    if (taskId == 1) {
      handleSearchResult((String)result.getExtraData(), (Product.ProductList)result.getValue());
    } else if (taskId == 2) {
      // The count is the one taken when the submit started.
      int count = (Integer)result.getExtraData();
      // The queue is cleared only on success; after a failure it stays as it was for another try.
      PendingProductQueue.clearPending();
      refreshPending();
      showToast(getResources().getQuantityString(R.plurals.toast_added_to_cart, count, count));
    }
  }

  @Override
  public boolean onCheckableActionClick(int actionId, List<Integer> checkedPositions) {
    if (actionId != R.id.menu_delete) {
      return false;
    }
    List<PendingProductQueue.PendingProduct> removed = new ArrayList<>();
    // Items are collected before any removal, since the positions refer to the adapter as it
    // stands now.
    for (Integer position : checkedPositions) {
      removed.add(adapter.getItem(position));
    }
    PendingProductQueue.removePending(removed);
    refreshPending();
    return true;
  }

  @Override
  public void onCheckableActionsDismissed() {
    // Nothing to restore.
  }

  @Override
  public boolean onPrepareCheckableAction(Menu menu, List<Integer> checkedPositions) {
    // Returning false leaves the action menu unchanged.
    return false;
  }

  @Override
  public QtyPickerView.QtyPickerViewCallbacks getQtyCallbacks() {
    return this;
  }

  @Override
  public QtyPickerView.QtyPickerItem getNextItem(QtyPickerView.QtyPickerItem currentItem) {
    // At the last item the index equals getCount and null ends forward stepping; with 3 items,
    // stepping from index 2 gives 3 and stops.
    int index = adapter.indexOf((PendingProductQueue.PendingProduct)currentItem.itemTag) + 1;
    return index < adapter.getCount() ? toPickerItem(adapter.getItem(index)) : null;
  }

  @Override
  public QtyPickerView.QtyPickerItem getPreviousItem(QtyPickerView.QtyPickerItem currentItem) {
    // At the first item the index becomes -1, so null ends backward stepping.
    int index = adapter.indexOf((PendingProductQueue.PendingProduct)currentItem.itemTag) - 1;
    return index >= 0 ? toPickerItem(adapter.getItem(index)) : null;
  }

  @Override
  public void onQtyChanged(QtyPickerView.QtyPickerItem qtyData, boolean sendToCart) {
    PendingProductQueue.PendingProduct pending = (PendingProductQueue.PendingProduct)qtyData.itemTag;
    // A cleared quantity is stored as 0, and the unit stays the same.
    PendingProductQueue.updatePending(pending.id, qtyData.quantity != null ? qtyData.quantity : 0, pending.uomName);
    refreshPending();
  }

  @Override
  public void showQtyPickerDialog(QtyPickerView.QtyPickerItem qtyData) {
    QtyPickerDialog.show(getFragmentManager(), qtyData, "qty-picker", this);
  }

  private QtyPickerView.QtyPickerItem toPickerItem(PendingProductQueue.PendingProduct pending) {
    QtyPickerView.QtyPickerItem item = new QtyPickerView.QtyPickerItem();
    item.itemTag = pending;
    item.imageUrl = pending.product.getThumbnailURL();
    item.description = pending.product.getDescription();
    item.quantity = pending.quantity;
    return item;
  }

  private void findProduct() {
    String text = pnInput.getText().toString().trim();
    // Blank input starts no search.
    if (StringUtils.isNullOrEmpty(text)) {
      return;
    }
    UIUtils.hideKeyboard(this);

    NovoTask searchTask =
        ProductRequests.searchProductsTask(text, null, ProductRequests.ProductSortOrder.Description, null);
    // The text comes back with the result for the not-found message and for QuickPadSearchPage.
    searchTask.setExtraData(text);
    getContentHost().showLoadingTask();
    getTaskManager().startTask(searchTask, 1);
  }

  private void handleSearchResult(String text, Product.ProductList results) {
    List<Product> products = results != null ? results.getProducts() : null;
    // A null result and an empty list both show the not-found toast with the typed text.
    if (CollectionUtils.isEmpty(products)) {
      showToast(getString(R.string.msg_qp_not_found, text));
    } else if (products.size() == 1) {
      // An exact single match is queued at once and the field is cleared for the next number.
      PendingProductQueue.addPending(products.get(0));
      pnInput.setText("");
      refreshPending();
    } else {
      // With several matches, the field is cleared before the search page is pushed.
      pnInput.setText("");
      QuickPadSearchPage searchPage = new QuickPadSearchPage();
      searchPage.setSearch(text, results);
      getNavigator().push(searchPage);
    }
  }

  private void submitPending() {
    NovoTask submitTask = PendingProductQueue.submitPending();
    // A null task starts nothing and shows no loading state.
    if (submitTask == null) {
      return;
    }
    // The count is taken before the task runs, and onTaskFinished later reports it.
    submitTask.setExtraData(PendingProductQueue.pendingCount());
    getContentHost().showLoadingTask();
    getTaskManager().startTask(submitTask, 2);
  }

  private void refreshPending() {
    // The adapter gets its own copy of the queue's items.
    adapter.setItems(new ArrayList<>(PendingProductQueue.getPending()));
    int count = PendingProductQueue.pendingCount();
    countView.setText(getResources().getQuantityString(R.plurals.qp_items_pending, count, count));
    // Submit stays disabled while nothing is queued.
    submitButton.setEnabled(count > 0);
  }
}
