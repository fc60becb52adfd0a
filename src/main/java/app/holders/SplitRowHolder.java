/*
 * Shows up to two values, inside and outside, each under its own title in one row. The holder is
 * cached in the view tag and reused by getOrCreate. bindRows hides each title-and-value pair whose
 * value is null or empty and shows the separator only when both pairs are present.
 */
package app.holders;

import android.view.View;
import android.widget.TextView;

import com.welviro.sdk.util.StringUtils;
import com.welviro.sdk.util.UIOutlet;
import com.maumeesupply.oetouch.R;

public class SplitRowHolder extends BaseHolder {

    @UIOutlet(R.id.inside_title)
    public TextView insideTitleView;
    @UIOutlet(R.id.inside_value)
    public TextView insideValueView;

    @UIOutlet(R.id.separator)
    public View separatorView;
    @UIOutlet(R.id.outside_title)
    public TextView outsideTitleView;

    @UIOutlet(R.id.outside_value)
    public TextView outsideValueView;


    /**
     * The view tag must be empty or already a SplitRowHolder, or the cast throws.
     */
    public static SplitRowHolder getOrCreate(View itemView) {
        SplitRowHolder holder = (SplitRowHolder) itemView.getTag();
        if (holder == null) {
            holder = new SplitRowHolder(itemView);
            itemView.setTag(holder);
        }
        return holder;
    }

    public SplitRowHolder(View itemView) {
        super(itemView);
    }

    public void bindRows(String inValue, String outValue) {
        boolean hasInside = !StringUtils.isNullOrEmpty(inValue);
        boolean hasOutside = !StringUtils.isNullOrEmpty(outValue);


        // A missing value clears the text as well as hiding the pair, so a reused row keeps no
        // stale value.
        if (hasInside) {
            insideTitleView.setVisibility(View.VISIBLE);
            insideValueView.setVisibility(View.VISIBLE);
            insideValueView.setText(inValue);
        } else {
            insideTitleView.setVisibility(View.GONE);
            insideValueView.setVisibility(View.GONE);
            insideValueView.setText("");
        }


        if (hasOutside) {
            outsideTitleView.setVisibility(View.VISIBLE);
            outsideValueView.setVisibility(View.VISIBLE);
            outsideValueView.setText(outValue);
        } else {
            outsideTitleView.setVisibility(View.GONE);
            outsideValueView.setVisibility(View.GONE);
            outsideValueView.setText("");
        }

        // Example: bindRows("A", "") shows only the inside pair with no separator, and
        // bindRows("A", "B") shows both pairs with the separator between them.
        if (hasInside && hasOutside) {
            separatorView.setVisibility(View.VISIBLE);
        } else {
            separatorView.setVisibility(View.GONE);

        }



    }
}
