/*
 * Keeps a checked flag for a wrapped view and mirrors it onto the view's checked_indicator child,
 * if it has one. The flag starts false, and the indicator changes only through setChecked or
 * toggle.
 */
package app.display;

import android.view.View;
import android.widget.Checkable;
import android.widget.CheckedTextView;

import com.maumeesupply.oetouch.R;

/**
 * Decorator that makes a view checkable.
 */
public class CheckableView
    implements Checkable
{
    private View view;
    private CheckedTextView indicator;
    private boolean checked;

    public CheckableView(View view) {
        this.view = view;
        checked = false;
    }

    private void updateIndicator() {
        if (indicator == null) {
            // The indicator is looked up lazily and cached once found. If the view has no such
            // child, the lookup repeats on every call.
            indicator = view.findViewById(R.id.checked_indicator);
        }
        if (indicator != null) {
            indicator.setChecked(checked);
        }
    }

    @Override
    public void setChecked(boolean value) {
        checked = value;
        updateIndicator();
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }
}
