/*
 * Holds the views of one customer list row, cached in the row's tag so a reused row skips building
 * a new holder.
 */
package app.holders;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.welviro.sdk.util.UIOutlet;
import com.welviro.sdk.util.UIUtils;
import com.maumeesupply.oetouch.R;

public class CustomerHolder extends BaseHolder {
    @UIOutlet(R.id.name_view) public TextView nameView;
    @UIOutlet(R.id.qty_view) public TextView qtyView;
    @UIOutlet(R.id.addr_line1_view) public TextView addrLine1View;
    @UIOutlet(R.id.addr_line2_view) public TextView addrLine2View;
    @UIOutlet(R.id.phone_btn) public Button phoneButton;
    @UIOutlet(R.id.dist_view) public TextView distView;
    @UIOutlet(value = R.id.dflt_br_view, required = false) public TextView dfltBrView;

    public static CustomerHolder getHolder(View view) {
        CustomerHolder holder = (CustomerHolder) view.getTag();
        if (holder==null) {
            holder = new CustomerHolder(view);
            view.setTag(holder);
        }
        // The tint runs on every call, including when the holder comes from the tag, so each fetch
        // recolors the phone button's compound drawables with app_primary.
        if (holder.phoneButton != null) {
            UIUtils.tintCompoundDrawables(view.getContext(), holder.phoneButton, R.color.app_primary);
        }
        return holder;
    }

    public CustomerHolder(View itemView) {
        super(itemView);
    }
}
