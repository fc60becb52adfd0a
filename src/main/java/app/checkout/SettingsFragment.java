/*
 * Settings page that binds six switches and two spinners to the saved salesperson settings and
 * writes them back through SettingsStore on each change. onCreateView loads the settings and
 * initializes the views, and onActivityCreated then starts the location task. That task's result
 * fills the location picker and in turn starts the printer task for the chosen location. Both
 * pickers keep a placeholder at index 0, and a stored id missing from a fetched list is cleared
 * and saved. Task ids 1 and 2 route each background result to its handler in onTaskFinished.
 */
package app.checkout;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.Spinner;

import app.actionbar.ActionBarState;
import app.sales.PrinterRequests;
import app.sales.SettingsStore;
import security.FingerprintUtils;
import ui.list.LabelAdapter;
import com.welviro.oetouch.managers.SessionManager;
import com.welviro.oetouch.model.PrinterLocation;
import com.welviro.oetouch.model.SalespersonSettings;
import com.welviro.oetouch.model.SystemPrinter;
import com.welviro.sdk.tasks.NovoTaskResult;
import com.welviro.sdk.tasks.TaskManager;
import com.welviro.sdk.ui.dialogs.OptionDialog;
import com.welviro.sdk.util.CollectionUtils;
import com.welviro.sdk.util.StringUtils;
import com.welviro.sdk.util.UIOutlet;
import com.welviro.sdk.util.UIUtils;
import com.maumeesupply.oetouch.R;

import java.util.ArrayList;
import java.util.List;

