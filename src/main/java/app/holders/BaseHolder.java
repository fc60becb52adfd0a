package app.holders;

import android.view.View;

import com.welviro.sdk.util.UIUtils;

/**
 * Base of the view holders: binds the subclass's @UIOutlet fields to the views under itemView.
 */
public class BaseHolder {

    public BaseHolder(View itemView) {
        // This runs before the subclass's field initializers, so an @UIOutlet field given an
        // initial value would overwrite its binding.
        UIUtils.connectUIOutlets(itemView, this);
    }
}
