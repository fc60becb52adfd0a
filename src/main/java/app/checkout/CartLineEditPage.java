/*
 * The arguments written by setCartLine or setOrderCommentLine pick the mode, and every later step
 * reads that mode back from the Bundle. When canChangePrice holds, loader 0 reads the line's
 * product id, quantity and unit of measure, and only then is the price section shown. A price
 * change then runs as two tasks in order: TID_PRICE_CHECK sends a PriceOverride to the server, and
 * on success TID_PRICE_SAVE stores the accepted override on the cart line. One progress display
 * stays up across both tasks. handleAction hands the comment save task to the navigation request.
 */
package app.checkout;

import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.welviro.oetouch.managers.CartManager;
import com.welviro.oetouch.managers.OrderManager;
import com.welviro.oetouch.managers.SessionManager;
import com.welviro.oetouch.model.PriceOverride;
import com.welviro.oetouch.model.User;
import com.welviro.oetouch.provider.ProviderContract;
import com.welviro.sdk.tasks.NovoTaskResult;
import com.welviro.sdk.tasks.TaskManager;
import com.welviro.sdk.ui.dialogs.OptionDialog;
import com.welviro.sdk.util.StringUtils;
import com.welviro.sdk.util.UIOutlet;
import com.welviro.sdk.util.UIUtils;
import com.maumeesupply.oetouch.R;

import app.actionbar.ActionBarState;
import app.display.NumberDisplayFormat;
import app.display.UpperCaseFilters;
import app.navigation.NavigationRequest;

/**
 * Edits one cart line: the comment of a product line or the text of an order comment line. A user
 * allowed to change prices can also give a product line a new unit price, which the server checks
 * and answers with its gross profit. The comment is saved when the page is left.
 */
