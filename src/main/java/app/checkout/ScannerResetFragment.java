/*
 * A page with a fixed layout and the scanner reset title. BluetoothScannerConfigFragment pushes it
 * when a reset button is clicked, and it adds no behavior beyond its title and layout.
 */
package app.checkout;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.actionbar.ActionBarState;
import com.maumeesupply.oetouch.R;

public class ScannerResetFragment extends BasePageFragment {

    @Override
    protected void setupActionBar(ActionBarState actionBarState) {
        actionBarState.setTitleRes(R.string.scanner_reset);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflateLayout(inflater, container, R.layout.page_scanner_reset);
    }
}
