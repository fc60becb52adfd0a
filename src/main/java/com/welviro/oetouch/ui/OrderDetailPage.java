/*
 * Shows one order release in a single ListView: a header view for the order, an adapter for the
 * lines, and a footer for the totals, all filled by bindRelease once loader 0 delivers the
 * release. The caller sets the order through setOrder or setOrderArgs before the page is created.
 * Those fields are saved and restored across recreation, and orderType falls back to All. Print
 * and email run as task-manager tasks whose results arrive in onTaskFinished, matched by task id.
 * Editing and contact picking return through onActivityResult, and a successful edit restarts the
 * loader so the page shows the changed order.
 */
package com.welviro.oetouch.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.welviro.oetouch.managers.OrderManager;
import com.welviro.oetouch.managers.SessionManager;
import com.welviro.oetouch.model.Order;
import com.welviro.oetouch.model.OrderLine;
import com.welviro.oetouch.model.OrderRelease;
import com.welviro.oetouch.model.User;
import com.welviro.oetouch.ui.orderedit.OrderEditActivity;
import com.welviro.sdk.rest.NovoLoader;
import com.welviro.sdk.tasks.NovoTaskResult;
import com.welviro.sdk.tasks.TaskManager;
import com.welviro.sdk.ui.dialogs.OptionDialog;
import com.welviro.sdk.util.StringUtils;
import com.welviro.sdk.util.UIOutlet;
import com.welviro.sdk.util.UIUtils;
import com.maumeesupply.oetouch.R;

import app.actionbar.ActionBarState;
import app.checkout.BasePageFragment;
import app.display.NumberDisplayFormat;
import app.holders.BaseHolder;
import app.holders.OrderLineHolder;
import app.holders.OrderTotalsHolder;
import app.holders.ProductViewHolder;
import contacts.ContactPickerActivity;
import dialogs.TextInputDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * One order release: header, lines and totals. Opened for a found order (setOrderArgs) or for an
 * order just submitted (setOrder). It prints the order on the printer chosen in the settings,
 * emails it, and opens open orders and bids for editing. Loader id 0 loads the release.
 */
