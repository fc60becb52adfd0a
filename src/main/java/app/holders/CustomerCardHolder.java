/*
 * Fills a customer card from a Customer: a display name with a styled color and optional
 * underline, address lines, a combined city/state/zip line, customer number and bill-to name.
 * setOptions stores the display choices that bind reads, so it must run first. If nameStyle is
 * still null, the switch in bind throws NullPointerException. getHolder keeps one holder per view
 * through the view tag, so options set once stay in force for that view's later binds.
 */
package app.holders;

import android.content.res.Resources;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.welviro.oetouch.model.Address;
import com.welviro.oetouch.model.Customer;
import com.welviro.sdk.util.StringUtils;
import com.welviro.sdk.util.UIOutlet;
import com.welviro.sdk.util.UIUtils;
import com.maumeesupply.oetouch.R;

public class CustomerCardHolder extends BaseHolder {

    /**
     * Plain leaves the name black. Highlight colors it app_primary. Underline also colors it
     * app_primary and shows the underline view, but only when an address exists.
     */
    public enum NameStyle { Highlight, Underline, Plain }

    private NameStyle nameStyle;
    private boolean useIndex;
    private boolean showCustomerId;
    private boolean showEditable;

    @UIOutlet(R.id.name_view) public TextView nameView;
    @UIOutlet(R.id.name_underline) public View nameUnderline;
    @UIOutlet(R.id.cn_view) public TextView cnView;
    @UIOutlet(R.id.addr_line1_view) public TextView addrLine1View;
    @UIOutlet(R.id.addr_line2_view) public TextView addrLine2View;
    @UIOutlet(R.id.ctystzip_view) public TextView cityStateZipView;
    @UIOutlet(R.id.editable_indicator) public ImageView editableIndicator;
    @UIOutlet(R.id.bt_name_view) public TextView btNameView;
    @UIOutlet(R.id.action_button) public ImageButton actionButton;

    public static CustomerCardHolder getHolder(View view) {
        CustomerCardHolder holder = (CustomerCardHolder) view.getTag();
        if (holder==null) {
            holder = new CustomerCardHolder(view);
            view.setTag(holder);
        }
        return holder;
    }

    public CustomerCardHolder(View itemView) {
        super(itemView);
    }

    /**
     * The values persist on the holder across every later bind until this is called again.
     */
    public void setOptions(NameStyle nameStyle, boolean useIndex, boolean showCustomerId, boolean showEditable) {
        this.nameStyle = nameStyle;
        this.useIndex = useIndex;
        this.showCustomerId = showCustomerId;
        this.showEditable = showEditable;
    }

    /**
     * A comma goes only after the city, and only when a state or zip follows. City Toledo, state
     * OH, zip 43604 gives "Toledo, OH 43604". City alone gives "Toledo " with a trailing space.
     * All parts empty gives an empty string.
     */
    private String formatCityStateZip(Address address) {
        StringBuilder r = new StringBuilder();
        String city = address.getLocality();
        String state = address.getRegion();
        String zip = address.getPostalCode();
        if (!StringUtils.isNullOrEmpty(city)) {
            r.append(city);
            if (!StringUtils.isNullOrEmpty(state) || !StringUtils.isNullOrEmpty(zip)) {
                r.append(',');
            }
            r.append(' ');
        }
        if (!StringUtils.isNullOrEmpty(state)) {
            r.append(state);
            r.append(' ');
        }
        if (!StringUtils.isNullOrEmpty(zip)) {
            r.append(zip);
        }
        return r.toString();
    }

    /**
     * With useIndex set, this shows the customer's index and falls back to the name only when the
     * index is null; an empty index is still used as is.
     */
    private String getDisplayName(Customer customer) {
        String r;
        if (useIndex) {
            r = customer.getIndex();
            if (r == null) {
                r = customer.getName();
            }
        } else {
            r = customer.getName();
        }
        return r;
    }

    /**
     * A null customer leaves the name blank and hides every address view, the customer number and
     * the bill-to name; the editable indicator still follows showEditable.
     */
    public void bind(Customer customer) {
        String customerID = "";
        String btName = null;
        String addressLine1 = null;
        String addressLine2 = null;
        String cityState = null;

        String name = null;
        if (customer != null) {
            customerID = customer.getCustomerId();
            name = getDisplayName(customer);
            Address address = customer.getAddress();
            if (address != null) {
                addressLine1 = address.getAddressLine1();
                addressLine2 = address.getAddressLine2();
                cityState = formatCityStateZip(address);
            }
            btName = customer.getBillToCustomerName();
        }
        // True when any of the three address strings has text. It controls the first address line,
        // the city line and the name underline.
        boolean hasAddress = !(StringUtils.isNullOrEmpty(addressLine1)
                        && StringUtils.isNullOrEmpty(addressLine2)
                        && StringUtils.isNullOrEmpty(cityState));
        Resources res = nameView.getResources();
        nameView.setText(name);

        boolean underline = false;
        int colorId = android.R.color.black;
        switch (nameStyle) {
            case Highlight:
                colorId = R.color.app_primary;
                break;
            case Underline:
                colorId = R.color.app_primary;
                underline = true;
                break;
            case Plain:
                // fall through
            default:
                break;
        }
        nameView.setTextColor(UIUtils.getColor(nameView.getContext(), colorId));
        nameUnderline.setVisibility(hasAddress && underline ? View.VISIBLE : View.GONE);

        addrLine1View.setText(addressLine1);
        addrLine1View.setVisibility(hasAddress ? View.VISIBLE : View.GONE);

        addrLine2View.setText(addressLine2);
        // The second address line hides on its own when empty, even while the rest of the address
        // shows.
        addrLine2View.setVisibility(StringUtils.isNullOrEmpty(addressLine2) ? View.GONE : View.VISIBLE);

        cityStateZipView.setText(cityState);
        cityStateZipView.setVisibility(hasAddress ? View.VISIBLE : View.GONE);

        // The customer number shows only when the option is on and the id is non-empty. It is
        // formatted through the cn_value string resource.
        if (showCustomerId && !StringUtils.isNullOrEmpty(customerID)) {
            cnView.setVisibility(View.VISIBLE);
            cnView.setText(res.getString(R.string.cn_value, customerID));
        } else {
            cnView.setVisibility(View.GONE);
        }
        if (StringUtils.isNullOrEmpty(btName)) {
            btNameView.setVisibility(View.GONE);
        } else {
            btNameView.setText(res.getString(R.string.cust_bt_name_label, btName));
            btNameView.setVisibility(View.VISIBLE);
        }
        editableIndicator.setVisibility(showEditable ? View.VISIBLE : View.GONE);
    }
}
