/*
 * Shows one branch's name, phone, address and opening hours, and turns taps into dial, map and
 * directions intents. setBranch supplies the branch before the view is built, and it is saved as a
 * parcelable so it survives recreation. onCreateView connects the four tappable views to onClick,
 * which dispatches by view id, and binds the branch into the outlets once. bindBranch and every
 * action do nothing when no branch is set.
 */
package app.checkout;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import app.actionbar.ActionBarState;
import app.intent.IntentFactory;
import com.welviro.oetouch.model.Address;
import com.welviro.oetouch.model.Branch;
import com.welviro.sdk.util.StringUtils;
import com.welviro.sdk.util.UIOutlet;
import com.maumeesupply.oetouch.R;

public class BranchDetailFragment extends BasePageFragment implements View.OnClickListener {
    private Branch branch;

    @UIOutlet(R.id.addr_view) private TextView addressView;
    @UIOutlet(R.id.dirs_from_btn) private Button directionsFromButton;
    @UIOutlet(R.id.dirs_to_btn) private Button directionsToButton;
    @UIOutlet(R.id.name_view) private TextView nameView;
    @UIOutlet(R.id.phone_card) private CardView phoneCard;
    @UIOutlet(R.id.phone_view) private TextView phoneView;
    @UIOutlet(R.id.weekday_hrs_view) private TextView weekdayHoursView;
    @UIOutlet(R.id.weekend_hrs_view) private TextView weekendHoursView;

    private void callBranch() {
        // A null branch or an empty phone returns early, and a null intent from IntentFactory
        // means nothing starts.
        String phoneNumber = branch != null ? branch.getPhone() : null;

        if (StringUtils.isNullOrEmpty(phoneNumber)) {
            return;
        }

        Intent callIntent = IntentFactory.dialIntent(getActivity(), phoneNumber);

        if (callIntent != null) {
            startActivity(callIntent);
        }
    }

    private void bindBranch() {
        if (branch != null) {
            nameView.setText(branch.getName());
            phoneView.setText(branch.getPhone());

            Address address = branch.getAddress();
            StringBuilder sb = new StringBuilder();

            if (address != null) {
                sb.append(address.getAddressLine1());
                if (!StringUtils.isNullOrEmpty(address.getAddressLine2())) {
                    sb.append('\n');
                    sb.append(address.getAddressLine2());
                }

                sb.append('\n');
                sb.append(getResources().getString(R.string.city_st_zip_label,
                                                   address.getLocality(), address.getRegion(),
                                                   address.getPostalCode()));
            }

            addressView.setText(sb.toString());

            String weekday = branch.getWeekdayHours();

            if (StringUtils.isNullOrEmpty(weekday)) {
                weekday = getResources().getString(R.string.call_for_hours);
            }

            weekdayHoursView.setText(weekday);

            String weekend = branch.getWeekendHours();

            if (StringUtils.isNullOrEmpty(weekend)) {
                weekend = getResources().getString(R.string.call_for_hours);
            }

            weekendHoursView.setText(weekend);
        }
    }

    private void openDirections(boolean toBranch) {
        if (branch == null) {
            return;
        }

        // Passing true makes the branch the destination with a null origin, and false reverses it.
        // For example, the to-branch button passes (null, branch address).
        Address origin = toBranch ? null : branch.getAddress();
        Address destination = toBranch ? branch.getAddress() : null;
        Intent directionsIntent = IntentFactory.directionsIntent(origin, destination);

        if (directionsIntent != null) {
            startActivity(directionsIntent);
        }
    }

    private void openMap() {
        if (branch == null) {
            return;
        }

        Intent mapIntent = IntentFactory.mapIntent(branch.getAddress());

        if (mapIntent != null) {
            startActivity(mapIntent);
        }
    }

    @Override
    public void onClick(View view) {
        // Views with ids not listed here are ignored.
        switch (view.getId()) {
        case R.id.addr_view:
            openMap();
            break;
        case R.id.dirs_from_btn:
            openDirections(false);
            break;
        case R.id.dirs_to_btn:
            openDirections(true);
            break;
        case R.id.phone_card:
            callBranch();
            break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Restores the branch written by onSaveInstanceState. On a fresh start the branch
            // comes from setBranch instead.
            branch = savedInstanceState.getParcelable("branch");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflateLayout(inflater, container, R.layout.page_branch_detail);

        phoneCard.setOnClickListener(this);
        addressView.setOnClickListener(this);
        directionsToButton.setOnClickListener(this);
        directionsFromButton.setOnClickListener(this);
        // Binding happens here because the outlets only exist after inflateLayout.
        bindBranch();

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (branch != null) {
            outState.putParcelable("branch", branch);
        }
    }

    @Override
    protected void setupActionBar(ActionBarState actionBar) {
        actionBar.setTitleRes(R.string.title_br_details);
    }

    /**
     * Takes effect only when called before onCreateView, since the branch is bound to the views
     * only there.
     */
    public void setBranch(Branch branch) {
        this.branch = branch;
    }
}
