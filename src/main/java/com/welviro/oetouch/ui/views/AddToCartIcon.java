package com.welviro.oetouch.ui.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.MenuItem;
import android.widget.ImageButton;

import com.welviro.sdk.util.UIUtils;
import com.maumeesupply.oetouch.R;

/**
 * Gives add-to-cart buttons and menu items their own colour, the accent, instead of the tint of
 * the other icons.
 */
public class AddToCartIcon {

    public static void fixIcon(Context context, ImageButton button) {
        Drawable icon = button.getDrawable();
        // A button without a drawable is left as it is.
        if (icon != null) button.setImageDrawable(UIUtils.tintDrawable(context, icon, R.color.app_accent));
    }

    public static void fixIcon(Context context, MenuItem item) {
        UIUtils.tintIcon(context, item, R.color.app_accent);
    }
}