public class OrderDetailPage extends BasePageFragment
    implements LoaderManager.LoaderCallbacks<OrderRelease>, TaskManager.TaskManagerCallbacks,
               TextInputDialog.TextInputListener {

  /**
   * Task ids are matched in onTaskFinished and request codes in onActivityResult, which are
   * separate channels, so both pairs can reuse the values 1 and 2.
   */
  private static final int TASK_PRINT = 1;
  private static final int TASK_EMAIL = 2;
  private static final int REQUEST_EDIT = 1;
  private static final int REQUEST_CONTACT = 2;

  /**
   * listView is used in onCreateView right after inflateLayout returns, so the outlets must
   * already be bound by then.
   */
  @UIOutlet(R.id.list_view)
  private ListView listView;
  @UIOutlet(R.id.msg_view)
  private TextView messageView;

  /**
   * These four fields are written by setOrder and persisted under the keys used in
   * onSaveInstanceState.
   */
  private String orderId;
  private String orderReleaseId;
  private OrderManager.OrderType orderType;
  private boolean newOrder;
  /**
   * Keeps the address of the last email request so the success toast in onTaskFinished can name
   * it.
   */
  private String emailAddress;

  /**
   * Created in onCreateView; bindRelease relies on them, which holds because the loader starts in
   * onActivityCreated, after the views exist.
   */
  private HeaderHolder headerHolder;
  private OrderTotalsHolder totalsHolder;
  private LineAdapter lineAdapter;

  /**
   * An order just submitted shows a confirmation above its detail.
   */
  public void setOrder(String orderId, String orderReleaseId, OrderManager.OrderType orderType, boolean newOrder) {
    this.orderId = orderId;
    this.orderReleaseId = orderReleaseId;
    this.orderType = orderType;
    this.newOrder = newOrder;
  }

  public void setOrderArgs(String orderId, String orderReleaseId, OrderManager.OrderType orderType) {
    setOrder(orderId, orderReleaseId, orderType, false);
  }

  /**
   * A non-empty release id wins, else the order id is used; with a null release and order id "A",
   * the key is "A". Loading, printing, emailing and editing all use this key.
   */
  private String releaseKey() {
    return !StringUtils.isNullOrEmpty(orderReleaseId) ? orderReleaseId : orderId;
  }

  /**
   * Only Open and Bids orders get the menu that offers editing; every other type gets the
   * view-only menu.
   */
  private boolean isEditable() {
    return orderType == OrderManager.OrderType.Open || orderType == OrderManager.OrderType.Bids;
  }

  private void printOrder() {
    // The progress shown here is hidden in onTaskFinished, whatever the result.
    showProgress(R.string.msg_loading);
    getTaskManager().startTask(OrderManager.printOrderTask(getActivity(), releaseKey()), TASK_PRINT);
  }

  private void askEmailAddress(String prefill) {
    // The tag is not read by onTextEntered, so the menu path and the contact path reach the same
    // handler.
    TextInputDialog.show(getFragmentManager(), R.string.title_email_order, TextInputDialog.TextInputType.SINGLE_LINE,
      prefill, "email_order", this);
  }

  private void editOrder() {
    Intent intent = OrderEditActivity.createIntent(getActivity(), releaseKey(), orderType);
    startActivityForResult(intent, REQUEST_EDIT);
  }

  private void bindRelease(OrderRelease release) {
    headerHolder.bind(release.getOrder());
    lineAdapter.setLines(release.getOrderLines());
    totalsHolder.bind(release);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Saved values replace whatever setOrder stored before recreation.
    if (savedInstanceState != null) {
      orderId = savedInstanceState.getString("order_id");
      orderReleaseId = savedInstanceState.getString("order_release_id");
      orderType = OrderManager.OrderType.valueOf(savedInstanceState.getString("order_type"));
      newOrder = savedInstanceState.getBoolean("new_order");
    }
    // The default keeps orderType.name() in onSaveInstanceState and toQueryValue() in
    // onCreateLoader from hitting null.
    if (orderType == null) {
      orderType = OrderManager.OrderType.All;
    }
  }

  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View root = inflateLayout(inflater, container, R.layout.page_order_detail, R.id.content_host);

    // Inflating against listView without attaching gives the header list layout params. Header and
    // footer are added before setAdapter, which older ListView versions require, and neither can
    // be selected.
    View header = inflater.inflate(R.layout.list_item_order_header, listView, false);
    headerHolder = new HeaderHolder(header);
    listView.addHeaderView(header, null, false);

    View footer = inflater.inflate(R.layout.list_item_order_totals, listView, false);
    totalsHolder = new OrderTotalsHolder(footer);
    listView.addFooterView(footer, null, false);

    lineAdapter = new LineAdapter();
    listView.setAdapter(lineAdapter);

    // newOrder is restored with the other fields, so the confirmation survives recreation.
    messageView.setVisibility(newOrder ? View.VISIBLE : View.GONE);
    getContentHost().setErrorCaption(R.string.msg_order_load_error);

    return root;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // initLoader reuses an existing loader after recreation and redelivers its release instead of
    // reloading.
    getLoaderManager().initLoader(0, null, this);
    getTaskManager().initManagerCallbacks(this);
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putString("order_id", orderId);
    outState.putString("order_release_id", orderReleaseId);
    // Written by name so onCreate can read it back with valueOf.
    outState.putString("order_type", orderType.name());
    outState.putBoolean("new_order", newOrder);
  }

  @Override
  protected void setupActionBar(ActionBarState actionBarState) {
    actionBarState.setTitleRes(R.string.title_order_detail);
    actionBarState.setMenuRes(isEditable() ? R.menu.order_detail : R.menu.order_detail_view);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case R.id.menu_print:
        printOrder();
        return true;
      case R.id.menu_email:
        User user = SessionManager.getCurrentUser();
        // Prefills the signed-in user's address, or nothing when no user is set.
        askEmailAddress(user != null ? user.getEmail() : null);
        return true;
      case R.id.menu_email_contact:
        startActivityForResult(ContactPickerActivity.createIntent(getActivity()), REQUEST_CONTACT);
        return true;
      case R.id.menu_edit:
        editOrder();
        return true;
      default:
        return super.onOptionsItemSelected(item);
    }
  }

  /**
   * An empty address is refused here; the order is only sent to an address that was entered.
   */
  @Override
  public void onTextEntered(TextInputDialog dialog, String tag, String text) {
    // A null text counts as empty; "  " trims to "" and shows the required-address error without
    // starting a task.
    String address = text != null ? text.trim() : "";
    if (address.length() == 0) {
      OptionDialog.showErrorMessage(getFragmentManager(), R.string.title_email_error, R.string.msg_email_required);
      return;
    }

    showProgress(R.string.msg_loading);
    getTaskManager().startTask(OrderManager.sendEmailTask(releaseKey(), address,
      getString(R.string.email_order_message, releaseKey())), TASK_EMAIL);
    emailAddress = address;
  }

  @Override
  public void onTaskFinished(int taskId, NovoTaskResult result) {
    hideProgress();
    switch (taskId) {
      case TASK_PRINT:
        if (result.succeeded()) {
          showToast(R.string.msg_order_printed);
        } else {
          OptionDialog.showErrorMessage(getFragmentManager(), R.string.title_print_error, result.getError());
        }
        break;
      case TASK_EMAIL:
        if (result.succeeded()) {
          showToast(getString(R.string.msg_order_emailed, emailAddress));
        } else {
          OptionDialog.showErrorMessage(getFragmentManager(), R.string.title_email_error, result.getError());
        }
        break;
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    if (requestCode == REQUEST_EDIT && resultCode == Activity.RESULT_OK) {
      // restartLoader drops the old result and reloads the edited order; a cancelled edit keeps
      // what is shown.
      getLoaderManager().restartLoader(0, null, this);
    } else if (requestCode == REQUEST_CONTACT && resultCode == Activity.RESULT_OK) {
      // The picked contact's address is offered in the e-mail dialog to confirm or change.
      askEmailAddress(data.getStringExtra(ContactPickerActivity.EXTRA_EMAIL));
    }
  }

  @NonNull
  @Override
  public Loader<OrderRelease> onCreateLoader(int id, Bundle args) {
    // Runs on every loader creation, including the restart after an edit, so the loading state is
    // shown again.
    getContentHost().showLoading();
    return OrderManager.loadOrderRelease(getActivity(), releaseKey(), orderType.toQueryValue());
  }

  @Override
  public void onLoadFinished(@NonNull Loader<OrderRelease> loader, OrderRelease data) {
    // A release without an order counts as an error, because the header binding reads getOrder().
    if (NovoLoader.loadSucceeded(loader) && data != null && data.getOrder() != null) {
      bindRelease(data);
      getContentHost().showContent();
    } else {
      getContentHost().showError();
    }
  }

  @Override
  public void onLoaderReset(@NonNull Loader<OrderRelease> loader) {
    // Only the lines are cleared; the header and totals keep their last values.
    lineAdapter.setLines(null);
  }

  /**
   * The order's header: number and release, status, ship-to, PO, dates, shipping and who ordered.
   */
  static class HeaderHolder extends BaseHolder {
    @UIOutlet(R.id.oid_view) TextView orderIdView;
    @UIOutlet(R.id.ord_status_view) TextView statusView;
    @UIOutlet(R.id.cust_name_view) TextView custNameView;
    @UIOutlet(R.id.cust_po_view) TextView custPoView;
    @UIOutlet(R.id.date_view) TextView dateView;
    @UIOutlet(R.id.ship_date_view) TextView shipDateView;
    @UIOutlet(R.id.ord_shipvia_view) TextView shipViaView;
    @UIOutlet(R.id.ord_orderedby_view) TextView orderedByView;
    @UIOutlet(R.id.ord_instr_view) TextView instrView;

    HeaderHolder(View itemView) {
      super(itemView);
    }

    /**
     * A null or empty text hides the row instead of leaving a blank line.
     */
    private static void setText(TextView view, String text) {
      view.setText(text);
      view.setVisibility(StringUtils.isNullOrEmpty(text) ? View.GONE : View.VISIBLE);
    }

    /**
     * Returns null if any value is null or "", so the row is hidden rather than showing a label
     * with a gap. A ship-via with no branch therefore hides the whole ship-via row.
     */
    private String format(int res, Object... values) {
      for (Object value : values) {
        if (value == null || "".equals(value)) return null;
      }
      return orderIdView.getResources().getString(res, values);
    }

    void bind(Order order) {
      String release = order.getReleaseNumber();
      // Without a release number only the release id shows; otherwise the formatted release is
      // appended after " - ".
      orderIdView.setText(StringUtils.isNullOrEmpty(release) ? order.getOrderReleaseId()
        : order.getOrderReleaseId() + " - " + format(R.string.ord_release_value, release));
      setText(statusView, format(R.string.ord_status_value, order.getStatus()));
      setText(custNameView, order.getShipToCustomerName());
      setText(custPoView, format(R.string.cust_po_value, order.getCustomerPo()));
      setText(dateView, format(R.string.ord_date_value, NumberDisplayFormat.formatDate(order.getOrderDate())));
      // The null check keeps formatDate from receiving a missing ship date; the order date is
      // passed to formatDate without such a check.
      setText(shipDateView, order.getShipDate() == null ? null
        : format(R.string.ship_date_label, NumberDisplayFormat.formatDate(order.getShipDate())));
      setText(shipViaView, format(R.string.ord_shipvia_value, order.getShipVia(), order.getShipBranch()));
      setText(orderedByView, format(R.string.ord_orderedby_value, order.getOrderedBy()));
      setText(instrView, format(R.string.ord_instr_value, order.getShipInstr()));
    }
  }

  /**
   * Product and nonstock lines use OrderLineHolder (invoices show what shipped); comment lines
   * show their text.
   */
  private class LineAdapter extends BaseAdapter {
    /**
     * Never null, since setLines swaps null for an empty list, so getCount and getItem need no
     * null check.
     */
    private List<OrderLine> lines = new ArrayList<OrderLine>();

    void setLines(List<OrderLine> lines) {
      this.lines = lines != null ? lines : new ArrayList<OrderLine>();
      notifyDataSetChanged();
    }

    @Override
    public int getCount() {
      return lines.size();
    }

    @Override
    public OrderLine getItem(int position) {
      return lines.get(position);
    }

    @Override
    public long getItemId(int position) {
      return position;
    }

    @Override
    public int getViewTypeCount() {
      // Type 1 is a comment line drawn as a plain TextView, and type 0 is the order-line layout.
      // convertView always matches its position's type, so the casts below hold.
      return 2;
    }

    @Override
    public int getItemViewType(int position) {
      return getItem(position).isOrderCommentLine() ? 1 : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      final OrderLine line = getItem(position);
      LayoutInflater inflater = LayoutInflater.from(parent.getContext());

      if (line.isOrderCommentLine()) {
        TextView textView = (TextView) convertView;
        if (textView == null) {
          textView = (TextView) inflater.inflate(R.layout.simple_list_item, parent, false);
        }
        textView.setText(line.getProductComment());
        return textView;
      }

      View view = convertView;
      OrderLineHolder holder;
      if (view == null) {
        view = inflater.inflate(R.layout.list_item_order_line, parent, false);
        // The holder is built once per inflated row with a 48dp image and stored in the tag for
        // reuse.
        holder = new OrderLineHolder(view, getImageDisplayer(), UIUtils.dpToPixels(48, getActivity()),
          ProductViewHolder.PriceMode.Both);
        holder.setNoteVisible(true);
        view.setTag(holder);
      } else {
        holder = (OrderLineHolder) view.getTag();
      }

      // The shipped mode and the note listener are set on every bind, because a recycled row still
      // carries the previous line's state.
      holder.setShipped(orderType == OrderManager.OrderType.Invoices || orderType == OrderManager.OrderType.ARInvoices);
      holder.bind(line);
      holder.setNoteClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // The note is the line's comment, then a newline, then its serial numbers. With an empty
          // comment and serials present, only the serial text is shown.
          StringBuilder note = new StringBuilder(StringUtils.emptyIfNull(line.getProductComment()));
          if (!StringUtils.isNullOrEmpty(line.getSerialNumbers())) {
            if (note.length() > 0) note.append("\n");
            note.append(getString(R.string.ord_serials_value, line.getSerialNumbers()));
          }
          OptionDialog.showErrorMessage(getFragmentManager(), R.string.title_line_note, note.toString());
        }
      });
      return view;
    }
  }
}
