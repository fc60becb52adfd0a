/*
 * Wraps the standard android text1, text2 and icon1 views, each optional in the layout, as public
 * fields for simple list rows.
 */
package app.holders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welviro.sdk.util.UIOutlet;

public class SimpleHolder extends BaseHolder {

    @UIOutlet(value = android.R.id.text1, required = false)
    public TextView textView;

    @UIOutlet(value = android.R.id.text2, required = false)
    public TextView subtextView;

    @UIOutlet(value = android.R.id.icon1, required = false)
    public ImageView iconView;

    /**
     * Caches the holder in the view tag so a reused row builds it only once. The tag must be empty
     * or already a SimpleHolder, or the cast throws.
     */
    public static SimpleHolder getOrCreate(View itemView) {
        SimpleHolder holder = (SimpleHolder) itemView.getTag();
        if (holder == null) {
            holder = new SimpleHolder(itemView);
            itemView.setTag(holder);
        }
        return holder;
    }

    public SimpleHolder(View itemView) {
        super(itemView);
    }
}
