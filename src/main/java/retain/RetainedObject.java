package retain;

import android.content.Context;

/**
 * An object kept by a RetainerFragment across configuration changes; it hears when its retainer
 * attaches, detaches and is finally destroyed.
 */
public class RetainedObject {
    /**
     * These methods do nothing by default, so a subclass overrides only the calls it needs.
     */
    public void onRetainerAttached(RetainerFragment retainer, Context context) {
    }

    public void onRetainerDetached(RetainerFragment retainer) {
    }

    public void onRetainerDestroyed(RetainerFragment retainer) {
    }
}
