/*
 * Exposes the views of a product detail layout as public fields and binds nothing itself, so
 * callers set each view's text and visibility directly after construction.
 */
package app.holders;

import android.view.View;
import android.widget.TextView;

import com.welviro.sdk.util.UIOutlet;
import com.maumeesupply.oetouch.R;

public class ProductDetailHolder extends BaseHolder {

    @UIOutlet(R.id.prd_desc_view)
    public TextView descView;

    @UIOutlet(R.id.upc_view)
    public TextView upcView;

    @UIOutlet(R.id.epn_view)
    public TextView epnView;

    @UIOutlet(R.id.cat_num_view)
    public TextView catNumView;

    @UIOutlet(R.id.nstk_msg_view)
    public TextView noStockMsgView;

    @UIOutlet(R.id.cust_po_view)
    public TextView custPoView;

    public ProductDetailHolder(View itemView) {
        super(itemView);
    }
}