public class CartLineEditPage extends BasePageFragment implements View.OnClickListener,
        LoaderManager.LoaderCallbacks<Cursor>, TaskManager.TaskManagerCallbacks {

    /**
     * Keys into the fragment's arguments Bundle, which the framework keeps when the page is
     * recreated.
     */
    private static final String ARG_CART_ID = "cart_id";
    private static final String ARG_DESCRIPTION = "description";
    private static final String ARG_COMMENT = "comment";
    private static final String ARG_ORDER_COMMENT = "order_comment";

    /**
     * Tell onTaskFinished which of the two chained price steps has finished.
     */
    private static final int TID_PRICE_CHECK = 1;
    private static final int TID_PRICE_SAVE = 2;

    /**
     * Columns of the line read for the price change, in the order they are read.
     */
    private static final String[] lineColumns = new String[]{"product_id", "order_qty", "order_uom", "unit_price",
            "gp_cogs", "gp_comm", "price_ovrd"};

    @UIOutlet(R.id.desc_view)
    private TextView descriptionView;
    @UIOutlet(R.id.cmt_input)
    private EditText commentInput;
    @UIOutlet(R.id.price_section)
    private View priceSection;
    @UIOutlet(R.id.price_input)
    private EditText priceInput;
    @UIOutlet(R.id.price_btn)
    private Button priceButton;
    @UIOutlet(R.id.gp_view)
    private TextView gpView;

    /**
     * Set in onLoadFinished just before the price section becomes visible, so changePrice,
     * reachable only through the button in that section, always sends loaded values.
     */
    private String productId;
    private int orderQuantity;
    private String orderUom;

    public CartLineEditPage() {

    }

    /**
     * Must run before the page is shown; a false ARG_ORDER_COMMENT marks a product line, so its
     * description is shown and a price change may be offered.
     */
    public void setCartLine(long cartId, String description, String comment) {
        Bundle args = new Bundle();
        args.putLong(ARG_CART_ID, cartId);
        args.putString(ARG_DESCRIPTION, description);
        args.putString(ARG_COMMENT, comment);
        args.putBoolean(ARG_ORDER_COMMENT, false);
        setArguments(args);
    }

    /**
     * Stores no description because an order comment line hides the description view and never
     * offers a price change.
     */
    public void setOrderCommentLine(long cartId, String comment) {
        Bundle args = new Bundle();
        args.putLong(ARG_CART_ID, cartId);
        args.putString(ARG_COMMENT, comment);
        args.putBoolean(ARG_ORDER_COMMENT, true);
        setArguments(args);
    }

    /**
     * Either setter must have run first, since the arguments are read without a null check.
     */
    private long getCartId() {
        return getArguments().getLong(ARG_CART_ID);
    }

    private boolean isOrderComment() {
        return getArguments().getBoolean(ARG_ORDER_COMMENT);
    }

    /**
     * Price changes are offered on product lines to users whose profile allows them.
     */
    private boolean canChangePrice() {
        User user = SessionManager.getCurrentUser();
        // Boolean.TRUE.equals treats a null permission the same as false.
        return !isOrderComment() && user != null && Boolean.TRUE.equals(user.getPriceChangeAllowed());
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflateLayout(inflater, container, R.layout.page_cart_line_edit);

        Bundle args = getArguments();
        if (isOrderComment()) {
            descriptionView.setVisibility(View.GONE);
        } else {
            descriptionView.setText(args.getString(ARG_DESCRIPTION));
        }
        // Only on first creation: after a restore the field keeps what the user typed, and the
        // original comment must not overwrite it.
        if (savedInstanceState == null) {
            commentInput.setText(args.getString(ARG_COMMENT));
        }
        UpperCaseFilters.applyAllCaps(getContext(), commentInput);

        // Stays hidden until onLoadFinished finds a product id on the line; users without the
        // permission never start the loader, so it stays hidden for them.
        priceSection.setVisibility(View.GONE);
        priceButton.setOnClickListener(this);
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registers the page for onTaskFinished before any price task can be started from it.
        getTaskManager().initManagerCallbacks(this);
        if (canChangePrice()) {
            getLoaderManager().initLoader(0, null, this);
        }
    }

    @Override
    protected void setupActionBar(ActionBarState actionBarState) {
        actionBarState.setTitleRes(isOrderComment() ? R.string.title_ord_cmt : R.string.title_cart_line);
    }

    @Override
    public void handleAction(NavigationRequest request) {
        // The comment is saved only as part of leaving: the save task is set on the request
        // together with the message for a failed update.
        UIUtils.hideKeyboard(this);
        request.configure(CartManager.createCommentTask(getCartId(), UIUtils.getText(commentInput), isOrderComment()),
                false, OptionDialog.NO_TEXT, R.string.msg_cart_line_upd_error);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.price_btn) {
            changePrice();
        }
    }

    private void changePrice() {
        double price;
        try {
            // Commas are removed so grouped input such as "1,234.50" parses as 1234.5; text that
            // still fails to parse, empty text included, returns focus to the field and sends
            // nothing.
            price = Double.parseDouble(UIUtils.getText(priceInput).replace(",", ""));
        } catch (NumberFormatException e) {
            priceInput.requestFocus();
            return;
        }

        // The request combines the session's customer with the product, quantity and unit loaded
        // for this line.
        PriceOverride request = new PriceOverride();
        request.setCustomerId(SessionManager.getCustomerId());
        request.setProductId(productId);
        request.setOrderQuantity(orderQuantity);
        request.setOrderUom(orderUom);
        request.setUnitPrice(price);

        UIUtils.hideKeyboard(this);
        // This progress display stays up until the save step finishes or the check step fails.
        showProgress(0);
        getTaskManager().startTask(OrderManager.priceOverrideTask(request), TID_PRICE_CHECK);
    }

    @Override
    public void onTaskFinished(int taskId, NovoTaskResult result) {
        switch (taskId) {
            case TID_PRICE_CHECK:
                if (result.succeeded()) {
                    // The server's answer is what gets saved to the line, not the request built
                    // locally.
                    PriceOverride accepted = (PriceOverride) result.getValue();
                    getTaskManager().startTask(CartManager.createPriceOverrideTask(getCartId(), accepted), TID_PRICE_SAVE);
                } else {
                    hideProgress();
                    OptionDialog.showErrorMessage(getFragmentManager(), R.string.title_price_error, result.getError());
                }
                break;

            case TID_PRICE_SAVE:
                // Hidden whatever the result; only a failure shows a message.
                hideProgress();
                if (result.failed()) {
                    OptionDialog.showErrorMessage(getFragmentManager(), R.string.title_cart_upd_error, result.getError());
                }
                break;
        }
    }

    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Selects the one row whose _id is this cart line; the cursor's columns come back in
        // lineColumns order, which onLoadFinished reads by index.
        return new CursorLoader(getActivity(), ProviderContract.CartItemsContract.contentUri, lineColumns, "_id = ?",
                new String[]{Long.toString(getCartId())}, null);
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor cursor) {
        // A missing row or a line without a product id offers no price change.
        if (cursor == null || !cursor.moveToFirst() || StringUtils.isNullOrEmpty(cursor.getString(0))) {
            priceSection.setVisibility(View.GONE);
            return;
        }

        productId = cursor.getString(0);
        orderQuantity = cursor.getInt(1);
        orderUom = cursor.getString(2);
        priceSection.setVisibility(View.VISIBLE);
        priceInput.setText(NumberDisplayFormat.formatDigitsOnly(cursor.getDouble(3)));

        // The gross profit is known once the server has checked a price for the line.
        boolean overridden = cursor.getInt(6) != 0;
        gpView.setVisibility(overridden ? View.VISIBLE : View.GONE);
        // The text is filled even while hidden; the two values come from the gp_cogs and gp_comm
        // columns.
        gpView.setText(getString(R.string.cart_gp_value, NumberDisplayFormat.formatDecimal(cursor.getDouble(4)),
                NumberDisplayFormat.formatDecimal(cursor.getDouble(5))));
    }

    /**
     * Nothing to release: the cursor is read in onLoadFinished and never kept.
     */
    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {
    }
}
