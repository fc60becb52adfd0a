/*
 * Holds the views of one contact list row, each field tied to a layout id through UIOutlet, and
 * stores itself in the row's tag so a reused row gets the same holder back.
 */
package app.holders;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.welviro.sdk.util.UIOutlet;
import com.maumeesupply.oetouch.R;

/**
 * UI outlet container for list view item for contacts
 */
public class ContactHolder extends BaseHolder {
    @UIOutlet(R.id.name_view) public TextView nameView;

    @UIOutlet(R.id.phone_button) public ImageButton phoneButton;
    @UIOutlet(R.id.phone_view) public TextView phoneView;
    @UIOutlet(R.id.email_button) public ImageButton emailButton;
    @UIOutlet(R.id.email_view) public TextView emailView;

    @UIOutlet(R.id.phone_row) public View phoneRow;
    @UIOutlet(R.id.email_row) public View emailRow;

    /**
     * Reuses the tagged holder or builds and tags a new one; the cast throws ClassCastException if
     * the tag holds another type.
     */
    public static ContactHolder getHolder(View view) {
        ContactHolder holder = (ContactHolder) view.getTag();
        if (holder==null) {
            holder = new ContactHolder(view);
            view.setTag(holder);
        }
        return holder;
    }

    public ContactHolder(View itemView) {
        super(itemView);
    }
}
