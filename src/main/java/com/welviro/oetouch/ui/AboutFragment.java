/*
 * Shows the about page. It inflates the page layout, fills in the version line and sets the bar
 * title.
 */
package com.welviro.oetouch.ui;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.actionbar.ActionBarState;
import app.checkout.BasePageFragment;
import com.welviro.sdk.util.UIOutlet;
import com.welviro.sdk.util.UIUtils;
import com.maumeesupply.oetouch.R;

/**
 * About the app: its name, version and what it is for. Opened from the help index.
 */
public class AboutFragment extends BasePageFragment {

    @UIOutlet(R.id.version_view)
    private TextView versionView;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflateLayout(inflater, container, R.layout.page_about);
        // This must follow inflateLayout, because versionView is only ever set by the @UIOutlet
        // binding. The app version comes from UIUtils for the hosting activity and is placed into
        // the version_label format string.
        versionView.setText(getString(R.string.version_label, UIUtils.getAppVersion(getActivity())));
        return view;
    }

    @Override
    protected void setupActionBar(ActionBarState actionBar) {
        actionBar.setTitleRes(R.string.title_about);
    }
}
