/*
 * Shows one approval request and lets the user act on it. The caller passes the id with the sent
 * date and time, which fill the list header at once. Loader 0 then fetches the request and fills
 * the header's status, customer, PO and total, plus the product rows. The menu starts one of two
 * tasks, resending or copying to the cart, whose results return through onTaskFinished. A
 * successful resend reloads the request so its status is refreshed.
 */
package com.welviro.oetouch.ui;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.welviro.oetouch.managers.OrderManager;
import com.welviro.oetouch.model.ApprovalRequest;
import com.welviro.sdk.rest.NovoLoader;
import com.welviro.sdk.tasks.NovoTaskResult;
import com.welviro.sdk.tasks.TaskManager;
import com.welviro.sdk.ui.dialogs.OptionDialog;
import com.welviro.sdk.util.StringUtils;
import com.welviro.sdk.util.UIOutlet;
import com.maumeesupply.oetouch.R;

import app.actionbar.ActionBarState;
import app.checkout.BasePageFragment;
import app.display.NumberDisplayFormat;
import app.holders.BaseHolder;
import app.holders.SimpleHolder;
import ui.list.ItemAdapter;

import java.util.Date;

/**
 * One approval request with its products. It sends the request to the approver again and copies
 * its products to the cart. Loader id 0 loads the request.
 */
