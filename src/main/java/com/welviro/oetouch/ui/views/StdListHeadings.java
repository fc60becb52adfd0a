package com.welviro.oetouch.ui.views;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.maumeesupply.oetouch.R;

/**
 * The standard heading rows of sectioned lists.
 */
public class StdListHeadings {

    /**
     * A heading over a card-styled section; a recycled heading view is reused.
     */
    public static View cardHeading(Activity activity, View convertView, String title) {
        // convertView must come from this method, since only its text1 child gets the new title.
        // With no parent, the root's layout parameters are dropped.
        View view = convertView != null ? convertView
                : activity.getLayoutInflater().inflate(R.layout.list_item_card_heading, null);
        ((TextView) view.findViewById(android.R.id.text1)).setText(title);
        return view;
    }
}
