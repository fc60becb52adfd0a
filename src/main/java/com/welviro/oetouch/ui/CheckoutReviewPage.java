/*
 * Shows the current cart as an order for review and submits it, either directly or as an approval
 * request, by chaining background tasks whose results come back through onTaskFinished keyed by
 * task id. Setup runs in a fixed order: onActivityCreated registers the task callbacks and starts
 * a server cart load; only when that succeeds is the loader started, and its OrderSubmittal result
 * is stored with setSubmittal, which refreshes CheckoutAdapter. The adapter reads the shared
 * submittal and sorted fields to build a customer section and an order-line section. A direct
 * order runs TID_ORDER_SUBMIT and then TID_ORDER_SUBMIT_COMPLETE, which opens the order details.
 * An approval runs TID_SUBMIT_APPROVAL and then the same completion id, which returns home.
 */
package com.welviro.oetouch.ui;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import app.analytics.AnalyticsTracker;
import app.checkout.BasePageFragment;
import app.checkout.CartLineEditPage;
import app.checkout.CheckoutAddressFragment;
import app.display.NumberDisplayFormat;
import app.display.PendingActionStore;
import app.actionbar.ActionBarState;
import app.holders.CustomerCardHolder;
import app.holders.OrderLineHolder;
import app.holders.ProductViewHolder;
import app.holders.SimpleHolder;
import app.navigation.NavigationTarget;
import app.sales.SettingsStore;
import com.welviro.oetouch.managers.CartManager;
import com.welviro.oetouch.managers.OrderManager;
import com.welviro.oetouch.managers.SessionManager;
import com.welviro.oetouch.model.ApprovalRequest;
import com.welviro.oetouch.model.ApprovalRequestSubmittal;
import com.welviro.oetouch.model.Customer;
import com.welviro.oetouch.model.OrderConfirmation;
import com.welviro.oetouch.model.OrderLine;
import com.welviro.oetouch.model.OrderSubmittal;
import com.welviro.oetouch.model.SalespersonSettings;
import com.welviro.oetouch.model.User;
import com.welviro.oetouch.ui.views.CheckableActionListView;
import com.welviro.sdk.tasks.NovoTask;
import com.welviro.sdk.tasks.NovoTaskResult;
import com.welviro.sdk.tasks.TaskManager;
import com.welviro.sdk.ui.dialogs.OptionDialog;
import com.welviro.sdk.util.CollectionUtils;
import com.welviro.sdk.util.StringUtils;
import com.welviro.sdk.util.UIOutlet;
import com.welviro.sdk.util.UIUtils;
import com.maumeesupply.oetouch.R;
import imageloader.ImageDisplayer;
import ui.list.SectionedListAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Page for reviewing the cart lines and submitting the order, or an approval request
 * when the current user requires order approval.
 */
