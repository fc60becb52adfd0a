/*
 * Inflates the tab indicator layout and sets its title from a string resource. The layout's root
 * must be a TextView, because the result is cast to one.
 */
package com.welviro.oetouch.ui.views;

import android.content.Context;
import android.support.annotation.StringRes;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.maumeesupply.oetouch.R;

/**
 * Builds the indicator views of TabHost tabs.
 */
public class TabViewFactory {

    public static View newTabView(Context context, @StringRes int titleRes) {
        TextView view = (TextView) LayoutInflater.from(context).inflate(R.layout.tab_indicator, null);
        view.setText(titleRes);
        return view;
    }
}
