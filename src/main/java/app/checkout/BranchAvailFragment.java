/*
 * Shows, for one product, the stock at each branch, with the user's default branch marked and
 * moved to the top of the list. setProductId supplies the product id before the page is shown, and
 * the saved state bundle carries it across recreation. onCreateView builds the adapter and reads
 * the default branch id from the session user. The loader started in onActivityCreated then
 * delivers the branch list to onLoadFinished, which reorders it and passes it to the adapter for
 * bind to draw. Tapping a row's phone button opens the dialer with that branch's number.
 */
package app.checkout;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import app.actionbar.ActionBarState;
import ui.list.ItemAdapter;
import app.display.ProductDisplayFormatter;
import app.holders.CustomerHolder;
import app.intent.IntentFactory;
import app.sales.BranchRequests;
import com.welviro.oetouch.managers.SessionManager;
import com.welviro.oetouch.model.Address;
import com.welviro.oetouch.model.AuthBranch;
import com.welviro.oetouch.model.BranchAvail;
import com.welviro.oetouch.model.User;
import com.welviro.sdk.rest.NovoLoader;
import com.welviro.sdk.ui.views.ContentHost;
import com.welviro.sdk.util.StringUtils;
import com.welviro.sdk.util.UIOutlet;
import com.maumeesupply.oetouch.R;

import java.util.List;

