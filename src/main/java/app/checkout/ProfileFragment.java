/*
 * Shows the signed-in user's profile. onCreateView inflates the page layout and reads the
 * session's current user and customer, then bindProfile copies their fields into the outlet text
 * views. For the customer name, id and address, the session customer wins when present and the
 * user's own values are the fallback. Contact, email, phone, branch and salespeople come from the
 * user alone. setupActionBar gives the page its title and the cart_only menu.
 */
package app.checkout;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.actionbar.ActionBarState;
import com.welviro.oetouch.managers.SessionManager;
import com.welviro.oetouch.model.Address;
import com.welviro.oetouch.model.Customer;
import com.welviro.oetouch.model.User;
import com.welviro.sdk.util.UIOutlet;
import com.maumeesupply.oetouch.R;

import static app.intent.IntentFactory.join;

/**
 * The signed-in user's profile for the session's customer: customer, contact, email, phone,
 * address, home branch and salespeople, as the profile loaded at sign-in holds them.
 */
public class ProfileFragment extends BasePageFragment {

    @UIOutlet(R.id.cust_name_view) private TextView custNameView;
    @UIOutlet(R.id.cn_view) private TextView customerIdView;
    @UIOutlet(R.id.name_view) private TextView contactView;
    @UIOutlet(R.id.email_view) private TextView emailView;
    @UIOutlet(R.id.phone_view) private TextView phoneView;
    @UIOutlet(R.id.addr_line1_view) private TextView addrLine1View;
    @UIOutlet(R.id.addr_line2_view) private TextView addrLine2View;
    @UIOutlet(R.id.branch_view) private TextView branchView;
    @UIOutlet(R.id.inside_value) private TextView insideView;
    @UIOutlet(R.id.outside_value) private TextView outsideView;

    /**
     * The user must be non-null and the customer may be null. The join calls drop null or empty
     * parts, so a missing last name leaves just the first name with no trailing space.
     */
    private void bindProfile(User user, Customer customer) {
        custNameView.setText(customer != null ? customer.getName() : user.getCustomerName());
        customerIdView.setText(customer != null ? customer.getCustomerId() : user.getCustomerId());
        contactView.setText(join(" ", user.getContactFirstName(), user.getContactLastName()));
        emailView.setText(user.getEmail());
        phoneView.setText(user.getPhone());

        // The ship-to's own address, else the one that came with the profile
        Address address = customer != null && customer.getAddress() != null ? customer.getAddress() : user.getAddress();
        // With no address from either source, both address lines keep the text the layout gave
        // them. Otherwise line two is built inside out: locality Toledo, region OH and postal
        // 43604 give "Toledo, OH 43604", and an empty region gives "Toledo 43604".
        if (address != null) {
            addrLine1View.setText(join(", ", address.getAddressLine1(), address.getAddressLine2()));
            addrLine2View.setText(join(" ", join(", ", address.getLocality(), address.getRegion()), address.getPostalCode()));
        }

        branchView.setText(user.getHomeBranch());
        insideView.setText(user.getInsideSalesperson());
        outsideView.setText(user.getOutsideSalesperson());
    }

    @Override
    protected void setupActionBar(ActionBarState actionBar) {
        actionBar.setTitleRes(R.string.title_profile);
        actionBar.setMenuRes(R.menu.cart_only);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflateLayout(inflater, container, R.layout.page_profile);

        User user = SessionManager.getCurrentUser();
        // With no signed-in user nothing is bound, and the page shows the layout's own texts.
        if (user != null) {
            bindProfile(user, SessionManager.getCurrentCustomer());
        }

        return view;
    }
}
