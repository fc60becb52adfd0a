/*
 * Loads one order release, lets the user edit its header fields and line quantities and add lines,
 * then sends the changes back. The loaded release object is the single working copy: header inputs
 * are copied into it by readHeader, quantity watchers write into its lines, and the search bridge
 * appends lines to it while this page is off screen. loadedHeader and linesChanged record what
 * differs from the server. On save the header and lines are sent as separate tasks chained through
 * onTaskFinished, and the activity finishes only after every needed task succeeds.
 */
package com.welviro.oetouch.ui.orderedit;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welviro.oetouch.managers.OrderManager;
import com.welviro.oetouch.model.Order;
import com.welviro.oetouch.model.OrderLine;
import com.welviro.oetouch.model.OrderRelease;
import com.welviro.oetouch.model.Product;
import com.welviro.oetouch.model.ProductUOMTable;
import com.welviro.sdk.rest.NovoLoader;
import com.welviro.sdk.tasks.NovoTask;
import com.welviro.sdk.tasks.NovoTaskResult;
import com.welviro.sdk.tasks.TaskManager;
import com.welviro.sdk.ui.dialogs.OptionDialog;
import com.welviro.sdk.util.StringUtils;
import com.welviro.sdk.util.UIOutlet;
import com.maumeesupply.oetouch.R;

import app.actionbar.ActionBarState;
import app.checkout.BasePageFragment;
import app.ui.search.ProductSearchFragment;

import java.util.ArrayList;

/**
 * The release being edited: PO, release number and shipping instructions, and the quantities of
 * its lines; lines are added from the product search. Save sends the header, then the lines, each
 * only when it changed. Loader id 0 loads the release once; the edits are kept on it.
 */
