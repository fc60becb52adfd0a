/*
 * Holds a note row's text, note button and comment-type views, caching itself in the row view's
 * tag so recycled rows reuse it.
 */
package app.holders;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.welviro.sdk.util.UIOutlet;
import com.maumeesupply.oetouch.R;

public class NoteHolder extends BaseHolder {
    @UIOutlet(android.R.id.text1) public TextView textView;
    @UIOutlet(R.id.note_button) public ImageButton noteButton;

    @UIOutlet(R.id.cmt_type) public TextView cmtType;


    /**
     * Creates and tags the holder on first use; later calls return the tagged instance.
     */
    public static NoteHolder getHolder(View view) {
        NoteHolder holder = (NoteHolder) view.getTag();
        if (holder==null) {
            holder = new NoteHolder(view);
            view.setTag(holder);
        }
        return holder;
    }

    public NoteHolder(View itemView) {
        super(itemView);
    }
}
