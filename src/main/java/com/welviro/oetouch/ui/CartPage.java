/*
 * Shows the cart from a cursor over the cart provider and keeps the order total in step with it. A
 * CursorLoader supplies the rows, ordered so that each sub-item follows its parent. The same
 * cursor feeds both the CartAdapter and updateTotal. Quantity edits, deletes and a price refresh
 * run as CartManager tasks under the page's TaskManager, and their failures surface in
 * onTaskFinished. A row opens CartLineEditPage for its comment, and checkout pushes
 * ShipInfoFragment.
 */
package com.welviro.oetouch.ui;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import app.actionbar.ActionBarState;
import app.checkout.BasePageFragment;
import app.checkout.CartLineEditPage;
import app.checkout.ShipInfoFragment;
import app.display.NumberDisplayFormat;
import app.display.ProductDisplayFormatter;
import app.holders.NoteHolder;
import app.sales.SettingsStore;
import com.welviro.oetouch.managers.CartManager;
import com.welviro.oetouch.provider.ProviderContract;
import com.welviro.oetouch.ui.views.recyclers.BaseAdapter;
import com.welviro.oetouch.ui.views.recyclers.BaseViewHolder;
import com.welviro.oetouch.ui.views.recyclers.CursorAdapter;
import com.welviro.oetouch.ui.views.recyclers.ItemViewEvent;
import com.welviro.oetouch.ui.views.recyclers.ListDividerItemDecoration;
import com.welviro.oetouch.ui.views.recyclers.MultiSelectMenu;
import com.welviro.oetouch.ui.views.recyclers.OnItemViewEventListener;
import com.welviro.sdk.tasks.NovoTaskResult;
import com.welviro.sdk.tasks.TaskManager;
import com.welviro.sdk.ui.dialogs.OptionDialog;
import com.welviro.sdk.util.StringUtils;
import com.welviro.sdk.util.UIOutlet;
import com.welviro.sdk.util.UIUtils;
import com.maumeesupply.oetouch.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The cart: its lines with their quantities, prices and comments, and the order total. Quantities
 * change in place, a line opens for its comment, checked lines are deleted, and checkout starts
 * from here.
 */