public class OrderEditPage extends BasePageFragment
    implements LoaderManager.LoaderCallbacks<OrderRelease>, TaskManager.TaskManagerCallbacks,
               OrderEditActivity.SearchBridge {

    private static final int TASK_HEADER = 1;
    private static final int TASK_LINES = 2;

    @UIOutlet(R.id.oid_view) private TextView orderIdView;
    @UIOutlet(R.id.po_input) private EditText poInput;
    @UIOutlet(R.id.rel_input) private EditText releaseInput;
    @UIOutlet(R.id.instrs_input) private EditText instrsInput;
    @UIOutlet(R.id.lines_header) private View linesHeader;
    @UIOutlet(R.id.lines_container) private LinearLayout linesContainer;

    /**
     * Set through setRelease before the page is shown, and restored in onCreate after recreation,
     * because onCreateLoader needs both to build the request.
     */
    private String releaseKey;
    private OrderManager.OrderType orderType;

    /**
     * Null until the first successful load; every method that touches it checks for null first or
     * runs only after a load.
     */
    private OrderRelease release;
    /**
     * The header values as last confirmed by the server, in the order PO, release number,
     * instructions, used to decide whether the header task is needed.
     */
    private String[] loadedHeader;
    /**
     * Set when a line is added or a quantity edited, cleared only when the lines task succeeds.
     */
    private boolean linesChanged;

    public void setRelease(String releaseKey, OrderManager.OrderType orderType) {
        this.releaseKey = releaseKey;
        this.orderType = orderType;
    }

    /**
     * Nulls become empty strings so that a null field and an empty input compare as equal.
     */
    private static String[] headerOf(Order order) {
        return new String[] {StringUtils.emptyIfNull(order.getCustomerPo()), StringUtils.emptyIfNull(order.getReleaseNumber()),
                StringUtils.emptyIfNull(order.getShipInstr())};
    }

    /**
     * Compares the three header values against the saved snapshot position by position; for
     * example a PO changed from "" to "A1" returns true at the first entry.
     */
    private boolean headerChanged() {
        String[] now = headerOf(release.getOrder());
        for (int i = 0; i < now.length; i++) {
            if (!now[i].equals(loadedHeader[i])) {
                return true;
            }
        }
        return false;
    }

    /**
     * The header inputs are copied to the release before anything reads it, and before the view
     * goes away for the product search.
     */
    private void readHeader() {
        // poInput is null before the view is created, and release is null before the load, so both
        // guards keep this safe to call from save and from onDestroyView.
        if (release != null && poInput != null) {
            Order order = release.getOrder();
            order.setCustomerPo(poInput.getText().toString());
            order.setReleaseNumber(releaseInput.getText().toString());
            order.setShipInstr(instrsInput.getText().toString());
        }
    }

    private void bindRelease() {
        Order order = release.getOrder();
        orderIdView.setText(order.getOrderReleaseId());
        poInput.setText(order.getCustomerPo());
        releaseInput.setText(order.getReleaseNumber());
        instrsInput.setText(order.getShipInstr());
        bindLines();
    }

    private void bindLines() {
        // The whole list is rebuilt each time, which drops the rows and watchers of the previous
        // binding.
        linesContainer.removeAllViews();
        if (release == null || release.getOrderLines() == null) {
            return;
        }

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        for (final OrderLine line : release.getOrderLines()) {
            View row = inflater.inflate(R.layout.list_item_order_edit_line, linesContainer, false);
            TextView descView = row.findViewById(R.id.prod_desc_view);
            EditText qtyInput = row.findViewById(R.id.qty_input);
            TextView uomView = row.findViewById(R.id.uom_view);

            // Comment lines carry only text, so their quantity and unit widgets are hidden.
            if (line.isOrderCommentLine()) {
                descView.setText(line.getProductComment());
                qtyInput.setVisibility(View.GONE);
                uomView.setVisibility(View.GONE);
            } else {
                descView.setText(line.getProductDescription());
                // The quantity is shown as a whole number; a value such as 2.5 appears as 2.
                qtyInput.setText(String.valueOf((int) line.getOrderQuantity()));
                uomView.setText(line.getOrderUom());
                // The watcher is attached after setText, so filling the field here does not mark
                // the lines as changed.
                qtyInput.addTextChangedListener(new QuantityWatcher(line));
            }
            linesContainer.addView(row);
        }
    }

    private void addLine(OrderLine line) {
        if (release == null) {
            return;
        }
        // A release loaded without a line list gets an empty one so the new line has somewhere to
        // go.
        if (release.getOrderLines() == null) {
            release.setOrderLines(new ArrayList<OrderLine>());
        }
        release.getOrderLines().add(line);
        linesChanged = true;
        // While the product search is in front there is no view; onCreateView binds the lines on return
        if (getView() != null) {
            bindLines();
        }
    }

    private void save() {
        if (release == null) {
            return;
        }
        readHeader();

        // The header is sent first; the lines, if changed, follow from onTaskFinished after the
        // header succeeds. With nothing changed the screen closes without a request.
        if (headerChanged()) {
            startSave(OrderManager.updateHeaderTask(release), TASK_HEADER);
        } else if (linesChanged) {
            startSave(OrderManager.updateLinesTask(release), TASK_LINES);
        } else {
            getActivity().finish();
        }
    }

    private void startSave(NovoTask task, int taskId) {
        // The progress is hidden in onTaskFinished, whichever task ends and whether it fails.
        showProgress(R.string.msg_loading);
        getTaskManager().startTask(task, taskId);
    }

    private void finishSaved() {
        showToast(R.string.msg_order_saved);
        // RESULT_OK is set only here, after every required task succeeded.
        getActivity().setResult(Activity.RESULT_OK);
        getActivity().finish();
    }

    //region search bridge

    @Override
    public void setSearchQuery(String query) {
        // An empty or null query adds nothing.
        if (StringUtils.isNullOrEmpty(query)) {
            return;
        }
        OrderLine comment = new OrderLine();
        comment.setProductComment(query);
        addLine(comment);
    }

    @Override
    public void addProduct(Product product, int quantity, ProductUOMTable.UOM uom) {
        OrderLine line = new OrderLine();
        line.setProductId(product.getProductId());
        line.setProductDescription(product.getDescription());
        line.setThumbnailURL(product.getThumbnailURL());
        line.setOrderQuantity(quantity);
        // Without a unit the line keeps its defaults; a unit with no quantity counts as one base
        // unit per unit.
        if (uom != null) {
            line.setOrderUom(uom.getUom());
            line.setOrderUomQty(uom.getQuantity() != null ? uom.getQuantity() : 1);
        }
        addLine(line);
    }

    //endregion

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            releaseKey = savedInstanceState.getString("release_key");
            orderType = OrderManager.OrderType.valueOf(savedInstanceState.getString("order_type"));
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflateLayout(inflater, container, R.layout.page_order_edit, R.id.content_host);
        ((TextView) linesHeader.findViewById(android.R.id.text1)).setText(R.string.section_lines);
        getContentHost().setErrorCaption(R.string.msg_order_load_error);

        // On return from the product search the release is already loaded, so the view is filled
        // from it, including lines added meanwhile.
        if (release != null) {
            bindRelease();
        }
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The loader id matches the one in the loader callbacks; the release is taken from the
        // first successful delivery only.
        getLoaderManager().initLoader(0, null, this);
        getTaskManager().initManagerCallbacks(this);
    }

    @Override
    public void onDestroyView() {
        // Called before super.onDestroyView while the input views still hold the typed text, so
        // the values survive while the product search is in front.
        readHeader();
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the key and type are saved; onCreate reads them back so the loader can fetch the
        // release again.
        outState.putString("release_key", releaseKey);
        outState.putString("order_type", orderType.name());
    }

    @Override
    protected void setupActionBar(ActionBarState actionBarState) {
        actionBarState.setTitleRes(R.string.title_order_edit);
        actionBarState.setMenuRes(R.menu.order_edit);
        actionBarState.setNavVisible(true);
        actionBarState.setNavIcon(0);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Leaves without saving; edits that were not sent are dropped with the activity.
            case android.R.id.home:
                getActivity().finish();
                return true;
            case R.id.menu_add_item:
                // The search page hands back what it picks through the activity's search bridge,
                // which reaches this page as the root fragment.
                getNavigator().push(new ProductSearchFragment());
                return true;
            case R.id.menu_save:
                save();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onTaskFinished(int taskId, NovoTaskResult result) {
        // On failure nothing is reset, so a second save retries only what is still unsent.
        hideProgress();
        if (result.failed()) {
            OptionDialog.showErrorMessage(getFragmentManager(), R.string.title_save_error, result.getError());
            return;
        }

        if (taskId == TASK_HEADER) {
            // The snapshot is updated right away: if the lines task then fails, the next save
            // finds the header unchanged and sends only the lines.
            loadedHeader = headerOf(release.getOrder());
            if (linesChanged) {
                startSave(OrderManager.updateLinesTask(release), TASK_LINES);
                return;
            }
        } else {
            // Only TASK_LINES reaches this branch.
            linesChanged = false;
        }
        finishSaved();
    }

    @NonNull
    @Override
    public Loader<OrderRelease> onCreateLoader(int id, Bundle args) {
        getContentHost().showLoading();
        return OrderManager.loadOrderRelease(getActivity(), releaseKey, orderType.toQueryValue());
    }

    @Override
    public void onLoadFinished(@NonNull Loader<OrderRelease> loader, OrderRelease data) {
        // A load that succeeded but has no order counts as an error, since the page cannot show a
        // release without one.
        if (NovoLoader.loadSucceeded(loader) && data != null && data.getOrder() != null) {
            // The release is taken once; a later delivery of the same load keeps the edits
            if (release == null) {
                release = data;
                loadedHeader = headerOf(data.getOrder());
                bindRelease();
            }
            getContentHost().showContent();
        } else {
            getContentHost().showError();
        }
    }

    @Override
    public void onLoaderReset(@NonNull Loader<OrderRelease> loader) {
        // The release being edited stays with the page
    }

    /**
     * A quantity that is not a whole number counts as zero, which the server refuses.
     */
    private class QuantityWatcher implements TextWatcher {
        private final OrderLine line;

        QuantityWatcher(OrderLine line) {
            this.line = line;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Leading and trailing spaces are ignored; text such as "3a" or an empty field falls
            // to zero.
            int qty;
            try {
                qty = Integer.parseInt(s.toString().trim());
            } catch (NumberFormatException e) {
                qty = 0;
            }
            // Writing only on a real change keeps the flag unset when the text is retyped to the
            // same number, for example deleting and re-entering "4" on a line of 4.
            if (qty != (int) line.getOrderQuantity()) {
                line.setOrderQuantity(qty);
                linesChanged = true;
            }
        }
    }
}
