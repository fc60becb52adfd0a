package base;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;

/**
 * A dialog fragment that reports to a listener: the one set on it, else its target or parent
 * fragment, else its activity, whichever implements the listener type.
 */
public class BaseDialogFragment extends DialogFragment {
    private Object listener;

    /**
     * A fragment listener becomes the target fragment, so it is found again after the dialog is
     * recreated; any other listener is kept as is.
     */
    public void setListener(Object listener) {
        if (listener instanceof Fragment)
            setTargetFragment((Fragment) listener, 0);
        else
            this.listener = listener;
    }

    public <T> T getListener(Class<T> cls) {
        // Checked in this order, and the first candidate of the requested type wins. A null
        // candidate never matches.
        for (Object candidate : new Object[] {listener, getTargetFragment(), getParentFragment(), getActivity()}) {
            if (cls.isInstance(candidate))
                return cls.cast(candidate);
        }
        return null;
    }
}
