/*
 * Builds the account page: a list with a profile section (profile, log out) and, unless the
 * current user hides account review, a review section with bids, open orders and, depending on two
 * more user flags, invoices and AR inquiry. AccountMenuAdapter gives each visible row a fixed id
 * from 0 to 5, and onItemClick switches on that id, so a row keeps its action even when rows above
 * it are hidden. Menu picks and action-bar searches push an OrderSearchFragment or another page
 * onto the navigator.
 */
package app.checkout;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import app.actionbar.ActionBarState;
import app.holders.SimpleHolder;
import ui.list.SectionedListAdapter;
import app.ui.menu.MenuHelper;
import com.welviro.oetouch.managers.OrderManager;
import com.welviro.oetouch.managers.SessionManager;
import com.welviro.oetouch.model.User;
import com.welviro.sdk.util.StringUtils;
import com.welviro.sdk.util.UIOutlet;
import com.maumeesupply.oetouch.R;

import java.util.ArrayList;
import java.util.List;

public class AccountFragment extends BasePageFragment implements AdapterView.OnItemClickListener {

    @UIOutlet(R.id.list_view)
    private ListView accountListView;

    /**
     * Builds the search request and pushes a new OrderSearchFragment onto the navigator. Menu rows
     * pass a null searchText and so open an unfiltered list of that order type; performSearch
     * passes the typed text with type All.
     */
    private void openOrderList(OrderManager.OrderType orderType, String searchText) {

        OrderManager.OrderSearchInfo info = new OrderManager.OrderSearchInfo();
        info.orderType = orderType;
        info.flagOne = true;
        info.searchText = searchText;

        OrderSearchFragment searchFragment = new OrderSearchFragment();

        searchFragment.setSearchInfo(info);

        getNavigator().push(searchFragment);

    }

    @Override
    protected void setupActionBar(ActionBarState actionBar) {

        User user = SessionManager.getCurrentUser();

        // A null user keeps cartOnly false and so gets the standard menu; only a signed-in user
        // with account review hidden gets the cart-only menu.
        boolean cartOnly = false;

        if(user != null && user.getHideAccountReview()) {
            cartOnly = true;
        }

        actionBar.setTitleRes(R.string.title_account);
        actionBar.setMenuRes(cartOnly ? R.menu.cart_only : R.menu.standard);
        actionBar.setState(MenuHelper.MenuState.Orders);

    }

    @Override
    public boolean performSearch(String searchText) {

        // Empty or null text returns false and pushes nothing; any other text opens an order
        // search across all order types and returns true.
        if(!StringUtils.isNullOrEmpty(searchText)) {
            openOrderList(OrderManager.OrderType.All, searchText);
            return true;
        }

        return false;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflateLayout(inflater, container, R.layout.simple_list, R.id.content_host);

        // The adapter reads the current user's flags when it is built, so the rows shown follow
        // whoever is signed in each time the view is created.
        accountListView.setAdapter(new AccountMenuAdapter(getActivity()));
        accountListView.setOnItemClickListener(this);

        return view;

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Switches on the row id from AccountMenuAdapter.getItemIdAt, not on the position, because
        // hidden rows and section headers shift positions. An id with no case here does nothing.
        switch ((int) id) {

            case 0: {
                openProfile();
                break;
            }

            case 1: {
                getMainActivity().logout();
                break;
            }

            case 2: {
                openOrderList(OrderManager.OrderType.Bids, null);
                break;
            }

            case 3: {
                openOrderList(OrderManager.OrderType.Open, null);
                break;
            }

            case 4: {
                openOrderList(OrderManager.OrderType.Invoices, null);
                break;
            }

            case 5: {
                openArInquiry();
                break;
            }

        }

    }

    private void openArInquiry() {

        getNavigator().push(new ArInquiryFragment());

    }

    private void openProfile() {
        getNavigator().push(new ProfileFragment());
    }

    /**
     * Serves the rows in two sections: section 0 always holds profile and log out, and section 1
     * exists only when account review is not hidden. Row strings come from resources in the
     * constructor and do not change afterwards.
     */
    private static class AccountMenuAdapter extends SectionedListAdapter {

        private Activity activity;
        private List<String> sectionTitles;
        private List<String> profileItems;
        private List<String> reviewItems;

