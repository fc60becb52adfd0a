/*
 * Shows the scanner settings page: a list with a section of scanners and a section with a reset
 * row, plus an error message and playStoreButton when the scanner service cannot be used.
 * onCreateView builds the adapter and sends clicks from the button and the list rows to this
 * fragment. updateState runs on resume and whenever the page is shown; it either shows an error or
 * loads scanner info into the adapter. onClick attaches the companion for the button, or pushes a
 * ScannerResetFragment for a reset row.
 */
package app.checkout;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import app.actionbar.ActionBarState;
import ui.list.SectionedListAdapter;
import app.holders.BaseHolder;
import app.holders.SimpleHolder;
import app.scanner.ScannerFacade;
import scanner.ScannerInfo;
import app.scanner.ScannerManager;
import com.welviro.sdk.util.CollectionUtils;
import com.welviro.sdk.util.UIOutlet;
import com.maumeesupply.oetouch.R;

import java.util.List;

public class BluetoothScannerConfigFragment extends BasePageFragment implements View.OnClickListener {
    /**
     * Created in onCreateView. updateState reads it on its success path, so that path must not run
     * before the view exists.
     */
    private ScannerListAdapter adapter;

    @UIOutlet(R.id.list_view)
    private ListView listView;

    @UIOutlet(R.id.error_msg)
    private TextView errorView;

    @UIOutlet(R.id.play_store_btn)
    private Button playStoreButton;

    /**
     * Checks the manager state in priority order: unavailable, then an explicit error, then not
     * connected. Only when none of these applies does it clear the error flag and load devices.
     * The first match wins, so an unavailable service that also has an error shows the companion
     * message, not the error text.
     */
    private void updateState() {
        ScannerManager.ScannerState state = getScanners().getScannerManager().getState();

        if (state.isUnavailable()) {
            errorView.setText(R.string.scanner_no_companion);
            playStoreButton.setVisibility(View.VISIBLE);
            getContentHost().setHasError(true);
        } else if (state.getError() != null) {
            errorView.setText(state.getError().getMessage());
            playStoreButton.setVisibility(View.GONE);
            getContentHost().setHasError(true);
        } else if (!state.isConnected()) {
            errorView.setText(R.string.scanner_svc_disconnected);
            playStoreButton.setVisibility(View.GONE);
            getContentHost().setHasError(true);
        } else {
            getContentHost().setHasError(false);
            // The adapter is passed in and also receives the returned list. As a
            // ScannerFacade.ReadyListener, its onReady only redraws the rows.
            List<ScannerInfo> scanners = getScanners().getScannerManager().fetchDeviceInfo(adapter);
            adapter.setScanners(scanners);
        }
    }

    @Override
    protected void setupActionBar(ActionBarState actionBarState) {
        actionBarState.setTitleRes(R.string.title_socket_scanners);
    }

    @Override
    public void onPageShown() {
        // Reads the state again each time the page is shown, in addition to each resume.
        updateState();
    }

