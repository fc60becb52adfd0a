package app.display;

import android.os.Bundle;

import java.io.Serializable;

/**
 * Keeps the data of an action that waits on the user (such as the lines to delete once a confirm
 * dialog is answered) in a Bundle that outlives the page, for example a dialog's extra data.
 */
public class PendingActionStore {

    public static void put(String key, Object value, Bundle store) {
        // The value must be Serializable or the cast throws ClassCastException; null is stored as
        // is.
        store.putSerializable(key, (Serializable) value);
    }

    @SuppressWarnings("unchecked")
    public static <T> T get(String key, Bundle store) {
        // Unchecked: asking for the wrong type fails only where the caller uses the value.
        return (T) store.getSerializable(key);
    }
}
