/*
 * Views are tied to layout ids through UIOutlet. With no tag-caching getHolder here, instances
 * come only from the constructor, once per use.
 */
package app.holders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welviro.sdk.util.UIOutlet;
import com.maumeesupply.oetouch.R;

/**
 * Holder for items displaying an icon, title, subtitle, and count
 */
public class IconTitleHolder extends BaseHolder {
    @UIOutlet(R.id.icon_view) public ImageView iconView;
    @UIOutlet(R.id.title_view) public TextView titleView;
    @UIOutlet(R.id.subtitle_view) public TextView subtitleView;
    @UIOutlet(R.id.count_view) public TextView countView;

    public IconTitleHolder(View itemView) {
        super(itemView);
    }
}