public class SettingsFragment extends BasePageFragment
        implements TaskManager.TaskManagerCallbacks, CompoundButton.OnCheckedChangeListener,
        AdapterView.OnItemSelectedListener {

    @UIOutlet(R.id.price_switch)
    private SwitchCompat priceSwitch;

    @UIOutlet(R.id.scan_switch)
    private SwitchCompat scanSwitch;

    @UIOutlet(R.id.followup_switch)
    private SwitchCompat followupSwitch;

    @UIOutlet(R.id.disp_cmts_switch)
    private SwitchCompat dispCmtsSwitch;

    @UIOutlet(R.id.caps_switch)
    private SwitchCompat capsSwitch;

    @UIOutlet(R.id.fingerprint_switch)
    private SwitchCompat fingerprintSwitch;

    @UIOutlet(R.id.loc_picker)
    private Spinner locationPicker;

    @UIOutlet(R.id.printer_picker)
    private Spinner printerPicker;

    /**
     * Loaded in onCreateView and changed in place by every listener. It must exist before
     * onActivityCreated starts the location task, because both loaders read it.
     */
    private SalespersonSettings settings;

    /**
     * Set from the latest printer list and read by createPlaceholderPrinter to pick its hint, so
     * it must be updated before that placeholder is built.
     */
    private boolean eclipseForms;


    private LabelAdapter<PrinterLocation> locationAdapter;

    private LabelAdapter<SystemPrinter> printerAdapter;

    private void loadLocations() {
        getContentHost().showLoading();
        // Id 1 makes onTaskFinished pass this task's value to applyLocations.
        getTaskManager().startTask(PrinterRequests.printerLocationsTask(), 1);
    }

    private void loadPrinters() {
        String locationId = settings.getPrinterLocationId();
        // With no location chosen there is nothing to fetch, so the printer picker is reset at
        // once to a lone placeholder and disabled.
        if (StringUtils.isNullOrEmpty(locationId)) {
            applyPrinters(null);
        } else {
            getContentHost().showLoading();
            // Id 2 routes the result to applyPrinters.
            getTaskManager().startTask(PrinterRequests.printersTask(locationId), 2);
        }
    }

    /**
     * Both adapters start with a single loading placeholder, which stays until the tasks deliver
     * real lists.
     */
    private void setupPickers() {
        int color = UIUtils.getColor(getContext(), android.R.color.black);
        locationAdapter = new LabelAdapter<>(
                getContext(),
                R.string.title_printer_loc,
                CollectionUtils.listOf(createPlaceholderLocation(true)));
        locationAdapter.setLabeler(new PrinterLocationLabeler());
        locationAdapter.setTextColor(color);
        locationPicker.setAdapter(locationAdapter);
        // Selects without animation. No item listener is attached yet, so this initial selection
        // saves nothing.
        locationPicker.setSelection(0, false);

        printerAdapter = new LabelAdapter<>(
                getContext(),
                R.string.title_printer,
                CollectionUtils.listOf(createPlaceholderPrinter(true)));
        printerAdapter.setLabeler(new SystemPrinterLabeler());
        printerAdapter.setTextColor(color);
        printerPicker.setAdapter(printerAdapter);
        printerPicker.setSelection(0, false);
    }

    /**
     * The state is set before the listener is attached, so restoring saved values does not trigger
     * onCheckedChanged and save them again.
     */
    private void initSwitch(SwitchCompat swCompat, boolean checked) {
        swCompat.setChecked(checked);
        swCompat.setOnCheckedChangeListener(this);
    }

    private SystemPrinter createPlaceholderPrinter(boolean loading) {
        // The loading text takes priority; otherwise the hint depends on whether the current
        // printer list uses Eclipse forms.
        int resId = loading ? R.string.loading :
                    eclipseForms ? R.string.hint_ecl_forms : R.string.hint_select;
        String hint = getResources().getString(resId);
        return new SystemPrinter("", hint);
    }

    private static class SystemPrinterLabeler
            implements LabelAdapter.Labeler<SystemPrinter> {
        @Override
        public String getLabel(SystemPrinter object) {
            String name = object.getName();
            return StringUtils.isNullOrEmpty(name) ? object.getId() : name;
        }
    }

    /**
     * Prepends a selectable placeholder, then looks for the stored location id. For example, with
     * stored id L7 and fetched [L3, L7], the list becomes [placeholder, L3, L7] and index 2 is
     * selected.
     */
    private void applyLocations(PrinterLocation.PrinterLocationList result) {
        List<PrinterLocation> locations = new ArrayList<>(result.getPrinterLocations());
        locations.add(0, createPlaceholderLocation(false));
        int locIdx = 0;
        String locId = settings.getPrinterLocationId();
        for (int i = 0, n = locations.size(); i < n; i++) {
            if (locations.get(i).getId().equals(locId)) {
                locIdx = i;
                break;
            }
        }

        // The listener is detached while the adapter is refilled and the selection restored, so
        // these programmatic changes are not handled as user picks.
        locationPicker.setOnItemSelectedListener(null);
        locationAdapter.clear();
        locationAdapter.addAll(locations);
        locationPicker.setSelection(locIdx, false);
        locationPicker.setOnItemSelectedListener(this);

        // Index 0 with a non-empty stored id means the saved location is no longer offered, so the
        // stale id is cleared and saved.
        if (locIdx == 0 && !StringUtils.isNullOrEmpty(locId)) {
            settings.setPrinterLocationId("");
            SettingsStore.saveSettings(getContext(), settings);
        }

        // Load the printers of the selected location.
        loadPrinters();
    }

    private void applyPrinters(@Nullable SystemPrinter.SystemPrinterList result) {
        int printerIdx = 0;
        String printerId = settings.getPrinterId();
        List<SystemPrinter> printers;

        if (result == null) {
            eclipseForms = false;
            printers = CollectionUtils.listOf(createPlaceholderPrinter(false));
        } else {
            // Set before the placeholder below is built, because its hint reads this flag.
            eclipseForms = result.isEclipseForms();
            printers = new ArrayList<>(result.getPrinters());
            printers.add(0, createPlaceholderPrinter(false));
        }

        // The index stays 0, the placeholder, when the stored printer id is not in the list.
        for (int i = 0, n = printers.size(); i < n; i++) {
            if (printers.get(i).getId().equals(printerId)) {
                printerIdx = i;
                break;
            }
        }

        printerPicker.setOnItemSelectedListener(null);
        printerAdapter.clear();
        printerAdapter.addAll(printers);
        printerPicker.setSelection(printerIdx, false);
        printerPicker.setOnItemSelectedListener(this);

        // The printer picker is disabled for Eclipse forms or when there is no printer list.
        printerPicker.setEnabled(!eclipseForms && result != null);

        // Same stale-id rule as for locations: a saved printer missing from the new list is
        // cleared and saved.
        if (printerIdx == 0 && !StringUtils.isNullOrEmpty(printerId)) {
            settings.setPrinterId("");
            SettingsStore.saveSettings(getContext(), settings);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Callbacks are registered before the first task starts, so its result reaches
        // onTaskFinished.
        getTaskManager().initManagerCallbacks(this);
        loadLocations();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean checked) {
        // Every branch leads to the single save below. The fingerprint switch writes through
        // FingerprintUtils rather than the settings object, but the settings are saved anyway.
        switch (buttonView.getId()) {
            case R.id.caps_switch:
                settings.setAllCapsText(checked);
                break;
            case R.id.disp_cmts_switch:
                settings.setDisplayItemComments(checked);
                break;
            case R.id.fingerprint_switch:
                FingerprintUtils.setFingerprintEnabled(getContext(), checked);
                break;
            case R.id.followup_switch:
                settings.setPromptForFollowup(checked);
                break;
            case R.id.price_switch:
                settings.setHidePricing(checked);
                break;
            case R.id.scan_switch:
                settings.setScanAsDescription(checked);
                break;
        }
        SettingsStore.saveSettings(getContext(), settings);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View root = inflateLayout(inflater, container, R.layout.page_settings, R.id.content_host);
        settings = SettingsStore.loadSettings(getContext());

        initSwitch(priceSwitch, settings.isHidePricing());
        initSwitch(scanSwitch, settings.isScanAsDescription());
        initSwitch(followupSwitch, settings.isPromptForFollowup());
        initSwitch(dispCmtsSwitch, settings.isDisplayItemComments());
        initSwitch(capsSwitch, settings.isAllCapsText());

        initSwitch(fingerprintSwitch, FingerprintUtils.isFingerprintEnabled(getContext()));
        // The switch shows its saved state but can only be toggled when FingerprintUtils reports
        // fingerprint support as available.
        fingerprintSwitch.setEnabled(FingerprintUtils.isFingerprintAvailable(getContext()));

        setupPickers();

        // A limited session hides every control except the item-comments and fingerprint switches.
        if (SessionManager.isLimitedSession()) {
            priceSwitch.setVisibility(View.GONE);
            scanSwitch.setVisibility(View.GONE);
            followupSwitch.setVisibility(View.GONE);
            capsSwitch.setVisibility(View.GONE);
            locationPicker.setVisibility(View.GONE);
            printerPicker.setVisibility(View.GONE);
        }

        return root;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()) {
            case R.id.loc_picker:
                // Choosing a location, the placeholder included, stores its id and reloads
                // printers. Choosing the placeholder leads to applyPrinters(null), which then
                // clears any stored printer id.
                PrinterLocation loc = locationAdapter.getItem(position);
                settings.setPrinterLocationId(loc.getId());
                loadPrinters();
                break;
            case R.id.printer_picker:
                SystemPrinter printer = printerAdapter.getItem(position);
                settings.setPrinterId(printer.getId());
                break;
        }
        SettingsStore.saveSettings(getContext(), settings);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) { /* No Op */ }

    @Override
    public void onTaskFinished(int id, NovoTaskResult result) {
        // Loading is hidden on both success and failure. A failure shows its error in a dialog and
        // leaves the pickers unchanged.
        getContentHost().hideLoading();
        if (result.succeeded()) {
            switch (id) {
                case 1:
                    applyLocations((PrinterLocation.PrinterLocationList) result.getValue());
                    break;
                case 2:
                    applyPrinters((SystemPrinter.SystemPrinterList) result.getValue());
                    break;
            }
        } else {
            OptionDialog.showErrorMessage(getFragmentManager(),
                    OptionDialog.NO_TEXT, result.getError());
        }
    }

    private PrinterLocation createPlaceholderLocation(boolean loading) {
        // Shows the loading text while fetching and the select hint once real locations have
        // arrived.
        return new PrinterLocation("", getResources().getString(
                loading ? R.string.loading : R.string.hint_select));
    }

    @Override
    protected void setupActionBar(ActionBarState actionBar) {
        actionBar.setTitleRes(R.string.nav_settings);
    }

    private static class PrinterLocationLabeler
            implements LabelAdapter.Labeler<PrinterLocation> {
        @Override
        public String getLabel(PrinterLocation object) {
            String name = object.getName();
            return StringUtils.isNullOrEmpty(name) ? object.getId() : name;
        }
    }
}
