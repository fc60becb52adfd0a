package com.welviro.oetouch.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import app.scanner.ScannerFacade;
import com.maumeesupply.oetouch.R;
import com.welviro.oetouch.managers.SessionManager;

/**
 * Base of the app's screens: holds the scanners, which deliver scans through onSearch, shows the
 * loading state and receives the sign-in events.
 */
public class OETActivity extends AppCompatActivity {

    private ScannerFacade scanners;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getScanners returns null until onCreate has run.
        scanners = new ScannerFacade(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        scanners.onResume();
    }

    @Override
    protected void onPause() {
        // Pausing mirrors resuming: the scanners stop before the activity pauses and start after
        // it resumes.
        scanners.onPause();
        super.onPause();
    }

    public ScannerFacade getScanners() {
        return scanners;
    }

    public void setLoading(boolean loading) {
        // Layouts without a loading view ignore the call.
        View loadingView = findViewById(R.id.loading_view);
        if (loadingView != null) {
            loadingView.setVisibility(loading ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Does nothing by default; screens that follow the session override it.
     */
    public void onLoginStateChanged(SessionManager.SessionEvent event) {
    }

    /**
     * Receives search text: a query typed in the search view or a scanned barcode.
     */
    public void onSearch(String query) {
    }

    public void onSearchClosed() {
    }
}
