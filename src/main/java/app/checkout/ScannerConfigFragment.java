/*
 * Shows the state of the DataWedge scanner (firmware, scanner status, DataWedge version and
 * profile name) and offers a button that asks the scanner to reconfigure. The status is read again
 * in onResume and onPageShown, so the page reflects the scanner each time it comes into view.
 */
package app.checkout;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import app.actionbar.ActionBarState;
import app.scanner.DataWedgeScanner;
import com.welviro.sdk.util.UIOutlet;
import com.maumeesupply.oetouch.R;

public class ScannerConfigFragment extends BasePageFragment implements View.OnClickListener {

    @UIOutlet(R.id.scanner_info)
    private TextView scannerInfoView;

    @UIOutlet(R.id.scanner_status)
    private TextView scannerStatusView;

    @UIOutlet(R.id.datawedge_info)
    private TextView datawedgeInfoView;

    @UIOutlet(R.id.datawedge_prof)
    private TextView datawedgeProfileView;

    @UIOutlet(R.id.datawedge_reset)
    private Button datawedgeResetButton;

    private void refreshStatus() {

        // The device info is fetched fresh on each refresh; a null result means it is not
        // available.
        DataWedgeScanner.DeviceInfo deviceInfo = getScanners().getScanner().getDeviceInfo();

        // Without device info all four values show the unknown text, and the reset button is
        // disabled so reconfigure cannot be requested.
        if (deviceInfo == null) {

            scannerInfoView.setText(R.string.scanner_val_unknown);
            scannerStatusView.setText(R.string.scanner_val_unknown);
            datawedgeInfoView.setText(R.string.scanner_val_unknown);
            datawedgeProfileView.setText(R.string.scanner_val_unknown);

            datawedgeResetButton.setEnabled(false);

        } else {

            String[] firmwareInfo = deviceInfo.getFirmware();

            // The firmware array can be empty, so only its first entry is shown, and only when it
            // exists.
            if (firmwareInfo.length > 0) {
                scannerInfoView.setText(firmwareInfo[0]);
            } else {
                scannerInfoView.setText(R.string.scanner_val_unknown);
            }

            scannerStatusView.setText(deviceInfo.getScannerStatus());

            datawedgeInfoView.setText(deviceInfo.getDataWedgeVersion());

            datawedgeProfileView.setText(deviceInfo.getProfileName());

            // The reset button is enabled only while device info is present.
            datawedgeResetButton.setEnabled(true);

        }

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflateLayout(inflater, container, R.layout.page_scanner_config_zebra);

        // The fragment itself handles the reset button's click.
        datawedgeResetButton.setOnClickListener(this);

        return view;

    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshing on resume picks up scanner changes made while the page was in the background.
        refreshStatus();
    }

    @Override
    protected void setupActionBar(ActionBarState actionBar) {
        actionBar.setTitleRes(R.string.title_zebra_scanners);
    }

    @Override
    public void onPageShown() {
        refreshStatus();
    }

    @Override
    public void onClick(View v) {
        // The button is the only view given this listener, so any click here requests
        // reconfiguration. The status fields are not refreshed after the call; they update on the
        // next resume or page show.
        getScanners().getScanner().reconfigure();
    }
}
