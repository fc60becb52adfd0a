package com.welviro.oetouch.ui.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.view.MenuItem;
import android.widget.ImageButton;

import com.maumeesupply.oetouch.R;

/**
 * Gives add-to-cart buttons and menu items their own colour, the accent, instead of the tint of
 * the other icons.
 */
public class AddToCartIcon {

    private static Drawable tinted(Context context, Drawable icon) {
        Drawable wrapped = DrawableCompat.wrap(icon.mutate());
        DrawableCompat.setTint(wrapped, ContextCompat.getColor(context, R.color.app_accent));
        return wrapped;
    }

    public static void fixIcon(Context context, ImageButton button) {
        Drawable icon = button.getDrawable();
        if (icon != null) button.setImageDrawable(tinted(context, icon));
    }

    public static void fixIcon(Context context, MenuItem item) {
        Drawable icon = item.getIcon();
        if (icon != null) item.setIcon(tinted(context, icon));
    }
}