        /**
         * Position in reviewItems of the invoices and AR inquiry rows; -1 means the row is hidden,
         * which never matches a real index in getItemIdAt.
         */
        private int historyIndex = -1;
        private int inquiryIndex = -1;

        public AccountMenuAdapter(Activity context) {

            this.activity = context;
            Resources res = context.getResources();

            User user = SessionManager.getCurrentUser();

            this.sectionTitles = new ArrayList<>();
            this.profileItems = new ArrayList<>();
            this.reviewItems = new ArrayList<>();

            this.sectionTitles.add(res.getString(R.string.section_profile));

            profileItems.add(res.getString(R.string.acct_profile));
            profileItems.add(res.getString(R.string.acct_logout));

            // With account review hidden, only one section title is added, so getSectionCount
            // returns 1 and section 1 is never asked for.
            if(!user.getHideAccountReview()) {

                this.sectionTitles.add(res.getString(R.string.section_acct_review));

                reviewItems.add(res.getString(R.string.order_type_bids));
                reviewItems.add(res.getString(R.string.order_type_open));

                // Bids and open orders always take review indexes 0 and 1, so the first optional
                // row lands at index 2.
                int orderIndex = 2;

                if(!user.getHideHistory()) {
                    reviewItems.add(res.getString(R.string.order_type_inv));
                    historyIndex = orderIndex;
                }

                if(!user.getHideARInquiry()) {
                    reviewItems.add(res.getString(R.string.ar_inq));
                    // historyIndex is either -1 or 2 here. With invoices shown, inquiry goes to 3;
                    // with invoices hidden, inquiry takes index 2.
                    if(historyIndex > 0) {
                        inquiryIndex = historyIndex + 1;
                    }
                    else {
                        inquiryIndex = orderIndex;
                    }
                }

            }

        }

        @Override
        public Object getItemAt(Position position) {

            // Sections other than 0 and 1 return null; getSectionCount never reports more than
            // two.
            switch (position.section) {
                case 0: {
                    return profileItems.get(position.index);
                }
                case 1: {
                    return reviewItems.get(position.index);
                }
                default: {
                    return null;
                }
            }

        }

        @Override
        public int getSectionCount() {
            return sectionTitles.size();
        }

        @Override
        public int getRowCount(int section) {

            // Any section past 1 reports zero rows.
            switch (section) {
                case 0: {
                    return profileItems.size();
                }
                case 1: {
                    return reviewItems.size();
                }
                default: {
                    return 0;
                }
            }

        }

        // Ids match the cases handled in onItemClick
        @Override
        public long getItemIdAt(Position position) {

            // Profile rows use their index as the id (profile 0, log out 1). In the review
            // section, bids at index 0 gives 0 + 2 = 2 and open at index 1 gives 3. Invoices at
            // index 2 matches historyIndex and gives 4. AR inquiry matches inquiryIndex and gives
            // 5, whether it sits at index 3 (after invoices) or index 2 (invoices hidden). The
            // optional indexes are checked before the index + 2 fallback, so inquiry at index 2
            // does not come out as 4.
            if (position.section == 0) {
                return position.index;
            }
            else if (position.index == historyIndex) {
                return 4;
            }
            else if (position.index == inquiryIndex) {
                return 5;
            }

            return (position.index + 2);

        }

        @Override
        public Object getSection(int section) {
            return sectionTitles.get(section);
        }

        @Override
        public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {

            String item = (String) getSection(section);

            SimpleHolder holder;

            // A new header view gets a SimpleHolder stored in its tag; a recycled view reuses the
            // holder from its tag and only has its text replaced.
            if (convertView == null) {
                convertView = activity.getLayoutInflater().inflate(R.layout.list_item_section_header, parent, false);
                holder = new SimpleHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (SimpleHolder) convertView.getTag();
            }

            holder.textView.setText(item);

            return convertView;

        }

        @Override
        public View getItemViewAt(Position position, View convertView, ViewGroup parent) {

            String item = (String) getItemAt(position);
            // Item rows are plain TextViews, so a recycled convertView is cast and reused
            // directly, and a new one is inflated only when none is given.
            TextView textView = (TextView) convertView;

            if (textView == null) {
                textView = (TextView) activity.getLayoutInflater().inflate(R.layout.simple_list_item, parent, false);
            }

            textView.setText(item);

            return textView;

        }

    }

}