public class CartPage extends BasePageFragment
        implements View.OnClickListener, LoaderManager.LoaderCallbacks<Cursor>, TaskManager.TaskManagerCallbacks,
        MultiSelectMenu.Callback, BaseAdapter.OnItemClickListener<CartPage.CartLineHolder>,
        OnItemViewEventListener<CartPage.CartLineHolder> {
    /**
     * These are the task ids given to TaskManager. Every task ends in the same onTaskFinished,
     * which handles only failures.
     */
    private static final int TID_CART_LOAD = 1;
    private static final int TID_CART_UPDATE = 2;
    private static final int TID_CART_DELETE = 3;
    /**
     * This is the id of the cursor loader over the cart provider.
     */
    private static final int LID_CART = 0;

    /**
     * These view types choose between the line layout and the order-comment layout in the adapter.
     */
    private static final int VIEW_TYPE_LINE = 0;
    private static final int VIEW_TYPE_COMMENT = 1;

    /**
     * Columns in the order the holders read them; a sub-item sorts right after its parent line.
     */
    private static final String[] lineColumns = new String[]{"_id", "parent_id", "product_id", "description",
            "thumbnail_url", "order_qty", "order_uom", "order_uom_qty", "unit_price", "avail_type", "avail_comment",
            "product_comment"};
    private static final String lineOrder = "COALESCE(parent_id, _id), _id";

    @UIOutlet(R.id.list_view)
    private RecyclerView lineList;
    @UIOutlet(R.id.total_view)
    private TextView totalView;
    @UIOutlet(R.id.checkout_btn)
    private FloatingActionButton checkoutButton;

    private CartAdapter adapter;
    private boolean pricesHidden;

    // ========================================
    //
    // List
    //
    // ========================================

    private class CartAdapter extends CursorAdapter<CartLineHolder> {
        private final LayoutInflater inflater;

        CartAdapter(Context context, Bundle savedInstanceState) {
            super(context, savedInstanceState);
            inflater = LayoutInflater.from(context);
            // Stable ids come from each row's _id, so rows keep their identity when the cursor is
            // swapped after an edit.
            setHasStableIds(true);
        }

        @Override
        public CartLineHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            int layout = viewType == VIEW_TYPE_COMMENT ? R.layout.list_item_cart_cmt : R.layout.list_item_cart_line;
            return new CartLineHolder(inflater.inflate(layout, parent, false));
        }

        @Override
        protected void onBindViewHolder(CartLineHolder holder, Cursor cursor) {
            holder.bind(cursor);
        }

        @Override
        protected long getItemId(Cursor cursor) {
            // Column 0 is _id, the cart line id. Delete and quantity updates use it too.
            return cursor.getLong(0);
        }

        @Override
        protected int getItemViewType(Cursor cursor) {
            return isCommentLine(cursor) ? VIEW_TYPE_COMMENT : VIEW_TYPE_LINE;
        }
    }

    /**
     * A cart line without a product and without a quantity is an order comment.
     */
    private static boolean isCommentLine(Cursor cursor) {
        // Column 2 is product_id and column 5 is order_qty. A row with no product and quantity 0
        // is a comment. A nonstock line has no product but still has a quantity, so it stays a
        // normal line.
        return StringUtils.isNullOrEmpty(cursor.getString(2)) && cursor.getInt(5) == 0;
    }

    class CartLineHolder extends BaseViewHolder {
        private final ImageView imageView;
        private final TextView descView;
        private final EditText qtyInput;
        private final TextView uomView;
        private final TextView priceView;
        private final TextView extPriceView;
        private final TextView availView;
        private final NoteHolder noteHolder;

        /**
         * This starts at -1, so the first bind always differs from previousId and writes the
         * quantity.
         */
        private long cartId = -1;
        private int boundQty;
        private String description;
        private String comment;
        private boolean commentLine;

        CartLineHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.prod_img_view);
            descView = itemView.findViewById(R.id.prod_desc_view);
            qtyInput = itemView.findViewById(R.id.qty_input);
            uomView = itemView.findViewById(R.id.uom_view);
            priceView = itemView.findViewById(R.id.prod_price_view);
            extPriceView = itemView.findViewById(R.id.ext_price_view);
            availView = itemView.findViewById(R.id.prod_avail_view);
            noteHolder = NoteHolder.getHolder(itemView);

            // The comment layout has no quantity input, so the quantity watchers are only set on
            // line rows.
            if (qtyInput != null) {
                watchQtyInput(qtyInput, itemView.findViewById(R.id.qty_inc_btn), itemView.findViewById(R.id.qty_dec_btn));
            }
            // Both layouts carry the note button, and a tap on it reaches onItemViewEvent as
            // note_button.
            watchButton(noteHolder.noteButton);
        }

        void bind(Cursor cursor) {
            long previousId = cartId;
            cartId = cursor.getLong(0);
            description = cursor.getString(3);
            comment = cursor.getString(11);
            commentLine = isCommentLine(cursor);

            // A comment row shows only its text under the order-comment label. The line fields
            // below are skipped.
            if (commentLine) {
                noteHolder.cmtType.setText(R.string.cart_ord_cmt_label);
                noteHolder.textView.setText(description);
                return;
            }

            // A non-null parent_id marks a sub-item.
            boolean subItem = !cursor.isNull(1);
            int qty = cursor.getInt(5);
            String uom = cursor.getString(6);
            // A UOM size of 0, or a null size, which getInt reads as 0, counts as 1. This keeps
            // the price and total from dropping to zero.
            int uomQty = Math.max(1, cursor.getInt(7));
            double unitPrice = cursor.getDouble(8);

            getImageDisplayer().displaySquare(cursor.getString(4), imageView, imageView.getLayoutParams().width);
            descView.setText(description);

            // Required sub-items follow their parent line: they cannot be checked or changed alone.
            View checkedIndicator = getCheckedIndicator();
            // INVISIBLE, rather than GONE, keeps sub-item rows aligned with their parent.
            if (checkedIndicator != null) checkedIndicator.setVisibility(subItem ? View.INVISIBLE : View.VISIBLE);
            // A line rebound with the quantity it had keeps its input, so a change still pending
            // (the delay after + or -) is not undone when another line's change reloads the list.
            if (cartId != previousId || qty != boundQty) {
                qtyInput.setText(Integer.toString(qty));
                boundQty = qty;
            }
            // This applies to both the input and the + and - buttons, so a sub-item's quantity
            // follows its parent's.
            qtyInput.setEnabled(!subItem);
            itemView.findViewById(R.id.qty_inc_btn).setEnabled(!subItem);
            itemView.findViewById(R.id.qty_dec_btn).setEnabled(!subItem);
            uomView.setText(uom);

            // The hidden-pricing setting is read once in onCreateView, so a change made elsewhere
            // shows after the page is rebuilt.
            if (pricesHidden) {
                priceView.setText(R.string.hidden_price_label);
                extPriceView.setText(R.string.hidden_price_label);
            } else {
                // This is the price per unit of measure. For example, 2.50 each in a case of 12
                // shows 30.00 per CS.
                priceView.setText(getString(R.string.cart_unit_price, NumberDisplayFormat.formatCurrency(unitPrice * uomQty),
                        uom != null ? uom : ""));
                // This is the extended price: quantity × UOM size × unit price, rounded by
                // roundedProduct. For example, 3 cases × 12 × 2.50 gives 90.00.
                extPriceView.setText(getString(R.string.cart_ext_price,
                        NumberDisplayFormat.formatCurrency(ProductDisplayFormatter.roundedProduct(qty, uomQty, unitPrice))));
            }

            String avail = cursor.getString(10);
            // An empty availability comment hides the row's availability text entirely.
            availView.setVisibility(StringUtils.isNullOrEmpty(avail) ? View.GONE : View.VISIBLE);
            availView.setText(avail);
            availView.setTextColor(UIUtils.getColor(getContext(), availColor(cursor.getInt(9))));

            noteHolder.cmtType.setText(R.string.cart_line_cmt_label);
            noteHolder.textView.setText(comment);
        }
    }

    /**
     * This maps the row's avail_type to a text color: 1 is green, 2 and 3 are orange, 4 is red,
     * and any other value is black.
     */
    private static int availColor(int availType) {
        switch (availType) {
            case 1:
                return R.color.green_text;
            case 2:
            case 3:
                return R.color.orange_text;
            case 4:
                return R.color.red_text;
            default:
                return android.R.color.black;
        }
    }

    // ========================================
    //
    // Overridden Methods
    //
    // ========================================

    @Override
    protected void setupActionBar(ActionBarState actionBar) {
        actionBar.setTitleRes(R.string.title_cart);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflateLayout(inflater, container, R.layout.page_cart, R.id.content_host);
        // This reads the setting once per view creation. Both the rows and the total use it.
        pricesHidden = SettingsStore.loadSettings(getContext()).isHidePricing();

        // The saved state is passed to the adapter, and onSaveInstanceState saves it back, so the
        // adapter's state survives recreation.
        adapter = new CartAdapter(getActivity(), savedInstanceState);
        adapter.setOnItemClickListener(this);
        adapter.setOnItemViewEventListener(this);
        adapter.setMultiSelectMenu(R.menu.delete_item_context, this);

        lineList.setLayoutManager(new LinearLayoutManager(getContext()));
        lineList.addItemDecoration(new ListDividerItemDecoration(getContext()));
        lineList.setAdapter(adapter);
        // The content host follows the adapter, so an empty cart shows the host's empty state.
        getContentHost().setContentSource(adapter);

        // The button is shown or hidden later by updateTotal.
        checkoutButton.setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getTaskManager().initManagerCallbacks(this);
        // The loader goes first, so the stored lines appear while the refresh task below is still
        // running.
        getLoaderManager().initLoader(LID_CART, null, this);

        // The lines are shown at once; the refresh brings their current prices and availability.
        getTaskManager().startTask(CartManager.createLoadTask(true), TID_CART_LOAD);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The adapter is null if the view was never created, and then there is nothing to save.
        if (adapter != null) adapter.saveInstanceState(outState);
    }

    // ========================================
    //
    // Interface Methods & Callbacks
    //
    // ========================================

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.checkout_btn) {
            // Checkout begins with the shipping page, pushed onto the navigator's stack.
            getNavigator().push(new ShipInfoFragment());
        }
    }

    @Override
    public void onItemClick(CartLineHolder holder) {
        editLine(holder);
    }

    @Override
    public void onItemViewEvent(ItemViewEvent<CartLineHolder> event) {
        switch (event.viewId) {
            case R.id.qty_input:
                // Text that is not a whole number is ignored. The line keeps its stored quantity
                // until a valid number is entered.
                Integer qty = StringUtils.toIntOrNull(event.text);
                if (qty == null) return;
                // Each accepted edit starts its own update task for that line. Failures are
                // reported in onTaskFinished.
                getTaskManager().startTask(CartManager.createQuantityTask(event.holder.cartId, qty), TID_CART_UPDATE);
                break;

            case R.id.note_button:
                editLine(event.holder);
                break;
        }
    }

    @Override
    public void onMultiSelectMenuUpdate(MultiSelectMenu.Updates updates, List<Integer> positions) {
    }

    @Override
    public boolean onMultiSelectMenuItemSelected(@IdRes int actionId, List<Integer> selectedItemPositions) {
        if (actionId == R.id.menu_delete) {
            List<Long> cartIds = new ArrayList<>();
            for (Integer position : selectedItemPositions) {
                // Each selected position is turned into its cart _id through the adapter's stable
                // ids.
                cartIds.add(adapter.getItemId(position));
            }
            // All the checked lines go in one delete task.
            getTaskManager().startTask(CartManager.createDeleteTask(cartIds), TID_CART_DELETE);
            return true;
        }
        return false;
    }

    @Override
    public void onMultiSelectMenuDismissed() {
    }

    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(int id, @Nullable Bundle args) {
        // No selection is given, so every cart row is loaded, in the order set by lineOrder.
        return new CursorLoader(getActivity(), ProviderContract.CartItemsContract.contentUri, lineColumns, null, null, lineOrder);
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor cursor) {
        // The same cursor feeds both the rows and the total, so they always match.
        adapter.swapCursor(cursor);
        updateTotal(cursor);
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {
        adapter.swapCursor(null);
        // With no cursor, the total is 0 and the checkout button is hidden.
        updateTotal(null);
    }

    @Override
    public void onTaskFinished(int taskId, NovoTaskResult result) {
        // Only failures are shown here. A success shows nothing from this method.
        if (result.failed()) {
            OptionDialog.showErrorMessage(getFragmentManager(), R.string.title_cart_upd_error, result.getError());
        }
    }

    // ========================================
    //
    // Helper Methods
    //
    // ========================================

    private void editLine(CartLineHolder holder) {
        CartLineEditPage page = new CartLineEditPage();
        // Order-comment rows and product lines open different modes of the edit page.
        if (holder.commentLine) {
            page.setOrderCommentLine(holder.cartId, holder.description);
        } else {
            page.setCartLine(holder.cartId, holder.description, holder.comment);
        }
        getNavigator().push(page);
    }

    /**
     * The total sums every line, sub-items included, as quantity x UOM size x unit price rounded
     * to cents, the way the order is totalled at checkout.
     */
    private void updateTotal(Cursor cursor) {
        double total = 0d;
        int lines = 0;
        // A cursor that is null or empty leaves the total at 0 and the line count at 0.
        if (cursor != null && cursor.moveToFirst()) {
            do {
                // Only top-level rows are counted, so a cart of sub-items alone would not enable
                // checkout.
                if (cursor.isNull(1)) lines++;
                // Comment rows add nothing, because their quantity is 0. The UOM size has the same
                // floor of 1 as in the rows.
                total += ProductDisplayFormatter.roundedProduct(cursor.getInt(5), Math.max(1, cursor.getInt(7)), cursor.getDouble(8));
            } while (cursor.moveToNext());
        }

        totalView.setText(pricesHidden ? getString(R.string.hidden_price_label)
                : getString(R.string.section_order_total, NumberDisplayFormat.formatCurrency(total)));
        // Checkout shows when there is at least one top-level row. A cart holding only an order
        // comment also counts.
        if (lines > 0) {
            checkoutButton.show();
        } else {
            checkoutButton.hide();
        }
    }
}
