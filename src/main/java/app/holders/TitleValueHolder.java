/*
 * Holds a title view and a current-value view for one row and caches itself in the row's view tag
 * through getOrCreate, so each reused view builds its holder only once. Callers set both texts
 * directly.
 */
package app.holders;

import android.view.View;
import android.widget.TextView;

import com.welviro.sdk.util.UIOutlet;
import com.maumeesupply.oetouch.R;

public class TitleValueHolder extends BaseHolder {

    @UIOutlet(R.id.title_view)
    public TextView titleView;

    @UIOutlet(R.id.current_value)
    public TextView valueView;

    public static TitleValueHolder getOrCreate(View itemView) {
        TitleValueHolder holder = (TitleValueHolder) itemView.getTag();
        if (holder == null) {
            holder = new TitleValueHolder(itemView);
            itemView.setTag(holder);
        }
        return holder;
    }

    public TitleValueHolder(View itemView) {
        super(itemView);
    }
}