public class ApprovalDetailPage extends BasePageFragment
    implements LoaderManager.LoaderCallbacks<ApprovalRequest>, TaskManager.TaskManagerCallbacks,
               ItemAdapter.ItemAdapterBinder<ApprovalRequest.Item> {

  /**
   * These ids tell the two menu tasks apart in onTaskFinished.
   */
  private static final int TASK_SEND = 1;
  private static final int TASK_COPY = 2;

  @UIOutlet(R.id.list_view)
  private ListView listView;

  /**
   * These are supplied by setApproval and kept in the saved state, because the loaded request is
   * only used for the status, customer, PO, total and products.
   */
  private String approvalId;
  private Date date;
  private String time;

  private ApprovalRequest approvalRequest;
  private HeaderHolder headerHolder;
  private ItemAdapter<ApprovalRequest.Item> itemAdapter;

  /**
   * This must be called before the page is shown, because onCreateView binds these values into the
   * header and the loader uses the id.
   */
  public void setApproval(String approvalId, Date date, String time) {
    this.approvalId = approvalId;
    this.date = date;
    this.time = time;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (savedInstanceState != null) {
      approvalId = savedInstanceState.getString("approval_id");
      // -1 marks a date that was never saved, because onSaveInstanceState skips a null date. The
      // date is then restored as null.
      long millis = savedInstanceState.getLong("approval_date", -1);
      date = millis != -1 ? new Date(millis) : null;
      time = savedInstanceState.getString("approval_time");
    }
  }

  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // The content_host view becomes the page's content host, which carries the loading and error
    // states.
    View root = inflateLayout(inflater, container, R.layout.simple_list, R.id.content_host);

    View header = inflater.inflate(R.layout.list_item_approval_header, listView, false);
    headerHolder = new HeaderHolder(header);
    headerHolder.bindSent(approvalId, date, time);
    // The header is added as not selectable, so taps on it do nothing. It has to be added before
    // the list is given its adapter below.
    listView.addHeaderView(header, null, false);

    // Each product row uses the platform's two-line item, filled by bind through SimpleHolder.
    itemAdapter = new ItemAdapter<ApprovalRequest.Item>(getActivity(), android.R.layout.simple_list_item_2, this);
    listView.setAdapter(itemAdapter);
    getContentHost().setErrorCaption(R.string.msg_approval_load_error);

    return root;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // The loader starts once the activity exists. Its creation shows the loading state over the
    // list.
    getLoaderManager().initLoader(0, null, this);
    getTaskManager().initManagerCallbacks(this);
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putString("approval_id", approvalId);
    if (date != null) {
      outState.putLong("approval_date", date.getTime());
    }
    outState.putString("approval_time", time);
  }

  @Override
  protected void setupActionBar(ActionBarState actionBarState) {
    actionBarState.setTitleRes(R.string.title_approval_detail);
    actionBarState.setMenuRes(R.menu.approval_detail);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case R.id.menu_send:
        showProgress(R.string.msg_loading);
        // The resend needs only the id, so it can run before the request has loaded.
        getTaskManager().startTask(OrderManager.sendApprovalTask(approvalId), TASK_SEND);
        return true;
      case R.id.menu_copy_to_cart:
        // Nothing to copy until the request's products are loaded
        if (approvalRequest != null) {
          showProgress(R.string.msg_loading);
          // The copy works from the loaded products, which is why it waits until approvalRequest
          // is set.
          getTaskManager().startTask(OrderManager.syncApprovalProducts(approvalRequest), TASK_COPY);
        }
        return true;
      default:
        return super.onOptionsItemSelected(item);
    }
  }

  @Override
  public void onTaskFinished(int taskId, NovoTaskResult result) {
    // This hides the progress for either task before the outcome is checked, so a failure still
    // clears it.
    hideProgress();
    if (result.failed()) {
      OptionDialog.showErrorMessage(getFragmentManager(), R.string.title_approval_error, result.getError());
      return;
    }

    switch (taskId) {
      case TASK_SEND:
        showToast(R.string.msg_approval_sent);
        // This reloads the request so the header shows its status after the resend.
        getLoaderManager().restartLoader(0, null, this);
        break;
      case TASK_COPY:
        // The task's value is the number of products copied. A missing value reports 0 in the
        // plural message.
        int count = result.getValue() != null ? (Integer) result.getValue() : 0;
        showToast(getResources().getQuantityString(R.plurals.toast_approval_copied, count, count));
        break;
    }
  }

  @Override
  public void bind(View view, ApprovalRequest.Item item, boolean dropDown) {
    SimpleHolder holder = SimpleHolder.getOrCreate(view);
    // A row without a description falls back to its product id.
    holder.textView.setText(StringUtils.isNullOrEmpty(item.getDescription()) ? item.getProductId() : item.getDescription());
    holder.subtextView.setText(getString(R.string.order_qty_label, item.getQuantity(), item.getUom()));
  }

  @NonNull
  @Override
  public Loader<ApprovalRequest> onCreateLoader(int id, Bundle args) {
    getContentHost().showLoading();
    return OrderManager.loadApprovalRequest(approvalId, getActivity());
  }

  @Override
  public void onLoadFinished(@NonNull Loader<ApprovalRequest> loader, ApprovalRequest data) {
    // This needs both a load without error and a non-null request. Anything else shows the error
    // caption and keeps any earlier data.
    if (NovoLoader.loadSucceeded(loader) && data != null) {
      approvalRequest = data;
      headerHolder.bindRequest(data);
      itemAdapter.setItems(data.getProducts());
      getContentHost().showContent();
    } else {
      getContentHost().showError();
    }
  }

  @Override
  public void onLoaderReset(@NonNull Loader<ApprovalRequest> loader) {
    itemAdapter.setItems(null);
  }

  static class HeaderHolder extends BaseHolder {
    @UIOutlet(R.id.oid_view) TextView approvalIdView;
    @UIOutlet(R.id.date_view) TextView dateView;
    @UIOutlet(R.id.ord_status_view) TextView statusView;
    @UIOutlet(R.id.cust_name_view) TextView custNameView;
    @UIOutlet(R.id.cust_po_view) TextView custPoView;
    @UIOutlet(R.id.total_view) TextView totalView;

    HeaderHolder(View itemView) {
      super(itemView);
    }

    void bindSent(String approvalId, Date date, String time) {
      // The label text and the id are joined directly, so the label resource carries its own
      // spacing.
      approvalIdView.setText(approvalIdView.getResources().getString(R.string.label_approval_num) + approvalId);
      // A null date goes to formatDate as it is. The time string is shown as received.
      dateView.setText(dateView.getResources().getString(R.string.label_approval_sent)
        + dateView.getResources().getString(R.string.label_approval_at, NumberDisplayFormat.formatDate(date), time));
    }

    void bindRequest(ApprovalRequest request) {
      // An empty status clears the field instead of showing the label with no value. The PO below
      // is handled the same way.
      statusView.setText(StringUtils.isNullOrEmpty(request.getStatus()) ? null
        : statusView.getResources().getString(R.string.ord_status_value, request.getStatus()));
      custNameView.setText(request.getCustomerName());
      custPoView.setText(StringUtils.isNullOrEmpty(request.getCustomerPo()) ? null
        : custPoView.getResources().getString(R.string.cust_po_value, request.getCustomerPo()));
      // The total is always formatted as currency, whatever the pricing setting.
      totalView.setText(NumberDisplayFormat.formatCurrency(request.getTotal()));
    }
  }
}