    @Override
    public void onResume() {
        super.onResume();
        updateState();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // listView and playStoreButton are used right below without being assigned here, so the
        // @UIOutlet fields have to be bound during inflateLayout.
        View rootView = inflateLayout(inflater, container, R.layout.page_scanner_config, R.id.content_host);

        // The fragment is also the click listener for the list, so reset buttons inside rows reach
        // onClick below.
        adapter = new ScannerListAdapter(getContext(), this);
        listView.setAdapter(adapter);

        playStoreButton.setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onClick(View v) {
        // Dispatches on view id; clicks from any other id are ignored.
        switch (v.getId()) {
            case R.id.play_store_btn: {
                getScanners().getScannerManager().attachCompanion();
                break;
            }
            case R.id.reset_scanner_btn: {
                ScannerResetFragment resetFrag = new ScannerResetFragment();
                getNavigator().push(resetFrag);
                break;
            }
        }
    }

    /**
     * Holder for the single row in SECTION_OTHER. bindResetButton reads its button to attach the
     * listener.
     */
    private static class ResetButtonViewHolder extends BaseHolder {
        @UIOutlet(R.id.reset_scanner_btn)
        private Button resetButton;

        public ResetButtonViewHolder(View itemView) {
            super(itemView);
        }
    }

    private static class ScannerViewHolder extends BaseHolder {
        @UIOutlet(R.id.model_view)
        private TextView modelView;

        @UIOutlet(R.id.version_view)
        private TextView versionView;

        @UIOutlet(R.id.bat_lvl_view)
        private TextView batteryView;

        /**
         * Falls back to the device id when the model is null, and to a localized unknown string
         * when the version is null. The battery level is printed as a percentage in the default
         * locale; for example, 87 becomes 87%.
         */
        @SuppressLint("DefaultLocale")
        public void bind(ScannerInfo info) {
            String model = info.getModel();
            String version = info.getVersion();
            String battery = String.format("%d%%", info.getBatteryLevel());

            if (model == null)
                model = info.getDeviceId();
            if (version == null) {
                version = modelView.getResources().getString(R.string.scanner_val_unknown);
            }

            modelView.setText(model);
            versionView.setText(version);
            batteryView.setText(battery);
        }

        public ScannerViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Two-section list adapter. Section 0 lists the scanners, or one placeholder row when there
     * are none; section 1 holds the reset row. Three view types keep each layout from being
     * recycled into another: 0 for the placeholder, 1 for a scanner, 2 for the reset row.
     */
    private static class ScannerListAdapter extends SectionedListAdapter implements ScannerFacade.ReadyListener {
        private Context                 context;
        private View.OnClickListener    clickListener;
        private List<ScannerInfo>       scanners;
        /**
         * Indexed by section number, so its order must match SECTION_SCANNERS and SECTION_OTHER.
         */
        private List<String>            sectionTitles;

        /**
         * getSectionCount returns this value, so sectionTitles needs at least this many entries
         * for getSection.
         */
        private static final int SECTION_COUNT  = 2;

        /**
         * Index 0 pairs with the first title in sectionTitles, which is the scanners title.
         */
        private static final int SECTION_SCANNERS = 0;
        /**
         * Pairs with the second title, the scanner config section that holds the reset row.
         */
        private static final int SECTION_OTHER  = 1;

        public ScannerListAdapter(Context context, View.OnClickListener clickListener) {
            this.context = context;
            this.clickListener = clickListener;

            Resources res = context.getResources();

            sectionTitles = CollectionUtils.listOf(
                    res.getString(R.string.section_scanners),
                    res.getString(R.string.section_scanner_config)
            );
        }

        /**
         * Inflates a view and tags a new holder only when no view is given for reuse. The listener
         * is set on every call, whether the view is reused or new.
         */
        private View bindResetButton(View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.list_item_scanner_manage,
                        parent,
                        false);

                ResetButtonViewHolder holder = new ResetButtonViewHolder(convertView);

                convertView.setTag(holder);
            }

            ResetButtonViewHolder holder = (ResetButtonViewHolder)convertView.getTag();

            holder.resetButton.setOnClickListener(clickListener);
            return convertView;
        }

        private View bindScannerOrEmpty(SectionedListAdapter.Position position, View convertView, ViewGroup parent) {
            // This empty check must agree with getItemViewTypeAt, which gives type 0 to the
            // placeholder. Otherwise a reused scanner row could reach the SimpleHolder cast below.
            if (CollectionUtils.isEmpty(scanners)) {
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(
                            android.R.layout.simple_list_item_1,
                            parent,
                            false);

                    SimpleHolder holder = new SimpleHolder(convertView);

                    convertView.setTag(holder);
                }

                SimpleHolder holder = (SimpleHolder)convertView.getTag();

                // Gravity and text are set on every bind, so a reused view always shows the
                // centered none message.
                holder.textView.setGravity(Gravity.CENTER);
                holder.textView.setText(R.string.scanner_none);
                return convertView;
            } else {
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(
                            R.layout.list_item_scanner,
                            parent,
                            false);

                    ScannerViewHolder holder = new ScannerViewHolder(convertView);

                    convertView.setTag(holder);
                }

                ScannerViewHolder holder = (ScannerViewHolder)convertView.getTag();

                // position.index stays below scanners.size(), because getRowCount reports that
                // size whenever the list is not empty.
                holder.bind(scanners.get(position.index));

                return convertView;
            }
        }

        @Override
        public int getSectionCount() {
            return SECTION_COUNT;
        }

        @Override
        public int getRowCount(int section) {
            switch (section) {
                case SECTION_SCANNERS: {
                    // Gives at least one row, so the placeholder has a slot: 0 scanners give 1
                    // row, and 3 scanners give 3 rows.
                    return Math.max(1, CollectionUtils.itemCount(this.scanners));
                }
                default:
                    return 1;
            }
        }

        @Override
        public Object getSection(int section) {
            // Valid only for sections 0 and 1, the two entries built in the constructor.
            return this.sectionTitles.get(section);
        }

        @Override
        public int getItemViewTypeAt(SectionedListAdapter.Position position) {
            switch (position.section) {
                case SECTION_SCANNERS:
                    // 0 for the placeholder and 1 for a scanner row; together with 2 for the reset
                    // row, these stay below getItemViewTypeCount.
                    return (CollectionUtils.isEmpty(this.scanners)) ? 0 : 1;
                case SECTION_OTHER:
                    return 2;
                default:
                    return 0;
            }
        }

        @Override
        public Object getItemAt(SectionedListAdapter.Position position) {
            // Rows carry no item object; every position returns the empty string.
            return "";
        }

        @Override
        public long getItemIdAt(Position position) {
            // Rows in the scanner section use their index as id, so the third scanner gets 2. The
            // placeholder row gets 0, and the reset row gets -1.
            return position.section == SECTION_SCANNERS ? position.index : -1;
        }

        @Override
        public View getItemViewAt(SectionedListAdapter.Position position, View convertView, ViewGroup parent) {
            // Only sections 0 and 1 exist, as set by getSectionCount; any other section gets null.
            switch (position.section) {
                case SECTION_SCANNERS:
                    return bindScannerOrEmpty(position, convertView, parent);
                case SECTION_OTHER:
                    return bindResetButton(convertView, parent);
                    default:
                        return null;
            }
        }

        @Override
        public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
            // Titles are Strings built in the constructor, so this cast holds.
            String headerText = (String)getSection(section);

            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.list_item_section_header,
                        parent,
                        false);

                SimpleHolder holder = new SimpleHolder(convertView);

                convertView.setTag(holder);
            }

            SimpleHolder holder = (SimpleHolder)convertView.getTag();

            holder.textView.setText(headerText);
            return convertView;
        }

        @Override
        public int getItemViewTypeCount() {
            // Counts the types 0, 1 and 2 returned by getItemViewTypeAt.
            return 3;
        }

        public void setScanners(List<ScannerInfo> scanners) {
            // Replaces the list and redraws. An empty list shows the placeholder row instead of
            // scanner rows.
            this.scanners = scanners;
            notifyDataSetChanged();
        }

        @Override
        public void onReady() {
            // Only redraws from the list already held; no new scanner info is fetched here.
            notifyDataSetChanged();
        }
    }
}