public class CheckoutReviewPage extends BasePageFragment
        implements View.OnClickListener, AdapterView.OnItemClickListener,
        LoaderManager.LoaderCallbacks<OrderSubmittal>, TaskManager.TaskManagerCallbacks,
        OptionDialog.OnOptionSelectedListener, CheckableActionListView.OnCheckableActionListener {
    /**
     * Task ids that onTaskFinished uses to send each TaskManager result to its handler, so each id
     * must stay distinct from the others.
     */
    private static final int TID_ORDER_SUBMIT = 1;
    private static final int TID_SUBMIT_APPROVAL = 4;
    private static final int TID_ORDER_SUBMIT_COMPLETE = 2;
    private static final int TID_CART_DELETE_BATCH = 3;
    private static final int TID_CART_LOAD = 5;
    /**
     * Id of the only loader, which delivers the OrderSubmittal; it is started only after the cart
     * load task succeeds.
     */
    private static final int LID_CHECKOUT_LOADER = 0;

    /**
     * Bundle key for the sorted flag. onSaveInstanceState writes it and onCreateView reads it
     * back.
     */
    private static final String BKEY_SORTED = "sorted";

    @UIOutlet(R.id.submit_btn)
    private FloatingActionButton submitButton;
    @UIOutlet(R.id.list_view)
    private CheckableActionListView lineList;

    /**
     * Thumbnail size for line rows. onCreateView computes it from 64 dp before the adapter builds
     * any LineItemHolder.
     */
    private int imageSizePx;

    /**
     * Current submittal from the loader. It is null until the first load finishes and null again
     * after a loader reset, so the adapter, the submit methods and the analytics calls each read
     * it with that in mind.
     */
    private OrderSubmittal submittal;
    private CheckoutAdapter adapter;
    /**
     * When true, line rows are ordered by availability type. Only a tap on the products header
     * while there are availability issues sets it, and it is carried across recreation through the
     * saved bundle.
     */
    private boolean sorted;


    /**
     * Two sections: a single shipping-customer row, then one row per order line. The ids from
     * getItemIdAt drive onItemClick: 1 for the customer, 2 for a product, 3 for a comment line, -1
     * for a header, -2 for anything else.
     */
    private class CheckoutAdapter extends SectionedListAdapter {
        private final LayoutInflater inflater;
        private final List<SortableLine> rows;
        /**
         * Highest availability type among the current lines. Each rebuild recomputes it, and it
         * sets the products header color and the result of hasAvailIssues.
         */
        private int maxAvailType;

        public CheckoutAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
            this.rows = new ArrayList<>();
            rebuildRows();
        }

        /**
         * Numbers the lines in submittal order so a sort can fall back to that order. Example:
         * lines with types 1, 4 and 2 give maxAvailType 4, and when sorted the rows become 4, 2,
         * 1.
         */
        private void rebuildRows() {
            int lineNum = 0;
            maxAvailType = 0;
            rows.clear();
            if (submittal != null && CollectionUtils.hasItems(submittal.getOrderLines())) {
                for (OrderLine line : submittal.getOrderLines()) {
                    maxAvailType = Math.max(maxAvailType, line.getAvailType());
                    rows.add(new SortableLine(lineNum++, line));
                }
            }
            // The order comes from SortableLine.compareTo: higher availability type first, then
            // original position.
            if (sorted) Collections.sort(rows);
        }

        @Override
        public void notifyDataSetChanged() {
            // Rows are rebuilt before the redraw, so each refresh reflects the current submittal
            // and sorted flag; setSubmittal and the header tap both depend on this.
            rebuildRows();
            super.notifyDataSetChanged();
        }

        @Override
        public int getSectionCount() {
            return 2;
        }

        @Override
        public int getRowCount(int section) {
            switch (section) {
                case 0:
                    return 1; // customer
                case 1:
                    return rows.size(); // products
                default:
                    return 0;
            }
        }

        @Override
        public int getItemViewTypeCount() {
            // The three types match getItemViewTypeAt: 0 for the customer row, 1 for a product
            // line, 2 for an order comment line.
            return 3;
        }

        @Override
        public Object getSection(int section) {
            Resources res = getResources();
            switch (section) {
                case 0:
                    return res.getString(R.string.section_ship_addr);
                case 1:
                    // When pricing is hidden, the products header shows a fixed label in place of
                    // the order total.
                    SalespersonSettings settings = SettingsStore.loadSettings(getContext());
                    if (settings.isHidePricing()) {
                        return res.getString(R.string.hidden_price_label);
                    }

                    // Before the loader delivers a submittal, the header shows a total of zero
                    // formatted as currency.
                    double total = submittal != null ? submittal.getOrderTotal() : 0.0;
                    return res.getString(R.string.section_order_total, NumberDisplayFormat.formatCurrency(total));
                default:
                    return null;
            }
        }

        @Override
        public long getItemIdAt(Position pos) {
            // Index -1 marks a section header. Its id of -1 is what onItemClick treats as a header
            // tap.
            if (pos.index == -1) return -1;
            if (pos.section == 0 && pos.index == 0) return 1; // customer
            if (pos.section == 1) {
                OrderLine line = (OrderLine) getItemAt(pos);
                if (line.isOrderCommentLine()) return 3;
                // Nonstock lines get -2, and no case in onItemClick handles -2, so tapping them
                // does nothing.
                if (line.isNonstockLine()) return -2;
                return 2; // product
            }
            return -2;
        }

        @Override
        public Object getItemAt(Position position) {
            switch (position.section) {
                case 0:
                    return buildShippingCustomer();
                case 1:
                    // Rows go through the possibly sorted list, so position.index is not an index
                    // into submittal.getOrderLines().
                    return rows.get(position.index).line;
                default:
                    return null;
            }
        }

        @Override
        public int getItemViewTypeAt(Position position) {
            if (position.section == 0) return 0;
            OrderLine line = (OrderLine) getItemAt(position);
            // Comment lines get their own type, so bindLineRow is only given recycled views that
            // carry a LineItemHolder tag.
            return line != null && line.isOrderCommentLine() ? 2 : 1;
        }

        @Override
        public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
            String title = (String) getSection(section);
            SimpleHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.list_item_section_header, parent, false);
                holder = new SimpleHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (SimpleHolder) convertView.getTag();
            }

            holder.textView.setText(title);

            // The shipping header always uses the primary color. The products header follows
            // maxAvailType: 1 is green, 2 or 3 is orange with the warning icon, 4 is red with the
            // icon, and any other value keeps the primary color with no icon.
            int color = R.color.app_primary;
            boolean hasIssues = false;
            if (section != 0) {
                switch (maxAvailType) {
                    case 1:
                        hasIssues = false;
                        color = R.color.green_text;
                        break;
                    case 2:
                    case 3:
                        hasIssues = true;
                        color = R.color.orange_text;
                        break;
                    case 4:
                        hasIssues = true;
                        color = R.color.red_text;
                        break;
                }
            }

            holder.textView.setBackgroundColor(UIUtils.getColor(getContext(), color));
            holder.iconView.setVisibility(hasIssues ? View.VISIBLE : View.GONE);
            holder.iconView.setImageResource(R.drawable.icon_warning);
            return convertView;
        }

        @Override
        public View getItemViewAt(Position pos, View convertView, ViewGroup parent) {
            switch (pos.section) {
                case 0:
                    return bindCustomerRow(pos, convertView, parent);
                case 1:
                    OrderLine line = (OrderLine) getItemAt(pos);
                    return (line != null && line.isOrderCommentLine())
                            ? bindCommentRow(line.getProductDescription(), convertView, parent)
                            : bindLineRow(pos, convertView, parent);
                default:
                    return null;
            }
        }

        private View bindCustomerRow(Position pos, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.list_item_customer, parent, false);
            }

            CustomerCardHolder holder = CustomerCardHolder.getHolder(convertView);
            holder.setOptions(CustomerCardHolder.NameStyle.Plain, false, false, true);
            Customer customer = (Customer) getItemAt(pos);
            holder.bind(customer);
            return convertView;
        }

        private Customer buildShippingCustomer() {
            // Builds a new Customer that copies only the id and name from the session customer, so
            // the address shown can be the submittal's shipping address while the session customer
            // is left as it is. Before the submittal loads, it falls back to the customer's own
            // address.
            Customer cust = SessionManager.getCurrentCustomer();
            Customer shipCust = new Customer();
            shipCust.setCustomerId(cust.getCustomerId());
            shipCust.setName(cust.getName());
            if (submittal != null) {
                shipCust.setAddress(submittal.getShippingAddress());
            } else {
                shipCust.setAddress(cust.getAddress());
            }

            return shipCust;
        }

        private View bindLineRow(Position pos, View convertView, ViewGroup parent) {
            LineItemHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.list_item_review_item, parent, false);
                // Each inflated view gets one holder, stored in its tag and reused on later binds.
                // The holder shows extended prices.
                holder = new LineItemHolder(convertView, getImageDisplayer(), imageSizePx, ProductViewHolder.PriceMode.ExtendedPrice);
                convertView.setTag(holder);
            } else {
                holder = (LineItemHolder) convertView.getTag();
            }

            OrderLine line = (OrderLine) getItemAt(pos);
            holder.bind(line);
            return convertView;
        }

        private View bindCommentRow(String comment, View convertView, ViewGroup parentView) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.list_item_cart_ord_cmt, parentView, false);
            }

            TextView commentView = convertView.findViewById(R.id.cmt_desc_view);
            if (commentView != null) {
                commentView.setText(comment);
            }

            return convertView;
        }

        public boolean hasAvailIssues() {
            // True when any line has a type above 1, so a submittal whose lines are all type 1 or
            // lower reports no issues.
            return maxAvailType > 1;
        }
    }


    /**
     * Adds three things to the line row: availability comment styling, a shaded background for
     * lines with a parent line, and the note button that opens the line editor.
     */
    private class LineItemHolder extends OrderLineHolder {
        @UIOutlet(R.id.checked_indicator)
        private View checkedIndicator;
        @UIOutlet(R.id.avail_cmt_view)
        private TextView commentView;
        private View rowBackground;

        private LineItemHolder(View rootView, ImageDisplayer imageDisplayer, int imageSizePx, ProductViewHolder.PriceMode priceMode) {
            super(rootView, imageDisplayer, imageSizePx, priceMode);
            rowBackground = rootView;
            setNoteVisible(true);
        }

        @Override
        public void bind(OrderLine model) {
            super.bind(model);

            String avail = model.getAvailComment();
            int iconResId = 0;
            int textColorId = android.R.color.black;
            boolean visible = true;
            // The type picks the icon and text color: 1 gives the checkmark in green, 2 or 3 the
            // warning in orange, 4 the error in red, and any other type hides the comment.
            switch (model.getAvailType()) {
                case 1:
                    iconResId = R.drawable.icon_checkmark;
                    textColorId = R.color.green_text;
                    break;

                case 2:
                case 3:
                    iconResId = R.drawable.icon_warning;
                    textColorId = R.color.orange_text;
                    break;

                case 4:
                    iconResId = R.drawable.icon_error;
                    textColorId = R.color.red_text;
                    break;

                default:
                    iconResId = 0;
                    textColorId = android.R.color.black;
                    visible = false;
                    break;
            }

            // An empty or null comment hides the view even when the type is a known one.
            if (StringUtils.isNullOrEmpty(avail)) {
                visible = false;
            }

            // The icon, color and text are set even when the view is hidden, so a recycled row
            // never keeps the previous line's styling.
            commentView.setVisibility(visible ? View.VISIBLE : View.GONE);
            commentView.setCompoundDrawablesWithIntrinsicBounds(iconResId, 0, 0, 0);
            commentView.setTextColor(UIUtils.getColor(getContext(), textColorId));

            commentView.setText(avail);
            commentView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);

            // A line with a parent id gets the shaded background, and its checked indicator is
            // disabled and made invisible. The else branch resets both, because recycled views may
            // carry either state.
            if (model.getParentLineItemId() != null) {
                rowBackground.setBackgroundColor(UIUtils.getColor(getContext(), R.color.required_prod));
                if (checkedIndicator != null) {
                    checkedIndicator.setEnabled(false);
                    checkedIndicator.setVisibility(View.INVISIBLE);
                }
            } else {
                rowBackground.setBackgroundColor(UIUtils.getColor(getContext(), android.R.color.white));
                if (checkedIndicator != null) {
                    checkedIndicator.setEnabled(true);
                    checkedIndicator.setVisibility(View.VISIBLE);
                }
            }

            // A new listener on each bind keeps the note button tied to the line that is shown
            // now, not to the one the view first held.
            setNoteClickListener(new NoteClickListener(model));
        }
    }


    // Show edit page for a cart element editing a line
    private class NoteClickListener implements View.OnClickListener {
        private final OrderLine line;

        private NoteClickListener(OrderLine line) {
            this.line = line;
        }

        @Override
        public void onClick(View v) {
            // Keep the checked state from changing
            ToggleButton button = (ToggleButton) v;
            button.setChecked(!button.isChecked());

            // Open the edit page
            editCartLine(line);
        }
    }


    /**
     * Convenience class to allow sorting and restore the original position of the container object.
     */
    private static class SortableLine implements Comparable<SortableLine> {
        /**
         * Index of the line in the submittal's order, used as the tie-breaker when availability
         * types are equal.
         */
        public final int position;
        public final int availType;
        public final OrderLine line;

        public SortableLine(int position, OrderLine line) {
            this.position = position;
            this.availType = line.getAvailType();
            this.line = line;
        }

        @Override
        public int compareTo(@NonNull SortableLine other) {
            // The arguments are swapped so higher types sort first. Example: this type 4 and other
            // type 1 give compareInts(1, 4) = -1, so the type 4 line comes first. With equal
            // types, positions 2 and 5 keep 2 before 5.
            int result = compareInts(other.availType, this.availType);
            if (result == 0) result = compareInts(this.position, other.position);
            return result;
        }

        private int compareInts(int a, int b) {
            if (a > b) return 1;
            if (b > a) return -1;
            return 0;
        }
    }

    // ========================================
    //
    // Overridden Methods
    //
    // ========================================
    @Override
    protected void setupActionBar(ActionBarState actionBar) {
        actionBar.setTitleRes(R.string.title_review_order);
    }

    // ========================================
    //
    // Interface Methods & Callbacks
    //
    // ========================================

    @Override
    public void onLoaderReset(@NonNull Loader<OrderSubmittal> loader) {
        // On reset the submittal is cleared, which empties the line section and sets the header
        // total to zero.
        setSubmittal(null);
    }

    @Override
    public boolean onCheckableActionClick(@IdRes int actionId, List<Integer> checkedPositions) {
        // Only the delete action is handled; returning false for any other action leaves it to the
        // list view.
        switch (actionId) {
            case R.id.menu_delete:
                deleteCheckedLines(checkedPositions);
                return true;
        }

        return false;
    }

    @Override
    public void onCheckableActionsDismissed() {

    }

    @Override
    public boolean onPrepareCheckableAction(Menu menu, List<Integer> checkedPositions) {
        return false;
    }

    @NonNull
    @Override
    public Loader<OrderSubmittal> onCreateLoader(int id, @Nullable Bundle args) {
        // The framework calls this from the initLoader call in handleCartLoadResult.
        return OrderManager.loadOrderSubmittal(getActivity());
    }

    @Override
    public void onLoadFinished(@NonNull Loader<OrderSubmittal> loader, OrderSubmittal orderSubmittal) {
        setSubmittal(orderSubmittal);
    }

    @Override
    public void onOptionSelected(OptionDialog dialog, String tag, OptionDialog.ButtonOption option) {
        // This confirmation is the one raised by deleteCheckedLines. The cart ids come back from
        // PendingActionStore keyed by the dialog's extra data, and any button other than yes
        // leaves the cart unchanged.
        if ("delete_all".equals(tag) && option == OptionDialog.ButtonOption.YES) {
            deleteCartItems(PendingActionStore.get("to_delete", dialog.getExtraData()));
        }
    }

    @Override
    public void onTaskFinished(int taskId, NovoTaskResult result) {
        switch (taskId) {
            case TID_ORDER_SUBMIT:
                handleOrderSubmitResult(result);
                break;

            // Both the direct order path and the approval path finish on this task id.
            // handleOrderSubmitCompleteResult tells them apart by calling isApprovalRequired again.
            case TID_ORDER_SUBMIT_COMPLETE:
                handleOrderSubmitCompleteResult(result);
                break;

            case TID_SUBMIT_APPROVAL:
                handleApprovalResult(result);
                break;

            case TID_CART_DELETE_BATCH:
                handleCartUpdateResult(result);
                break;

            case TID_CART_LOAD:
                handleCartLoadResult(result);
                break;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Callbacks are registered before any task starts, so the cart load result can reach
        // onTaskFinished.
        getTaskManager().initManagerCallbacks(this);
        beginLoad();

        // Load the cart from the server and notify once the callback is finished.
        getTaskManager().startTask(CartManager.createLoadTask(true), TID_CART_LOAD);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.submit_btn:
                // Whether approval is needed is checked at tap time, which decides between the
                // approval task and the direct order task.
                if (isApprovalRequired()) {
                    submitForApproval();
                } else {
                    submitOrder();
                }

                break;
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflateLayout(inflater, container, R.layout.page_checkout_review);
        // The flag is reset to unsorted, then restored only when a saved state exists.
        sorted = false;
        if (savedInstanceState != null) {
            sorted = savedInstanceState.getBoolean(BKEY_SORTED);
        }

        imageSizePx = UIUtils.dpToPixels(64, getContext());

        // The adapter exists before any submittal arrives, so at first it shows the customer row
        // and an empty line section.
        adapter = new CheckoutAdapter(inflater);
        lineList.setAdapter(adapter);
        lineList.setOnItemClickListener(this);
        // Lets rows be checked and shows the delete menu; this page receives the choice in
        // onCheckableActionClick.
        lineList.configureCheckableActions(R.menu.delete_item_context, this);
        submitButton.setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The id comes from CheckoutAdapter.getItemIdAt, so the cases here must match the ids it
        // returns.
        switch ((int) id) {
            case 1: // customer - edit addresses
                openAddressPage();
                break;
            case 2: // product overview
                OrderLine line = (OrderLine) adapter.getItem(position);
                if (line != null) openProductDetail(line);
                break;
            case 3: // cart comment
                line = (OrderLine) adapter.getItem(position);
                if (line != null) editCartLine(line);
                break;
            case -1: // products header - sort lines by availability when there are issues
                // Both headers report id -1. The section position tells the products header apart
                // from the shipping header, and a tap on the shipping header does nothing.
                SectionedListAdapter.Position sectionPos = adapter.getSectionPosition(position);
                if (sectionPos.section == 1) { // product line
                    if (adapter.hasAvailIssues()) {
                        // Nothing in this class sets the flag back to false, except onCreateView
                        // when there is no saved state.
                        sorted = true;
                        adapter.notifyDataSetChanged();
                        OptionDialog.showErrorMessage(getFragmentManager(), OptionDialog.NO_TEXT, R.string.msg_review_items);
                    }
                }
                break;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putBoolean(BKEY_SORTED, sorted);
    }

    // ========================================
    //
    // Helper Methods
    //
    // ========================================
    private void editCartLine(OrderLine line) {
        long cartId = line.getCartId();
        String desc = line.getProductDescription();
        String comment = line.getProductComment();
        CartLineEditPage page = new CartLineEditPage();
        // Comment lines open the editor with only the description; other lines also pass the
        // product comment.
        if (line.isOrderCommentLine()) {
            page.setOrderCommentLine(cartId, desc);
        } else {
            page.setCartLine(cartId, desc, comment);
        }

        getNavigator().push(page);
    }

    private void openAddressPage() {
        getNavigator().push(new CheckoutAddressFragment());
    }

    private void handleApprovalResult(NovoTaskResult result) {
        // Progress is hidden on both outcomes. On success an analytics event is recorded and the
        // order task starts under the completion id. On failure the submit button comes back so
        // the user can retry.
        hideProgress();

        if (result.succeeded()) {
            ApprovalRequest approvalRequest = (ApprovalRequest) result.getValue();

            recordApprovalEvent(approvalRequest.getApprovalId());

            getTaskManager().startTask(CartManager.createOrderTask(), TID_ORDER_SUBMIT_COMPLETE);
        } else {
            submitButton.show();
            OptionDialog.showErrorMessage(getFragmentManager(), OptionDialog.NO_TEXT, R.string.msg_approval_fail);
        }
    }

    private void handleOrderSubmitCompleteResult(NovoTaskResult result) {
        // Users who need approval are sent home with a success toast; others get the confirmation
        // that the order path stored as the task's extra data.
        if (isApprovalRequired()) {
            getNavigator().navigateTo(NavigationTarget.Home);
            Toast.makeText(getActivity(), R.string.msg_approval_success, Toast.LENGTH_LONG).show();
            return;
        }

        OrderConfirmation confirmation = (OrderConfirmation) result.getExtraData();
        openOrderDetails(confirmation);
    }

    private void handleCartUpdateResult(NovoTaskResult result) {
        if (result.succeeded()) {

            // If we got here and the cart is empty (no items left) then we should just bail
            if (CartManager.getCartCount() == 0) {
                getNavigator().navigateTo(NavigationTarget.Home);
            }

        } else {
            OptionDialog.showErrorMessage(getFragmentManager(), R.string.title_cart_upd_error, result.getError());
        }
    }

    private void handleOrderSubmitResult(NovoTaskResult result) {
        hideProgress();
        if (result.succeeded()) {
            // On success the order is tracked, and the confirmation rides along as extra data on
            // the follow-up order task so that handleOrderSubmitCompleteResult can open its
            // details.
            OrderConfirmation confirmation = (OrderConfirmation) result.getValue();

            AnalyticsTracker.trackOrderPlaced(confirmation.getOrderReleaseId(), submittal, getContext());

            NovoTask task = CartManager.createOrderTask();
            task.setExtraData(confirmation);
            getTaskManager().startTask(task, TID_ORDER_SUBMIT_COMPLETE);
        } else {
            submitButton.show();
            OptionDialog.showErrorMessage(getFragmentManager(), R.string.title_submit_error, result.getError());
        }
    }

    private void handleCartLoadResult(NovoTaskResult result) {
        hideProgress();
        if (result.succeeded()) {
            // The loader starts only after the server cart load succeeds. On failure no submittal
            // is ever loaded, so the line section stays empty.
            getLoaderManager().initLoader(LID_CHECKOUT_LOADER, null, this);
        } else {
            OptionDialog.showErrorMessage(getFragmentManager(), R.string.title_cart_upd_error, result.getError());
        }
    }

    private void openOrderDetails(OrderConfirmation confirmation) {
        // With no confirmation the page goes back. Otherwise a type whose first character is 'B'
        // maps to Bids, and an empty type or any other first character keeps Open.
        if (confirmation == null) {
            getNavigator().navigateBack();
        } else {
            OrderManager.OrderType orderKind = OrderManager.OrderType.Open;
            String type = confirmation.getOrderType();
            if (!StringUtils.isNullOrEmpty(type)) {
                switch (type.charAt(0)) {
                    case 'B':
                        orderKind = OrderManager.OrderType.Bids;
                        break;
                }
            }

            OrderDetailPage detailPage = new OrderDetailPage();
            detailPage.setOrder(confirmation.getOrderId(), confirmation.getOrderReleaseId(), orderKind, true);
            getNavigator().pushFromHome(detailPage);
        }
    }

    private void openProductDetail(OrderLine line) {
        ProductDetailPage.CartItemInfo itemInfo = new ProductDetailPage.CartItemInfo();
        itemInfo.cartId = line.getCartId();
        itemInfo.quantity = (int) line.getOrderQuantity();
        itemInfo.uom = line.getOrderUom();
        // Tells the detail page whether this cart line has a parent line.
        itemInfo.hasParent = line.getParentLineItemId() != null;

        ProductDetailPage page = new ProductDetailPage();
        page.setProduct(line.getProductId(), null, itemInfo);
        page.setMode(ProductDetailPage.Mode.Checkout);
        getNavigator().push(page);
    }

    private void deleteCartItems(List<Long> pendingDelete) {
        // A null or empty list starts no task.
        if (CollectionUtils.isEmpty(pendingDelete)) return;

        getTaskManager().startTask(CartManager.createDeleteTask(pendingDelete), TID_CART_DELETE_BATCH);
    }

    private void deleteCheckedLines(List<Integer> indexes) {
        // An empty selection returns early; the list itself is expected to be non-null.
        if (indexes.size() == 0) return; // no rows checked

        List<Long> cartIds = new ArrayList<>();
        for (Integer i : indexes) {
            // Checked indexes can point at rows that are not lines, such as the customer row. Only
            // OrderLines give a cart id.
            Object item = adapter.getItem(i);
            if (item instanceof OrderLine) cartIds.add(((OrderLine) item).getCartId());
        }

        // If the collected ids equal the cart count, the selection covers the whole cart, so the
        // user confirms first. Example: with 3 lines all checked a dialog appears; with 2 of 3
        // checked the delete starts at once.
        if (cartIds.size() == CartManager.getCartCount()) {
            // This would clear the entire cart which we really should tell the user about here
            OptionDialog dialog = OptionDialog.showConfirmDialog(getFragmentManager(), OptionDialog.NO_TEXT, R.string.msg_checkout_rem_all, "delete_all");
            dialog.setOnOptionSelectedListener(this);
            PendingActionStore.put("to_delete", cartIds, dialog.getExtraData());
        } else {
            deleteCartItems(cartIds);
        }
    }

    private void setSubmittal(OrderSubmittal orderSubmittal) {
        submittal = orderSubmittal;
        // The adapter is null until onCreateView runs, and then the refresh is skipped.
        if (adapter != null) adapter.notifyDataSetChanged();
    }

    private void submitForApproval() {
        // Taps before the loader delivers a submittal are ignored.
        if (submittal == null) return;
        showProgress(R.string.msg_submitting);
        // The button stays hidden while the task runs; the failure handlers show it again.
        submitButton.hide();
        ApprovalRequestSubmittal approvalRequest = ApprovalRequestSubmittal.fromSubmittal(submittal);
        getTaskManager().startTask(OrderManager.approveOrderTask(approvalRequest), TID_SUBMIT_APPROVAL);
    }

    private void submitOrder() {
        if (submittal == null) return;

        // Don't modify our current submittal, modify a copy of it.  We may need to make changes to fields
        // on the object before posting what reflects the current UI state.
        OrderSubmittal submit = submittal.copy();

        // With no lines, an error is shown and no task starts.
        if (CollectionUtils.hasItems(submit.getOrderLines())) {
            showProgress(R.string.msg_submitting);

            // For non-bid orders the bid follow-up fields are cleared, in the copy only.
            if (!submit.isBid()) {
                submit.setBidFollowupDate(null);
                submit.setBidFollowupNotes(null);
            }

            submitButton.hide();
            getTaskManager().startTask(OrderManager.submitOrderTask(submit), TID_ORDER_SUBMIT);
        } else {
            OptionDialog.showErrorMessage(getFragmentManager(), OptionDialog.NO_TEXT, R.string.msg_no_items);
        }
    }

    private void recordApprovalEvent(String transId) {
        // Reads the submittal field directly; it is reached only after submitForApproval's null
        // check has passed.
        String carrierCode = submittal.getShipBranch();
        AnalyticsTracker.trackPurchase(transId, submittal, carrierCode, getContext());
    }

    private boolean isApprovalRequired() {
        User user = SessionManager.getCurrentUser();
        // Only a logged-in user whose approval flag is the TRUE value requires approval; with no
        // user this returns false.
        return user != null && user.getUseOrderApproval() == Boolean.TRUE;
    }
}