public class BranchAvailFragment
    extends BasePageFragment
    implements ItemAdapter.ItemAdapterBinder<BranchAvail>,
               LoaderManager.LoaderCallbacks<List<BranchAvail>> {
    /**
     * Holds the number for one row. bind sets a new listener each time, so a reused row dials the
     * branch it currently shows.
     */
    private class PhoneClickListener implements View.OnClickListener {
        private String phone;

        public PhoneClickListener(String phoneNumber) {
            phone = phoneNumber;
        }

        @Override
        public void onClick(View view) {
            dialPhone(phone);
        }
    }

    private ItemAdapter<BranchAvail> adapter;
    /**
     * Stays null when there is no session user or no default branch, and then no row counts as the
     * default.
     */
    private String defaultBranchId;
    @UIOutlet(R.id.list_view) private ListView listView;
    private String productId;
    @UIOutlet(R.id.title_view) private TextView titleView;

    /**
     * An empty number, or a null intent from IntentFactory, means no activity is started.
     */
    private void dialPhone(String phoneNumber) {
        if (StringUtils.isNullOrEmpty(phoneNumber)) {
            return;
        }

        Intent phoneIntent = IntentFactory.dialIntent(getActivity(), phoneNumber);

        if (phoneIntent != null) {
            startActivity(phoneIntent);
        }
    }

    @Override
    protected void setupActionBar(ActionBarState actionBar) {
        actionBar.setTitleRes(R.string.title_product_detail);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Uses loader id 0. Without a product id the loader created is an empty-list loader, so
        // nothing is requested.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        // On a fresh start the id stays as set by setProductId. After recreation it is restored
        // from the key written in onSaveInstanceState.
        if (savedInstance != null) {
            productId = savedInstance.getString("product_id");
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View content = inflateLayout(inflater, container, R.layout.simple_titled_list, R.id.content_host);

        titleView.setText(R.string.title_branch_avail);
        adapter = createAdapter();
        listView.setAdapter(adapter);

        ContentHost host = getContentHost();

        host.setEmptyCaption(R.string.no_branches_found);
        host.setEmptyImage(R.drawable.ic_empty_branches);
        host.setErrorCaption(R.string.msg_branches_error);
        host.setContentSource(adapter);

        User currentUser = SessionManager.getCurrentUser();

        if (currentUser != null) {
            AuthBranch defaultBranch = currentUser.getDefaultBranch();
            if (defaultBranch != null) {
                defaultBranchId = defaultBranch.getId();
            }
        }

        return content;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (productId != null) {
            outState.putString("product_id", productId);
        }
    }

    @Override
    @NonNull
    public Loader<List<BranchAvail>> onCreateLoader(int id, Bundle data) {
        // No product selected: nothing to load
        if (StringUtils.isNullOrEmpty(productId)) {
            return NovoLoader.emptyListLoader(getContext());
        } else {
            Loader<List<BranchAvail>> loader = BranchRequests.branchAvailLoader(getActivity(), productId);
            // The loading state is shown only for a real request, so a page without a product
            // never shows the loading indicator.
            getContentHost().showLoading();
            return loader;
        }
    }

    @Override
    public void onLoaderReset(@NonNull Loader<List<BranchAvail>> loader) {
        getContentHost().hideLoading();
        adapter.setItems(null);
    }

    @Override
    public void onLoadFinished(@NonNull Loader<List<BranchAvail>> loader, List<BranchAvail> data) {
        // Success means the loader reports no error. Only the first default match is moved to
        // index 0, so branches A, B (default), C become B, A, C.
        if (NovoLoader.getError(loader) == null) {
            // Move the default branch to the front of the list (if found)
            BranchAvail defaultBr = null;
            for (BranchAvail branch : data) {
                if (isDefaultBranch(branch)) {
                    defaultBr = branch;
                    break;
                }
            }
            if (defaultBr != null) {
                data.remove(defaultBr);
                data.add(0, defaultBr);
            }

            listView.setAdapter(adapter);
            adapter.setItems(data);
            getContentHost().hideLoading();
        } else {
            // On error the adapter keeps whatever items it already had.
            getContentHost().showError();
        }
    }

    @Override
    public void bind(View view, BranchAvail item, boolean dropDown) {
        // The default branch gets a leading asterisk and its marker view. The address collapses to
        // one line or hides when empty, the second address line is always hidden, and the phone
        // button appears only when there is a number.
        CustomerHolder holder = CustomerHolder.getHolder(view);
        Resources res = getResources();
        Address address = item.getAddress();
        boolean isDefaultBranch = isDefaultBranch(item);
        String branchName = item.getName();

        if (isDefaultBranch) {
            branchName = "*" + branchName;
        }

        holder.nameView.setText(branchName);
        holder.qtyView.setText(ProductDisplayFormatter.availabilityText(item.getAvailQty(), item.getAvailUom(),
                                                item.getAvailDate(), null, getActivity()));

        if (address.isEmpty()) {
            holder.addrLine1View.setVisibility(View.GONE);
        } else {
            holder.addrLine1View.setVisibility(View.VISIBLE);
            holder.addrLine1View.setText(res.getString(R.string.single_line_addr,
                                                       address.getAddressLine1(),
                                                       address.getLocality(),
                                                       address.getRegion(),
                                                       address.getPostalCode()));
        }

        holder.addrLine2View.setVisibility(View.GONE);
        holder.dfltBrView.setVisibility(isDefaultBranch ? View.VISIBLE : View.GONE);

        String phoneNum = item.getPhone();

        if (StringUtils.isNullOrEmpty(phoneNum)) {
            holder.phoneButton.setVisibility(View.GONE);
        } else {
            holder.phoneButton.setVisibility(View.VISIBLE);
            holder.phoneButton.setText(phoneNum);
            holder.phoneButton.setOnClickListener(new PhoneClickListener(phoneNum));
        }
    }

    private ItemAdapter<BranchAvail> createAdapter() {
        return new ItemAdapter<BranchAvail>(getActivity(), R.layout.list_item_branch, this);
    }

    /**
     * Checks if a branch is the configured default branch of the current user
     * @return true if user default branch, otherwise false
     */
    private boolean isDefaultBranch(BranchAvail branch) {
        // With no default id, every branch compares as non-default. The comparison uses the item's
        // branch field, not its id.
        return defaultBranchId != null && defaultBranchId.equals(branch.getBranch());
    }

    /**
     * Must be called before the loader is created, because onCreateLoader reads the id. Since
     * initLoader reuses an existing loader, a later change has no effect without a restart.
     */
    public void setProductId(String productId) {
        this.productId = productId;
    }
}
